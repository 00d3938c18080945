/*
 * Stand-in for the Chunghwa Telecom Hami Apps SDK's TransactionStateRequestCallback (not served by
 * Maven Central): the answer to StoreService.sendTransactionStateRequest.
 * onResult codes as the callers read them: 1 = paid, -1 = cancelled, 2 = failed.
 * onError codes: 2 = store app not installed, 3 = store app too old, 6 = not supported, others = error.
 */
package net.emome.hamiapps.sdk.store;

public interface TransactionStateRequestCallback {

	void onError(String message, int code);

	void onResult(String message, int code);
}
