package com.adobe.creativesdk.color.internal.controller.harmony;

/*
    helper class; a harmony controller object uses this object to internally keep track of color
    values. users of the harmony controller SHOULD NOT instantiate this class.
 */
public class HSVColor {

    /**
     * Raw components are fractions: hue in turns (0.5 is 180 degrees), saturation and value
     * clamped to [0, 1].
     */
    protected double _rawH;
    protected double _rawS;
    protected double _rawV;

    /**
     * _rawV keeps its field default of 0.0, so a new instance is value 0.
     */
    public HSVColor() {
        _rawH = _rawS = 0.0;
    }

    protected double rawS() {
        return _rawS;
    }

    protected double rawV() {
        return _rawV;
    }

    public double h() {
        return _rawH * 360.0;
    }

    public double s() {
        return _rawS * 100.0;
    }

    public double v() { return _rawV * 100.0; }

    protected void setRawValue(double h, double s, double v) {
        if(h == _rawH &&
                s == _rawS &&
                v == _rawV) {
            return;
        }

        // adding 0.0 turns a negative zero into a positive zero
        _rawH = h + 0.0;

        // Hue is allowed to be arbitrary, saturation and value are clamped to [0, 1].
        _rawS =  (s<0.0) ? 0.0 :  (s>1.0) ? 1.0 : s;
        _rawV =  (v<0.0) ? 0.0 :  (v>1.0) ? 1.0 : v;
    }

    /**
     * For example, setValue(180, 50, 150) stores 0.5, 0.5 and 1.0 (clamped), so v() then returns
     * 100.
     */
    public void setValue(double H, double S, double V) {
        setRawValue(H/360.0, S/100.0, V/100.0);
    }
}
