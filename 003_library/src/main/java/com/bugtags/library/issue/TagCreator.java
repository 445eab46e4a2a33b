/*
 * Parcelable creator for Tag: each parcel is read back through Tag's parcel constructor, and
 * newArray returns a null-filled array of the requested size.
 */
package com.bugtags.library.issue;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds tags from parcels.
 */
class TagCreator implements Parcelable.Creator<Tag> {
    @Override
    public Tag createFromParcel(Parcel parcel) {
        return new Tag(parcel);
    }

    @Override
    public Tag[] newArray(int size) {
        return new Tag[size];
    }
}
