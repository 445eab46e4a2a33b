/*
 * Picks how request classes build cache entries: ACTIVE uses the spec's timeout, PASSIVE uses the
 * server's headers.
 */
package com.bugtags.library.network;

public enum CacheMode {
	ACTIVE,
	PASSIVE
}
