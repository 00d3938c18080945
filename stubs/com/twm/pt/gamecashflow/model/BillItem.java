/*
 * Stand-in for Taiwan Mobile game cash's BillItem (TWM SDK, not served by Maven Central): the bill
 * that TWMGameCash hands to its callback, with the members GalvitraDgdPay reads.
 */
package com.twm.pt.gamecashflow.model;

public class BillItem {

	/** Whether the bill was paid. */
	public enum STATUS {
		PAID, UNPAID
	}

	private final String userId;
	private final String productId;
	private final String extInfo;
	private final String trans_no;
	private final STATUS status;

	public BillItem(String userId, String productId, String extInfo, String transNo, STATUS status) {
		this.userId = userId;
		this.productId = productId;
		this.extInfo = extInfo;
		this.trans_no = transNo;
		this.status = status;
	}

	/** The TWM member that paid (or was asked to pay). */
	public String getUserId() {
		return userId;
	}

	public STATUS getStatus() {
		return status;
	}

	/** The TWM transaction number; empty when no transaction was made. */
	public String getTrans_no() {
		return trans_no;
	}

	@Override
	public String toString() {
		return "BillItem{userId=" + userId + ", productId=" + productId + ", extInfo=" + extInfo
				+ ", trans_no=" + trans_no + ", status=" + status + "}";
	}
}
