/*
 * Holds a report's url, local image path and list of Tags, written as a JSON object with a "tags"
 * array that readJson rebuilds into Tag objects. The image-attached flag is neither written nor
 * read, so it does not survive a round trip.
 */
package com.bugtags.library.issue;

import com.bugtags.library.obfuscated.JsonStreamWriter;

import android.text.TextUtils;

import com.bugtags.library.utils.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class IssueData
  implements JsonStreamWriter.Writable
{
  private String url = "";
  private ArrayList tags = new ArrayList();
  private String imagePath;
  private boolean imageAttached;
  /**
   * The JSON key for imagePath in both directions; as it is public and not final, changing it
   * changes both sides.
   */
  public static String imageFilePathKey = "x-client-image-file-path";

  public void setUrl(String url)
  {
    this.url = url;
  }

  public void setImagePath(String imagePath)
  {
    this.imagePath = imagePath;
  }

  public String getImagePath()
  {
    return this.imagePath;
  }

  public void setTags(ArrayList tags)
  {
    // Copies the given list, so later changes to the caller's list do not reach this object; a
    // null list throws.
    this.tags = new ArrayList();
    this.tags.addAll(tags);
  }

  /**
   * json must be non-null and hold a "tags" list; each entry becomes a new Tag.
   */
  public void readJson(JsonObject json)
  {
    this.url = json.getString("url");
    this.imagePath = json.getString(imageFilePathKey);
    this.tags = new ArrayList();
    JsonObject tagList = json.getObject("tags");
    for (int i = 0; i < tagList.length(); i++)
    {
      Tag tag = new Tag();
      tag.readJson(tagList.getItem(i));
      this.tags.add(tag);
    }
  }

  @Override
  public void toStream(JsonStreamWriter writer)
    throws IOException
  {
    writer.beginObject();
    writer.writeName("url").value(this.url);
    writer.writeName(imageFilePathKey).value(this.imagePath);
    writer.writeName("tags");
    writer.beginArray();
    Iterator iterator = this.tags.iterator();
    while (iterator.hasNext())
      writer.write((JsonStreamWriter.Writable) iterator.next());
    writer.endArray();
    writer.endObject();
  }

  public boolean isUrlEmpty()
  {
    return TextUtils.isEmpty(this.url);
  }

  public boolean isImageAttached()
  {
    return this.imageAttached;
  }

  public void setImageAttached(boolean imageAttached)
  {
    this.imageAttached = imageAttached;
  }
}
