/*
 * Holds one mark placed on a screenshot: description, position, direction, type, priority and
 * assignee. It travels two ways. As JSON it goes out through toStream and comes back through
 * parse, which use the same short keys. As a Parcel it goes out through writeToParcel and comes
 * back through the private Parcel constructor, which must read fields in exactly the order they
 * are written.
 */
package com.bugtags.library.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

public class Annotation implements Parcelable, JsonStreamWriter.Writable {
    private String description = "";
    /**
     * x and y hold the position as a fraction of the screen size, next to the raw pixel values.
     */
    private double x = 0;
    private long pixelX = 0;
    private double y = 0;
    private long pixelY = 0;
    private int direction;
    /**
     * A new annotation starts with type 2 until setType or parse replaces it.
     */
    private int type = 2;
    private int priority;
    private String assignee ;

    public Annotation() {
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }

    public String getAssignee() {
        return assignee;
    }

    /**
     * Stores the pixel and derives the fraction from the current screen width: pixel 540 on a
     * 1080-pixel-wide screen gives x 0.5.
     */
    public Annotation setPixelX(long pixelX) {
        this.pixelX = pixelX;
        this.x = (float) pixelX / ScreenUtils.getScreenWidth();
        return this;
    }

    /**
     * Works like setPixelX but against the screen height: pixel 960 on a 1920-pixel-high screen
     * gives y 0.5.
     */
    public Annotation setPixelY(long pixelY) {
        this.pixelY = pixelY;
        this.y = (float) pixelY / ScreenUtils.getScreenHeight();
        return this;
    }

    public Annotation setAssignee(String assignee) {
        this.assignee = assignee;
        return this;
    }

    public Annotation setDescription(String description) {
        this.description = description;
        return this;
    }

    public Annotation setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public Annotation setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public Annotation setType(int type) {
        this.type = type;
        return this;
    }

    @Override
    public void toStream(JsonStreamWriter stream) throws IOException {
        stream.beginObject();
        stream.writeName("des").value(description);
        stream.writeName("x").value(x);
        stream.writeName("px").value(pixelX);
        stream.writeName("y").value(y);
        stream.writeName("py").value(pixelY);
        stream.writeName("dir").value(direction);
        stream.writeName("type").value(type);
        stream.writeName("priority").value(priority);
        stream.writeName("assignee").value(assignee);
        stream.endObject();
    }

    /**
     * Reads back the keys toStream writes. Every field is overwritten, including type and the
     * fractions, which are taken as stored rather than recomputed from the pixels.
     */
    public void parse(JsonWrapper jsonData) {
        description = jsonData.optString("des");
        x = jsonData.optDouble("x");
        pixelX = jsonData.optLong("px");
        y = jsonData.optDouble("y");
        pixelY = jsonData.optLong("py");
        direction = jsonData.optInt("dir");
        type = jsonData.optInt("type");
        priority = jsonData.optInt("priority");
        assignee = jsonData.optString("assignee");
    }

    /**
     * Reads in the order writeToParcel writes: description, x, pixelX, y, pixelY, direction, type,
     * priority, assignee. Adding a field means changing both methods in step.
     */
    private Annotation(Parcel parcel) {
        this.description = parcel.readString();
        this.x = parcel.readDouble();
        this.pixelX = parcel.readLong();
        this.y = parcel.readDouble();
        this.pixelY = parcel.readLong();
        this.direction = parcel.readInt();
        this.type = parcel.readInt();
        this.priority = parcel.readInt();
        this.assignee = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeDouble(x);
        dest.writeLong(pixelX);
        dest.writeDouble(y);
        dest.writeLong(pixelY);
        dest.writeInt(direction);
        dest.writeInt(type);
        dest.writeInt(priority);
        dest.writeString(assignee);
    }

    /**
     * Android's parcel machinery uses this to rebuild annotations; createFromParcel and newArray
     * go through the two helper methods declared before them.
     */
    public static final Creator<Annotation> CREATOR = new Creator<Annotation>() {

        public Annotation parseAnnotation(Parcel parcel) {
            return new Annotation(parcel);
        }

        public Annotation[] newAnnotationArray(int size) {
            return new Annotation[size];
        }

        @Override
        public Annotation[] newArray(int size) {
            return newAnnotationArray(size);
        }

        @Override
        public Annotation createFromParcel(Parcel parcel) {
            return parseAnnotation(parcel);
        }
    };

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        builder.append(" des: ");
        builder.append(description);
        builder.append(" x: ");
        builder.append(x);
        builder.append(" y: ");
        builder.append(y);
        builder.append(" dir: ");
        builder.append(direction);
        builder.append(" type: ");
        builder.append(type);
        builder.append(" priority: ");
        builder.append(priority);
        builder.append("assignee: ");
        builder.append(assignee);

        return builder.toString();
    }
}
