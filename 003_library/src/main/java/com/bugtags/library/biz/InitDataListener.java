/*
 * Receives the init-data response and casts it to JsonObject. A non-empty "data" object goes to
 * AppInitializer.saveMembers, which stores its "members" in LocationTracker; an empty one is only
 * logged.
 */
package com.bugtags.library.biz;

import com.android.volley.Response;
import com.bugtags.library.utils.JsonObject;
import com.bugtags.library.obfuscated.Logger;

class InitDataListener implements Response.Listener {

  final AppInitializer initializer;

  InitDataListener(AppInitializer initializer) {
    this.initializer = initializer;
  }

  public void handleInitData(JsonObject json) {
    if (json.getObject("data").length() > 0) {
      initializer.saveMembers(json.getObject("data"));
    } else {
      Logger.log(this, "error in load init data");
    }
  }

  @Override
  public void onResponse(Object object) {
    handleInitData((JsonObject) object);
  }

}
