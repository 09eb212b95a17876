/*
 * Converts colors between RGB and CMYK given as 0..1 fractions, and between CMYK and HSV, which
 * goes through Android's 8-bit Color helpers, so those results are rounded to 0..255 per channel.
 * The array-filling methods write into the caller's array and throw if it is too short; longer
 * arrays are accepted and only the leading slots are written.
 */
package com.adobe.creativesdk.color.internal.utils;

import android.graphics.Color;

public class ColorConversionUtil {

    /**
     * K is one minus the largest channel, and C, M, Y are what remains of each channel after
     * removing K, scaled by 1-K; e.g. (1, 0.5, 0) gives K=0, C=0, M=0.5, Y=1.
     */
    public static void RGBToCMYK(float r, float g, float b, float cmyk[]) {
        if (cmyk.length < 4) {
            throw new RuntimeException("4 components required for cmyk");
        }

        cmyk[3] = 1 - Math.max(r, Math.max(g, b));
        // pure black: avoid dividing by zero
        if (cmyk[3] == 1) {
            cmyk[0] = 0;
            cmyk[1] = 0;
            cmyk[2] = 0;
            return;
        }
        cmyk[0] = (1 - r - cmyk[3]) / (1 - cmyk[3]);
        cmyk[1] = (1 - g - cmyk[3]) / (1 - cmyk[3]);
        cmyk[2] = (1 - b - cmyk[3]) / (1 - cmyk[3]);
    }

    /**
     * Inverse of RGBToCMYK: c=0, m=0.5, y=1, k=0.2 gives (0.8, 0.4, 0).
     */
    public static void CMYKToRGB(float c, float m, float y, float k, float rgb[]) {
        if (rgb.length < 3) {
            throw new RuntimeException("3 components required for rgb");
        }

        rgb[0] = (1f - c) * (1f - k);
        rgb[1] = (1f - m) * (1f - k);
        rgb[2] = (1f - y) * (1f - k);

    }

    /**
     * Same math as CMYKToRGB, packed into an opaque int color.
     */
    public static int CMYKToColor(float c, float m, float y, float k) {

        float r = (1f - c) * (1f - k);
        float g = (1f - m) * (1f - k);
        float b = (1f - y) * (1f - k);
        return Color.rgb(
                Math.round(r * 255),
                Math.round(g * 255),
                Math.round(b * 255)
        );
    }


    public static void CMYKToHSV(float c, float m, float y, float k, float hsv[]) {
        if (hsv.length < 3) {
            throw new RuntimeException("3 components required for hsv");
        }


        int r = Math.round((1f - c) * (1f - k) * 255);
        int g = Math.round((1f - m) * (1f - k) * 255);
        int b = Math.round((1f - y) * (1f - k) * 255);

        Color.RGBToHSV(r, g, b, hsv);

    }

    /**
     * Quantizes through an int color first, so the HSV input is rounded to the nearest 8-bit RGB
     * before CMYK is derived.
     */
    public static void HSVToCMYK(float h, float s, float v, float cmyk[]) {
        if (cmyk.length < 4) {
            throw new RuntimeException("4 components required for cmyk");
        }

        int color = Color.HSVToColor(new float[]{h, s, v});

        ColorConversionUtil.RGBToCMYK(
                Color.red(color) / 255f,
                Color.green(color) / 255f,
                Color.blue(color) / 255f,
                cmyk
        );
    }

    /**
     * Hue falls in [0, 360), and saturation and value in [0, 1).
     */
    public static float[] getRandomHSV() {
        float components[] = new float[3];

        components[0] = (float) (Math.random() * 360);
        components[1] = (float) (Math.random());
        components[2] = (float) (Math.random());
        return components;
    }
}
