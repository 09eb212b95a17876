package com.adobe.creativesdk.color.internal.controller.harmony;

/*
    A helper class that is used to pass back the extraction result from JNI to Java
 */
public class ColorExtractRet {
    private int[] mColors;
    private int[] mCords;

    private int mIndex = 0;
    private int mCount = 0;

    public int getCount() {
        return mCount;
    }

    public int[] getCoords() {
        return mCords;
    }

    public int[] getColor() {
        return mColors;
    }

    // to be used from JNI
    public void addCoOrd(int x, int y) {
        // Does not advance mIndex, so it fills the slot the next addColorVal call will use; each
        // point's coordinate must be added before its color.
        mCords[mIndex*2] = x;
        mCords[mIndex*2 + 1] = y;
    }
    public void addColorVal(int r, int g, int b) {
        mColors[mIndex*3] = r;
        mColors[mIndex*3+1] = g;
        mColors[mIndex*3+2] = b;
        mIndex++;
    }

    // to be used from JNI
    public void setCount(int count) {

        if(count == mCount) {
            mIndex = 0;
            return;
        }

        mCount = count;
        // A repeated count returns above and keeps the current arrays; either way the writes
        // restart at 0, and only a new count reallocates.
        mCords = new int[count*2];
        mColors = new int[count*3];
        mIndex = 0;
    }
}
