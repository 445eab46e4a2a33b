/*
 * Carries one millisecond count and reads or writes it as a bare "duration" key, inside whatever
 * object the caller has open.
 */
package com.bugtags.library.issue;

import java.io.IOException;

import com.bugtags.library.obfuscated.JsonStreamWriter;

import com.bugtags.library.utils.JsonObject;

public class SessionDuration
{
  /**
   * Stays 0 unless set or read.
   */
  private long durationMillis = 0L;

  public void setDurationMillis(long durationMillis)
  {
    this.durationMillis = durationMillis;
  }

  public void readJson(JsonObject json)
  {
    this.durationMillis = json.getLong("duration");
  }

  public void writeJson(JsonStreamWriter writer) throws IOException
  {
    writer.writeName("duration").value(this.durationMillis);
  }
}
