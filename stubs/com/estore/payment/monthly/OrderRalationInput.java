/* Stand-in for the monthly order service's client, which can't be had. The order server is a licence
 * server: this stand-in always refuses the order. */
package com.estore.payment.monthly;

/** The order query; the name is the service's own spelling. */
public class OrderRalationInput {
	String appId;
	String clientType;
	String imsi;
	String timeStamp;
	String transId;
	String userId;
	String sig;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setSig(String sig) {
		this.sig = sig;
	}
}
