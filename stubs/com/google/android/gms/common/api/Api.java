/* Stand-in for Google Play services' Api: names an API that a GoogleApiClient is built with. */
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

	/** Options given with an API to GoogleApiClient.Builder.addApi. */
	public interface ApiOptions {
	}

	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
