/* Stand-in for the monthly order service's client, which can't be had. The order server is a licence
 * server: this stand-in always refuses the order. */
package com.estore.payment.monthly;

public class OrderRelation {
	/** Result code of a refused order: no order stands for this user. */
	public static final int REFUSED = 0;

	public static OrderRelationResult fetch(OrderRalationInput input) {
		return new OrderRelationResult(REFUSED, -1, input.transId);
	}
}
