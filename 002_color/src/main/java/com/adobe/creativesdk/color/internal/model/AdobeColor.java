/*
 * Models a parcelable color with a label, element id, library id and two timestamps, holding its
 * value as either RGB or HSV components in nested classes. setRGB and setHSV each replace one form
 * and clear the other. getColor reads HSV first, then RGB, then falls back to white, and getHSV
 * converts that packed color back to HSV. Parceling writes a presence byte before each nullable
 * string and nested color, and CREATOR reads the fields back in the same order they were written.
 */
package com.adobe.creativesdk.color.internal.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class AdobeColor implements Parcelable {

    /**
     * Read and written through getName and setName.
     */
    public String _label;

    //Level 2 Member Variables
    private String _elementId = null;
    public String _libraryId;
    /**
     * Timestamps are kept as raw doubles and pass through the parcel unchanged.
     */
    public double _creationDate;
    public double _modifiedDate;

    //Level 3 Member Variables
    private AdobeColorRGB _rgb;
    private AdobeColorHSV _hsv;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in createFromParcel exactly, or later
        // fields are read from the wrong offsets.
        writeStringToParcel(dest, this._label);
        writeStringToParcel(dest, this._elementId);
        writeStringToParcel(dest, this._libraryId);
        dest.writeDouble(this._creationDate);
        dest.writeDouble(this._modifiedDate);
        writeParcelableToParcel(dest, this._rgb);
        writeParcelableToParcel(dest, this._hsv);
    }

    private static void writeStringToParcel(Parcel p, String s){
        // A 1 byte means a value follows and a 0 byte means null, so the reader knows whether to
        // consume a string.
        p.writeByte((byte) ((null != s) ? 0x01 : 0x00));
        if (null != s){
            p.writeString(s);
        }
    }

    private static String readStringFromParcel(Parcel p){
        boolean isPresent = p.readByte() == 0x01;
        return isPresent ? p.readString() : null;
    }

    private static void writeParcelableToParcel(Parcel p, Parcelable parcelable) {
        p.writeByte((byte)((null != parcelable) ? 0x01: 0x00));
        if (null != parcelable){
            // writeParcelable also records the class name, which lets the reader recreate
            // AdobeColorRGB or AdobeColorHSV.
            p.writeParcelable(parcelable, 0);
        }
    }

    private static Parcelable readParcelableFromParcel(Parcel p) {
        boolean isPresent = p.readByte() == 0x01;
        // AdobeColor's class loader is used to resolve the nested color classes when they are read
        // back.
        return isPresent ? p.readParcelable(AdobeColor.class.getClassLoader()) : null;
    }

    public static final Creator<AdobeColor> CREATOR = new Creator<AdobeColor>() {
        @Override
        public AdobeColor createFromParcel(Parcel source) {
            // Fields are assigned directly instead of through the setters, so a parcel that
            // carries both RGB and HSV yields an object holding both.
            AdobeColor adobeColor = new AdobeColor();
            adobeColor._label = readStringFromParcel(source);
            adobeColor._elementId = readStringFromParcel(source);
            adobeColor._libraryId = readStringFromParcel(source);
            adobeColor._creationDate = source.readDouble();
            adobeColor._modifiedDate = source.readDouble();
            adobeColor._rgb = (AdobeColorRGB) readParcelableFromParcel(source);
            adobeColor._hsv = (AdobeColorHSV) readParcelableFromParcel(source);
            return adobeColor;
        }

        @Override
        public AdobeColor[] newArray(int size) {
            return new AdobeColor[size];
        }
    };

    public AdobeColor() {
        this._rgb = null;
        this._hsv = null;
    }

    /**
     * Only the color components are copied, and the label, ids and dates keep their defaults. If
     * the source holds both forms, setHSV runs last and clears the RGB, so the copy keeps HSV
     * only.
     */
    public AdobeColor(AdobeColor inColor) {
        if(null != inColor._rgb) {
            this.setRGB(inColor._rgb.getR(), inColor._rgb.getG(), inColor._rgb.getB());
        }
        if(null != inColor._hsv) {
            this.setHSV(inColor._hsv.getH(), inColor._hsv.getS(), inColor._hsv.getV());
        }
    }

    /**
     * Clearing the HSV matters because getColor checks HSV first and would otherwise keep
     * returning the old color.
     */
    public void setRGB(double R, double G, double B) {
        _rgb = new AdobeColorRGB();
        _rgb.setRGB(R, G, B);
        if(null != _hsv) {
            _hsv = null;
        }
    }

    public void setHSV(double H, double S, double V) {
        _hsv = new AdobeColorHSV();
        _hsv.setHSV(H, S, V);
        if(null != _rgb) {
            _rgb = null;
        }
    }

    /**
     * The HSV is derived from the packed int, so it carries 8-bit RGB precision even when HSV was
     * set directly. Hue comes back in degrees and saturation and value in the 0 to 1 range.
     */
    public float[] getHSV() {
        float[] HSV = new float[3];
        Color.colorToHSV(getColor(), HSV);
        return HSV;
    }

    /**
     * Writes into the caller's array, which needs at least three slots, so no new array is
     * allocated.
     */
    public float[] getHSV(float[] targetHSV) {
        Color.colorToHSV(getColor(), targetHSV);
        return targetHSV;
    }

    /**
     * A color with neither form set, such as one made by the no-argument constructor, reports
     * Color.WHITE.
     */
    public int getColor() {
        if(_hsv != null) {
            return _hsv.getColor();
        }
        else if(_rgb != null) {
            return _rgb.getColor();
        }
        else {
            return Color.WHITE;
        }
    }

    public void setColorElementId(final String inElementId) {
        this._elementId = inElementId;
    }

    public String getColorElementId() {
        return this._elementId;
    }

    public String getName() {
        return this._label;
    }

    public void setName(String inName) {
        this._label = inName;
    }


    //----------------------------------------------Level 3------------------------------------------------

    public static class AdobeColorRGB implements Parcelable {

        private double _R;
        private double _G;
        private double _B;

        public int getColor() {
            // The casts truncate toward zero, so 127.9 becomes 127 before Color.rgb packs an
            // opaque color.
            return Color.rgb((int)_R, (int)_G, (int)_B);
        }

        public void setRGB(double R, double G, double B) {
            this._R = R; this._G = G; this._B = B;
        }

        public double getR() {
            return _R;
        }

        public double getG() {
            return _G;
        }

        public double getB() {
            return _B;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // These are written in R, G, B order, matching the reads in CREATOR.
            dest.writeDouble(_R);
            dest.writeDouble(_G);
            dest.writeDouble(_B);
        }

        public static final Creator<AdobeColorRGB> CREATOR = new Creator<AdobeColorRGB>() {
            @Override
            public AdobeColorRGB createFromParcel(Parcel source) {
                AdobeColorRGB RGB = new AdobeColorRGB();
                RGB._R = source.readDouble();
                RGB._G = source.readDouble();
                RGB._B = source.readDouble();
                return RGB;
            }

            @Override
            public AdobeColorRGB[] newArray(int size) {
                return new AdobeColorRGB[size];
            }
        };

    }

    public static class AdobeColorHSV implements Parcelable{

        private double _H;
        private double _S;
        private double _V;

        /**
         * Color.HSVToColor expects hue in degrees and saturation and value from 0 to 1, and
         * returns an opaque color.
         */
        public int getColor() {
            float[] HSV = new float[3];
            HSV[0]= (float)_H;
            HSV[1]= (float)_S;
            HSV[2]= (float)_V;
            return Color.HSVToColor(HSV);
        }

        public void setHSV(double H, double S, double V) {
            this._H = H; this._S = S; this._V = V;
        }

        public double getH() {
            return _H;
        }

        public double getS() {
            return _S;
        }

        public double getV() {
            return _V;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // These are written in H, S, V order, matching the reads in CREATOR.
            dest.writeDouble(_H);
            dest.writeDouble(_S);
            dest.writeDouble(_V);
        }

        public static final Parcelable.Creator<AdobeColorHSV> CREATOR = new Parcelable.Creator<AdobeColorHSV>() {
            @Override
            public AdobeColorHSV createFromParcel(Parcel source) {
                AdobeColorHSV HSV = new AdobeColorHSV();
                HSV._H = source.readDouble();
                HSV._S = source.readDouble();
                HSV._V = source.readDouble();
                return HSV;
            }

            @Override
            public AdobeColorHSV[] newArray(int size) {
                return new AdobeColorHSV[size];
            }
        };
    }
   }
