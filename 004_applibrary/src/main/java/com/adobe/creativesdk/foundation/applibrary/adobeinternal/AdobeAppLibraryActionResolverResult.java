/*
 * Finds the workflow action that an incoming intent names. createActionResolverResult reads the
 * "ActionID" extra, scans the shared action manager's list for the first action with an equal id,
 * and wraps that action in a result whose only state is the action. The caller gets null, not an
 * empty result, when the intent has no extras, lacks the key, the manager has no list, or no id
 * matches.
 */
package com.adobe.creativesdk.foundation.applibrary.adobeinternal;

import android.content.Intent;
import android.os.Bundle;

import com.adobe.creativesdk.foundation.adobeinternal.adobe360.Adobe360WorkflowAction;
import com.adobe.creativesdk.foundation.adobeinternal.adobe360.Adobe360WorkflowActionsManager;

import java.util.List;

public class AdobeAppLibraryActionResolverResult {

    Adobe360WorkflowAction selectedAction;

    private AdobeAppLibraryActionResolverResult(Adobe360WorkflowAction action) {
        selectedAction = action;
    }

    public Adobe360WorkflowAction getSelectedAction() {
        return selectedAction;
    }

    /**
     * Ids are compared with String.equals, so the match is exact and case-sensitive. A null stored
     * under the key never matches any action.
     */
    public static AdobeAppLibraryActionResolverResult createActionResolverResult(Intent intent) {
        Bundle bundle = intent.getExtras();
        String actionID = "";
        Adobe360WorkflowAction result = null;

        if (bundle != null && bundle.containsKey("ActionID")) {
            actionID = bundle.getString("ActionID");
            List<Adobe360WorkflowAction> userActions = Adobe360WorkflowActionsManager.getSharedInstance().getActions();
            if (userActions != null) {

                for (Adobe360WorkflowAction action : userActions) {
                    if (action.getActionId().equals(actionID)) {
                        result = action;
                        break;
                    }
                }
            }
            if (result != null) {
                return new AdobeAppLibraryActionResolverResult(result);
            }

        }
        return null;
    }
}
