/*
 * Describes one marker at a screen position, with description, direction, type, priority and
 * assignee. It travels as a JSON object through toStream and readJson, and as a Parcelable; both
 * formats keep the same field order. Position is kept twice, as the pixel value and as its
 * fraction of the screen size. The pixel setters derive both, and readJson and the parcel
 * constructor store both as given.
 */
package com.bugtags.library.issue;

import java.io.IOException;

import com.bugtags.library.obfuscated.JsonStreamWriter;

import android.os.Parcel;
import android.os.Parcelable;

import com.bugtags.library.utils.JsonObject;
import com.bugtags.library.obfuscated.ScreenUtils;

public class Tag
  implements Parcelable, JsonStreamWriter.Writable
{
  private double positionX = 0.0D;
  private double positionY = 0.0D;
  private String description = "";
  private int direction;
  private long pixelX = 0L;
  private long pixelY = 0L;
  private int priority;
  private int type = 2;
  private String assignee;
  /**
   * Required by Parcelable; unmarshalling goes through the creator this field holds.
   */
  public static final Parcelable.Creator CREATOR = new TagCreator();

  public Tag()
  {
  }

  public String getDescription()
  {
    return this.description;
  }

  public int getType()
  {
    return this.type;
  }

  public int getPriority()
  {
    return this.priority;
  }

  public String getAssignee()
  {
    return this.assignee;
  }

  /**
   * Keeps the pixel and its fraction of ScreenUtils.getScreenWidth(). For example, 540 on a 1080-wide screen
   * gives 0.5. The division is in float, so the double holds float precision. A width of 0 gives
   * Infinity, or NaN for pixel 0.
   */
  public Tag setPixelX(long pixelX)
  {
    this.pixelX = pixelX;
    this.positionX = ((float)pixelX / ScreenUtils.getScreenWidth());
    return this;
  }

  /**
   * Same as setPixelX, against ScreenUtils.getScreenHeight(). For example, 960 of 1920 gives 0.5.
   */
  public Tag setPixelY(long pixelY)
  {
    this.pixelY = pixelY;
    this.positionY = ((float)pixelY / ScreenUtils.getScreenHeight());
    return this;
  }

  public Tag setAssignee(String assignee)
  {
    this.assignee = assignee;
    return this;
  }

  /**
   * Like the other setters here, returns this so a tag can be built in one chained expression.
   */
  public Tag setDescription(String description)
  {
    this.description = description;
    return this;
  }

  public Tag setDirection(int direction)
  {
    this.direction = direction;
    return this;
  }

  public Tag setPriority(int priority)
  {
    this.priority = priority;
    return this;
  }

  public Tag setType(int type)
  {
    this.type = type;
    return this;
  }

  @Override
  public void toStream(JsonStreamWriter writer) throws IOException
  {
    writer.beginObject();
    // The short keys des, x, px, y, py and dir are the ones readJson expects; renaming one side
    // breaks the round trip.
    writer.writeName("des").value(this.description);
    writer.writeName("x").value(this.positionX);
    writer.writeName("px").value(this.pixelX);
    writer.writeName("y").value(this.positionY);
    writer.writeName("py").value(this.pixelY);
    writer.writeName("dir").value(this.direction);
    writer.writeName("type").value(this.type);
    writer.writeName("priority").value(this.priority);
    writer.writeName("assignee").value(this.assignee);
    writer.endObject();
  }

  public void readJson(JsonObject json)
  {
    this.description = json.getString("des");
    // x and y are taken as stored, not recomputed from px and py, so a tag read on another screen
    // size keeps its original fractions.
    this.positionX = json.getDouble("x");
    this.pixelX = json.getLong("px");
    this.positionY = json.getDouble("y");
    this.pixelY = json.getLong("py");
    this.direction = json.getInt("dir");
    this.type = json.getInt("type");
    this.priority = json.getInt("priority");
    this.assignee = json.getString("assignee");
  }

  /**
   * Must read in exactly the order writeToParcel writes: string, double, long, double, long, three
   * ints, string; any mismatch shifts every later field.
   */
  Tag(Parcel parcel)
  {
    this.description = parcel.readString();
    this.positionX = parcel.readDouble();
    this.pixelX = parcel.readLong();
    this.positionY = parcel.readDouble();
    this.pixelY = parcel.readLong();
    this.direction = parcel.readInt();
    this.type = parcel.readInt();
    this.priority = parcel.readInt();
    this.assignee = parcel.readString();
  }

  public int describeContents()
  {
    // No file descriptors are written to the parcel.
    return 0;
  }

  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeString(this.description);
    parcel.writeDouble(this.positionX);
    parcel.writeLong(this.pixelX);
    parcel.writeDouble(this.positionY);
    parcel.writeLong(this.pixelY);
    parcel.writeInt(this.direction);
    parcel.writeInt(this.type);
    parcel.writeInt(this.priority);
    parcel.writeString(this.assignee);
  }

  @Override
  public String toString()
  {
    return super.toString() + " des: " + this.description + " x: " + this.positionX + " y: " + this.positionY + " dir: " + this.direction + " type: " + this.type + " priority: " + this.priority + "assignee: " + this.assignee;
  }
}
