/*
 * Holds a five-color theme in HSV form together with a base index, an active index and a harmony
 * rule, and passes it between components as a Parcelable. The short constructor and getRandomTheme
 * default to base 2, active 0 and the CUSTOM rule. Parceling writes the two indexes and the
 * serialized rule, then flattens the 5×3 HSV array row by row into 15 floats, and the reading
 * constructor rebuilds it in the same order.
 */
package com.adobe.creativesdk.color.internal.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.adobe.creativesdk.color.internal.controller.harmony.HarmonyEngine;
import com.adobe.creativesdk.color.internal.utils.ColorConversionUtil;

public class AdobeColorThemeParcelable implements Parcelable {

    private final int baseIndex;
    private final int activeIndex;

    private HarmonyEngine.Rule rule;

    /**
     * Expected to hold five rows of three floats (H, S, V). The array is stored by reference and
     * getHsvColors returns that same array, so a caller's changes show up in this theme.
     */
    private final float[][] hsvColors;

    private static final int NUM_COLORS = 5;


    public AdobeColorThemeParcelable(int baseIndex, int activeIndex, HarmonyEngine.Rule rule, final float[][] hsvColors) {
        this.baseIndex = baseIndex;
        this.activeIndex = activeIndex;
        this.rule = rule;
        this.hsvColors = hsvColors;

    }

    public AdobeColorThemeParcelable(final float[][] hsvColors) {
        this(2, 0, HarmonyEngine.Rule.CUSTOM, hsvColors);
    }

    public int getBaseIndex() {
        return baseIndex;
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public HarmonyEngine.Rule getRule() {
        return rule;
    }

    public float[][] getHsvColors() {
        return hsvColors;
    }

    public float[] getHSV(int i) {
        return hsvColors[i];
    }

    /**
     * Each row is converted to a packed opaque color, with index i of the result matching row i.
     */
    public int[] getColors() {
        int[] intColors = new int[NUM_COLORS];
        for (int i = 0; i < NUM_COLORS; i++) {
            intColors[i] = Color.HSVToColor(hsvColors[i]);
        }
        return intColors;
    }

    public static AdobeColorThemeParcelable getRandomTheme() {
        float[][] hsvColors = new float[NUM_COLORS][3];
        for (int i = 0; i < NUM_COLORS; i++) {
            hsvColors[i] = ColorConversionUtil.getRandomHSV();
        }
        return new AdobeColorThemeParcelable(hsvColors);
    }

    protected AdobeColorThemeParcelable(Parcel in) {
        this.baseIndex = in.readInt();
        this.activeIndex = in.readInt();
        // The rule is read back with Java serialization, right after the two indexes, mirroring
        // writeToParcel.
        this.rule = (HarmonyEngine.Rule)in.readSerializable();

        final int hsvSize = NUM_COLORS * 3;
        float[] oneDimHsvColors = new float[hsvSize];
        // The parcel is expected to hold exactly the 15 floats written by writeToParcel.
        in.readFloatArray(oneDimHsvColors);

        hsvColors = new float[NUM_COLORS][3];
        for (int i = 0; i < hsvSize; i++) {
            // i/3 picks the color and i%3 picks the component. For example, i = 7 fills row 2,
            // slot 1, which is the saturation of the third color.
            hsvColors[i/3][i%3] = oneDimHsvColors[i];
        }
    }

    public static final Creator<AdobeColorThemeParcelable> CREATOR = new Creator<AdobeColorThemeParcelable>() {
        @Override
        public AdobeColorThemeParcelable createFromParcel(Parcel in) {
            return new AdobeColorThemeParcelable(in);
        }

        @Override
        public AdobeColorThemeParcelable[] newArray(int size) {
            return new AdobeColorThemeParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.baseIndex);
        dest.writeInt(this.activeIndex);
        dest.writeSerializable(this.rule);

        final int hsvSize = NUM_COLORS * 3;
        float[] oneDimHsvColors = new float[hsvSize];
        for (int i = 0; i < hsvSize; i++) {
            // This is the row-major inverse of the reading constructor. For example,
            // hsvColors[4][2] lands at position 14.
            oneDimHsvColors[i] = hsvColors[i/3][i%3];
        }
        dest.writeFloatArray(oneDimHsvColors);
    }
}
