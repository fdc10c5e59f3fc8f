/* Stand-in for the monthly order service's client, which can't be had. The order server is a licence
 * server: this stand-in always refuses the order. */
package com.estore.payment.monthly;

public class OrderRelationResult {
	private final int resultCode;
	private final int type;
	private final String transId;

	OrderRelationResult(int resultCode, int type, String transId) {
		this.resultCode = resultCode;
		this.type = type;
		this.transId = transId;
	}

	public int getResultCode() {
		return resultCode;
	}

	public int getType() {
		return type;
	}

	public String getTransId() {
		return transId;
	}

	@Override
	public String toString() {
		return "OrderRelationResult{resultCode=" + resultCode + ", type=" + type + ", transId=" + transId + "}";
	}
}
