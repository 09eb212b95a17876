/*
 * Shows, hides or toggles the soft keyboard through the activity's InputMethodManager. Showing is
 * tied to focus: a focus listener is put on the view and then focus is requested, so the keyboard
 * is asked for whenever that view gains focus. The show and hide paths log exceptions instead of
 * throwing them; the toggle path has no catch.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

public class KeyboardUtil {
    
    public static void attachSoftKeyboard(final Activity activity, final View view)
    {
        try {
            // The listener replaces any earlier focus listener on the view and stays attached, so
            // every later focus gain also asks for the keyboard.
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                
                @Override
                public void onFocusChange(View v, final boolean hasFocus) {
                    // Posting runs the request from the view's message queue after the focus
                    // callback returns, instead of calling showSoftInput inside it.
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            if (hasFocus) {
                                InputMethodManager imm =  (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }
                    });
                }
            });
    
            // Focus is requested after the listener is set, so gaining focus here runs the
            // listener.
            view.requestFocus();
        } catch (Exception e) {
            AdobeLogger.log(Level.ERROR, TAG, "Exception while showing keyboard: " + e.getMessage());
        }
    }

    public static void hideSoftKeyboard(final Activity activity, EditText edt)  {
        try {
            final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder token = null;
            // The EditText's window token is tried first. If it is missing or null, the focused
            // view's token is used. If neither exists, null is passed on as is.
            if (edt != null) {
                token = edt.getWindowToken();
            }
            if (null == token) {
                if ((activity.getCurrentFocus() != null)) {
                    token = activity.getCurrentFocus().getWindowToken();
                }
            }
            inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            AdobeLogger.log(Level.ERROR, TAG, "Exception while closing keyboard: " + e.getMessage());
        }
    }
    
    
    public static void toggleSoftKeyboard(Activity activity)  {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // No show or hide flags are passed.
        imm.toggleSoftInput(0,0);
    }
    

    
    /**
     * This is the fully qualified class name, unlike the simple names the other classes use as log
     * tags.
     */
    private static final String TAG=KeyboardUtil.class.getName();
}
