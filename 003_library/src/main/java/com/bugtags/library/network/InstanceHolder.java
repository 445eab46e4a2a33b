/*
 * Holds the single CachedHttp, created when this class is first loaded by getInstance.
 */
package com.bugtags.library.network;

class InstanceHolder {
	static final CachedHttp instance = new CachedHttp();
}
