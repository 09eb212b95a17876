package com.adobe.creativesdk.color;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The enum {@link AdobeColorPickerType} contains all modes that a color picker of {@link AdobeColorPickerMode#SINGLECOLOR} mode
 * can be laid out in. These include being a {@link #WHEEL} for picking colors
 * from color wheel, {@link #RGB} for picking colors using Red, Green and Blue
 * sliders, or {@link #HEX} for picking color using hex code.
 * <p>
 * To allow more than one mode to be visible at a time, call {@link AdobeUXColorPickerLauncher.Builder#setEnabledPickerTypes(java.util.EnumSet)}
 * </p>
 */
public enum AdobeColorPickerType implements Parcelable {
    /**
     * The constant order is the parcel format (ordinal in, index out), so reordering changes
     * decoding. The launcher Builder enables all constants by default, so a new constant is
     * enabled unless callers restrict the set.
     */
    WHEEL, RGB, HEX, HISTORY;

    public static final Parcelable.Creator<AdobeColorPickerType> CREATOR = new Parcelable.Creator<AdobeColorPickerType>() {
        @Override
        public AdobeColorPickerType createFromParcel(Parcel source) {
            // An int outside the range of values() throws ArrayIndexOutOfBoundsException.
            return values()[source.readInt()];
        }

        @Override
        public AdobeColorPickerType[] newArray(int size) {
            return new AdobeColorPickerType[size];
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
