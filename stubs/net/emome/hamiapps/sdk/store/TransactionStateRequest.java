/*
 * Stand-in for the Chunghwa Telecom Hami Apps SDK's TransactionStateRequest (not served by Maven
 * Central): asks the store whether a transaction (identifier + receipt) was paid.
 */
package net.emome.hamiapps.sdk.store;

public class TransactionStateRequest {

	private final String requester;
	private final String identifier;
	private final String receipt;

	/** requester names the asking developer; identifier and receipt come from the Transaction. */
	public TransactionStateRequest(String requester, String identifier, String receipt) {
		this.requester = requester;
		this.identifier = identifier;
		this.receipt = receipt;
	}

	public String getRequester() {
		return requester;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getReceipt() {
		return receipt;
	}
}
