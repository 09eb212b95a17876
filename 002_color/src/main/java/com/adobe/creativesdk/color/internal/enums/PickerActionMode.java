/*
 * Three picker modes that travel in a Parcel as their ordinal: writeToParcel writes ordinal(), and
 * CREATOR indexes values() with it, so reordering the constants changes what parcels decode to.
 */
package com.adobe.creativesdk.color.internal.enums;

import android.os.Parcel;
import android.os.Parcelable;

public enum PickerActionMode
    implements Parcelable {
    PICK, ADD, EDIT;

    public static final Creator<PickerActionMode> CREATOR = new Creator<PickerActionMode>() {
        public PickerActionMode createFromParcel(Parcel source) {
            return PickerActionMode.values()[source.readInt()];
        }

        public PickerActionMode[] newArray(int size) {
            return new PickerActionMode[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
