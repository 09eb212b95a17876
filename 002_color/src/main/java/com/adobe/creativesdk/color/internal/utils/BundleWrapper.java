/*
 * Reads and writes a Bundle with keys drawn from one enum type, using each constant's name() as
 * the string key, so keys cannot be mistyped and each enum gives one key namespace. Each getter
 * and setter forwards to the Bundle method for the same value type.
 */
package com.adobe.creativesdk.color.internal.utils;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class BundleWrapper<T extends Enum<T>> {

    /**
     * Shared with whoever passed it to the constructor, so setters write straight into that
     * bundle.
     */
    private Bundle extras;

    /**
     * A new Bundle filled from the wrapped one, so keys added to or removed from the result don't
     * change the wrapper.
     */
    public Bundle getBundleCopy() {
        return new Bundle(extras);
    }

    public BundleWrapper(Bundle b) {
        this.extras = b;
    }

    public BundleWrapper() {
        extras = new Bundle();
    }

    /**
     * Following Bundle, a missing key reads as 0 here and as false in getBoolean, while the object
     * getters return null.
     */
    public int getInt(T key) {
        return extras.getInt(key.name());
    }

    public void setInt(T key, int value) {
        extras.putInt(key.name(), value);
    }

    public int[] getIntArray(T key) {
        return extras.getIntArray(key.name());
    }

    public void setIntArray(T key, int[] value) {
        extras.putIntArray(key.name(), value);
    }

    public String getString(T key) {
        return extras.getString(key.name());
    }

    public void setString(T key, String value) {
        extras.putString(key.name(), value);
    }

    public float[] getFloatArray(T key) {
        return extras.getFloatArray(key.name());
    }

    public void setFloatArray(T key, float[] value) {
        extras.putFloatArray(key.name(), value);
    }

    public void setParcelable(T key, Parcelable value) {
        extras.putParcelable(key.name(), value);
    }

    public Parcelable getParcelable(T key) {
        return extras.getParcelable(key.name());
    }

    public void setParcelableArrayList(T key, ArrayList<? extends Parcelable> value) {
        extras.putParcelableArrayList(key.name(), value);
    }

    public ArrayList<? extends Parcelable> getParcelableArrayList(T key) {
        return extras.getParcelableArrayList(key.name());
    }

    public void setSerializable(T key, Serializable value) {
        extras.putSerializable(key.name(), value);
    }

    public Serializable getSerializable(T key) {
        return extras.getSerializable(key.name());
    }

    public boolean getBoolean(T key) {
        return extras.getBoolean(key.name());
    }

    public void setBoolean(T key, boolean value) {
        extras.putBoolean(key.name(), value);
    }


}
