/*
 * Helps a workflow action whose target app may not be installed yet. monitorAction checks whether
 * the action's package has a launch intent: if it does, it logs and drops the action; if not, it
 * keeps the action in the static sAction and opens the market page for that package. A later
 * checkPendingInstallation looks at the package again. If it now has a launch intent,
 * setSelectedAction returns the action id as the activity's OK result and finishes it. The pending
 * action is cleared in both cases, so each check happens at most once per monitorAction.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.adobe.creativesdk.foundation.adobeinternal.adobe360.Adobe360WorkflowAction;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

public class AppInstallUtil {

    /**
     * Pending action between monitorAction and checkPendingInstallation; null means nothing is
     * pending.
     */
    private static Adobe360WorkflowAction sAction = null;


    public static void monitorAction(final Adobe360WorkflowAction action, Activity activity) {
        sAction = action;

        Intent intent = null;
        String packageName = sAction.getApplicationPackageName();
        intent = activity.getPackageManager().getLaunchIntentForPackage(sAction.getApplicationPackageName());;
        // A non-null launch intent means the package is installed, so nothing is kept pending and
        // no result is set.
        if (intent!=null) {
            AdobeLogger.log(Level.DEBUG,"","package already installed, "+packageName);
            sAction = null;
            return;
        }

        // Only the not-installed path reaches here, and sAction stays set for
        // checkPendingInstallation.
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        activity.startActivity(intent);
    }

    public static void checkPendingInstallation(Activity activity)
    {
        if (sAction == null)
            return;

        String packageName = sAction.getApplicationPackageName();
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        // Still no launch intent, so the install is treated as not done and the pending action is
        // dropped without setting a result.
        if (intent==null) {
            AdobeLogger.log(Level.DEBUG,"","!installed : "+packageName);
            sAction = null;
            return;
        }
        else {
            AdobeLogger.log(Level.DEBUG,"","installed "+packageName);
        }

        setSelectedAction(sAction, activity);
        sAction = null;
    }

    public static void setSelectedAction(Adobe360WorkflowAction action, Activity activity)
    {
        // The caller receives the action id under the "ActionID" extra with RESULT_OK, and the
        // activity closes.
        Bundle bundle = new Bundle();
        bundle.putString("ActionID", action.getActionId());
        Intent intent = new Intent();
        intent.putExtras(bundle);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

}
