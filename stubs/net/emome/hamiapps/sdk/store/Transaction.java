/*
 * Stand-in for the Chunghwa Telecom Hami Apps SDK's Transaction (not served by Maven Central): a
 * purchase made in the store, as StoreService.getTransactionInfo reads it from the purchase result.
 */
package net.emome.hamiapps.sdk.store;

import java.util.Date;

public class Transaction {

	private final String identifier;
	private final String productIdentifier;
	private final int quantity;
	private final String receipt;
	private final Date date;
	private final Date refundDueDate;

	public Transaction(String identifier, String productIdentifier, int quantity, String receipt, Date date,
			Date refundDueDate) {
		this.identifier = identifier;
		this.productIdentifier = productIdentifier;
		this.quantity = quantity;
		this.receipt = receipt;
		this.date = date;
		this.refundDueDate = refundDueDate;
	}

	/** The store's transaction id. */
	public String getIdentifier() {
		return identifier;
	}

	/** The store's product id that was bought. */
	public String getProductIdentifier() {
		return productIdentifier;
	}

	public int getQuantity() {
		return quantity;
	}

	/** The receipt that proves the transaction to the store. */
	public String getReceipt() {
		return receipt;
	}

	public Date getDate() {
		return date;
	}

	/** Until when the purchase may be refunded. */
	public Date getRefundDueDate() {
		return refundDueDate;
	}
}
