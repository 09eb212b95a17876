package com.adobe.creativesdk.color;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The enum {@link AdobeColorPickerMode} contains all modes that a color picker
 * can be laid out in. These include being a {@link #THEME} for picking colors
 * based on themes or a single point color.
 */
public enum AdobeColorPickerMode implements Parcelable {
    /**
     * The constant order is the parcel format: writeToParcel writes the ordinal and CREATOR
     * indexes values() with it, so reordering or inserting constants changes how already parcelled
     * values decode.
     */
    THEME, SINGLECOLOR;

    public static final Parcelable.Creator<AdobeColorPickerMode> CREATOR = new Parcelable.Creator<AdobeColorPickerMode>() {
        @Override
        public AdobeColorPickerMode createFromParcel(Parcel source) {
            // An int outside 0..1 throws ArrayIndexOutOfBoundsException.
            return values()[source.readInt()];
        }

        @Override
        public AdobeColorPickerMode[] newArray(int size) {
            return new AdobeColorPickerMode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ordinal());
    }
}
