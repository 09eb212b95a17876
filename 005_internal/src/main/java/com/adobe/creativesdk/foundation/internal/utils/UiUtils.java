/*
 * Adjusts an activity's views for window flags that let content draw under the system bars. Both
 * public methods read the window's layout flags and test the translucent status or navigation bit.
 * They size their spacing from the platform's own dimension resources, looked up by name through
 * getSystemDimension, which turns a missing resource into 0.
 */
package com.adobe.creativesdk.foundation.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class UiUtils {

    /**
     * When the activity's window draws under a translucent status bar, the spacer takes the status
     * bar's height so the content starts below it; otherwise it is hidden. With a translucent
     * navigation bar in landscape the bar sits at the side: the parent keeps clear of it on the right,
     * unless the caller lays out under it itself (drawUnderNavBar).
     */
    public static void handleTranslucency(Activity activity, int orientation, View statusBarSpacer,
                                          View parentLayout, boolean drawUnderNavBar) {
        // Read once, so both checks below see the same flags.
        int flags = activity.getWindow().getAttributes().flags;
        if (statusBarSpacer != null) {
            if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
                // The spacer's existing layout params are changed in place, so the spacer must
                // already have params when this runs.
                ViewGroup.LayoutParams params = statusBarSpacer.getLayoutParams();
                params.height = getSystemDimension(activity, "status_bar_height");
                statusBarSpacer.setLayoutParams(params);
                statusBarSpacer.setVisibility(View.VISIBLE);
            } else {
                statusBarSpacer.setVisibility(View.GONE);
            }
        }
        // Only the right padding changes, and the other three sides keep their values; in
        // portrait, or when the caller draws under the bar, the parent is left as it is.
        if (parentLayout != null && !drawUnderNavBar && orientation == Configuration.ORIENTATION_LANDSCAPE
                && (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0) {
            parentLayout.setPadding(parentLayout.getPaddingLeft(), parentLayout.getPaddingTop(),
                    getSystemDimension(activity, "navigation_bar_width"), parentLayout.getPaddingBottom());
        }
    }

    /**
     * The height the navigation bar covers at the bottom of an activity that draws under it
     * (translucent navigation), 0 otherwise.
     */
    public static int getNavBarHeightInternal(Context context) {
        // A plain Context has no window to read flags from, so it counts as no overlap.
        if (!(context instanceof Activity)) {
            return 0;
        }
        int flags = ((Activity) context).getWindow().getAttributes().flags;
        if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) == 0) {
            return 0;
        }
        return getSystemDimension(context, "navigation_bar_height");
    }

    private static int getSystemDimension(Context context, String name) {
        // getIdentifier returns 0 when no dimen of that name exists in the android package, and
        // that case becomes 0 pixels instead of a lookup of an invalid id.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
