/*
 * Stand-in for the Hami Apps store's purchase screen (Chunghwa Telecom Hami Apps SDK, not served by
 * Maven Central). StoreService.getPurchaseIntent points at it. The stand-in store hands the
 * purchase result to the caller itself (StoreService), so when this screen is really started it
 * has nothing left to show: it ends at once with RESULT_CANCELED and no data, which the callers
 * ignore (they read only results that carry data).
 */
package net.emome.hamiapps.sdk.store;

import android.app.Activity;
import android.os.Bundle;

public class PurchaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
