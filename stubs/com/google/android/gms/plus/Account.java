/* Stand-in for Google Play services' Plus Account API: the account a connected GoogleApiClient signed in with. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Account {

	/** Forgets the account; the next connect needs the account picker again. */
	void clearDefaultAccount(GoogleApiClient googleApiClient);

	String getAccountName(GoogleApiClient googleApiClient);
}
