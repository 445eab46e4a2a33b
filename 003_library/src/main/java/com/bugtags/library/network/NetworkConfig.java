/*
 * Holds default request headers per instance, but the constructor also overwrites the static
 * baseUrl that new RequestSpecBuilders read.
 */
package com.bugtags.library.network;

import java.util.HashMap;

public class NetworkConfig {

	public static String baseUrl;
	private HashMap headers;

	public NetworkConfig(NetworkConfigBuilder builder) {
		this.baseUrl = builder.baseUrl;
		this.headers = builder.headers;
	}
	
	public HashMap getHeaders() {
		return this.headers;
	}
}
