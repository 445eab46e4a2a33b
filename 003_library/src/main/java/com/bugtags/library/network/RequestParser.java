/*
 * Implemented by classes that RequestHelper instantiates through reflection, to build specs and to
 * decode cache entries.
 */
package com.bugtags.library.network;

import com.android.volley.Cache;

public interface RequestParser {

    RequestSpec buildSpec(String tag, String subtag);

    Object parseCache(Cache.Entry entry);

}
