/*
 * Stand-in for Taiwan Mobile game cash's Result (TWM SDK, not served by Maven Central): how a
 * TWMGameCash.pay call ended, as GalvitraDgdPay reads it.
 */
package com.twm.pt.gamecashflow.model;

public enum Result {
	/** The bill is paid; the BillItem carries the transaction number. */
	PAY_SUCCESS,
	/** The user left the payment without paying. */
	CANCEL,
	/** Only the transaction number is known yet. */
	NOTIFY_TRANS_NO,
	/** The outcome is not known; check the transaction number with the server. */
	UNKNOWN,
	/** The user logged out of the TWM account. */
	LOGOUT_SUCCESS
}
