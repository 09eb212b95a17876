/*
 * Keeps two color records per app. One is an append-only private file of HSV float triples, the
 * history. The other is a SharedPreferences entry holding one previous color. updateColorHistory
 * appends one triple, getColorHistory reads every complete triple into the caller's list, and
 * clearColorHistory deletes the file. I/O errors are swallowed, so a failed read leaves only what
 * was read before it.
 */
package com.adobe.creativesdk.color.internal.history;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ColorHistoryUtil {
    private static final String COLOR_HISTORY_FILENAME = "color_history_file";

    private static final String COLOR_HISTORY_SHARED_PREF_NAME = "color_history_pref";
    private static final String PREV_H = "H";
    private static final String PREV_S = "S";
    private static final String PREV_V = "V";

    // only the first 3 floats of `hsv` are written
    public static void updateColorHistory(Context context, float[] hsv) {
        Context c = context.getApplicationContext();
        DataOutputStream outputStream = null;

        try {
            // MODE_APPEND places each record after the existing ones; each record is 12 bytes,
            // three 4-byte big-endian floats.
            outputStream = new DataOutputStream(c.openFileOutput(COLOR_HISTORY_FILENAME, Context.MODE_APPEND));

            outputStream.writeFloat(hsv[0]);
            outputStream.writeFloat(hsv[1]);
            outputStream.writeFloat(hsv[2]);
            outputStream.flush();
        } catch(IOException e) {

        } finally {
            if(outputStream != null) {
                try {
                    outputStream.close();
                } catch(IOException e) { }
            }
        }
    }

    public static void getColorHistory(Context context, List<float[]> colors) {
        Context c = context.getApplicationContext();
        DataInputStream inputStream = null;

        if(null == colors) {
            colors = new ArrayList<float[]>();
        }

        try {
            inputStream = new DataInputStream(c.openFileInput(COLOR_HISTORY_FILENAME));

            // A file cut mid-record makes readFloat throw EOFException, an IOException caught
            // below, so only whole triples already added are kept.
            while(inputStream.available() > 0) {
                float h, s, v;

                h = inputStream.readFloat();
                s = inputStream.readFloat();
                v = inputStream.readFloat();

                colors.add(new float[]{h, s, v});
            }
        } catch(IOException e) {

        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch(IOException e) { }
            }
        }
    }

    public static void clearColorHistory(Context context) {
        Context c = context.getApplicationContext();
        File historyFile = new File(c.getFilesDir(), COLOR_HISTORY_FILENAME);

        // The boolean result is ignored, so clearing when no file exists does nothing.
        historyFile.delete();
    }

    public static void updatePreviousColor(Context context, float[] hsv) {
        Context c = context.getApplicationContext();
        SharedPreferences sharedPref = c.getSharedPreferences(COLOR_HISTORY_SHARED_PREF_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putFloat(PREV_H, hsv[0]);
        editor.putFloat(PREV_S, hsv[1]);
        editor.putFloat(PREV_V, hsv[2]);

        // commit writes synchronously before returning, so a getPreviousColor right after sees the
        // new values.
        editor.commit();
    }

    public static float[] getPreviousColor(Context context) {
        Context c = context.getApplicationContext();
        SharedPreferences sharedPref = c.getSharedPreferences(COLOR_HISTORY_SHARED_PREF_NAME, Context.MODE_PRIVATE);

        float[] hsv = new float[3];

        // With nothing saved yet the result is hue 0, saturation 0, value 1.
        hsv[0] = sharedPref.getFloat(PREV_H, 0.0f);
        hsv[1] = sharedPref.getFloat(PREV_S, 0.0f);
        hsv[2] = sharedPref.getFloat(PREV_V, 1.0f);

        return hsv;
    }
}
