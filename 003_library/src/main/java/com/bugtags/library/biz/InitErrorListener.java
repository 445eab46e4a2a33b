/*
 * Handles a failed init-data request by logging the error. There is no retry, and the tracker's
 * config data is left unchanged.
 */
package com.bugtags.library.biz;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bugtags.library.obfuscated.Logger;

class InitErrorListener implements Response.ErrorListener {

  final AppInitializer initializer;

  InitErrorListener(AppInitializer initializer) {
    this.initializer = initializer;
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    Logger.log(this, "error in load init data: " + error);
  }
}
