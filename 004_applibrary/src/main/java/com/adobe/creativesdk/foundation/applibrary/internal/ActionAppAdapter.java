/*
 * Supplies the rows of one category's inner app list. The constructor copies from the given
 * actions only those whose type prints the same as the category, ignoring case, and whose
 * description is non-empty. Each bound row hands its action to an ActionAppViewHolder, which
 * handles display and clicks. The list is fixed when the adapter is built, so later changes to the
 * passed list are not seen.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.creativesdk.foundation.adobeinternal.adobe360.Adobe360WorkflowAction;
import com.adobe.creativesdk.foundation.applibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for app entry list. This further forwards data to {@link ActionAppViewHolder}
 */

public class ActionAppAdapter extends RecyclerView.Adapter<ActionAppViewHolder> {

    Activity mActivity;
    ArrayList<Adobe360WorkflowAction> mActions = new ArrayList<>();
    String mFilter;

    public ActionAppAdapter(Activity activity, String category, List<Adobe360WorkflowAction> filtered) {
        mActivity = activity;
        mFilter = category;
        // A null or empty input leaves the adapter with zero rows. An action whose type prints in
        // a different letter case still matches, while an action with an empty description is
        // dropped even if its type matches.
        if (filtered != null && !filtered.isEmpty()) {
            for (Adobe360WorkflowAction action : filtered) {
                if (action.getType().toString().equalsIgnoreCase(category)) {
                    if (!action.getDescription().isEmpty()) {
                        mActions.add(action);
                    }
                }
            }
        }
    }

    @Override
    public ActionAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View entryView = inflater.inflate(R.layout.action_resolver_app_entry, parent, false);
        return new ActionAppViewHolder(entryView, mActivity);
    }

    @Override
    public void onBindViewHolder(ActionAppViewHolder holder, int position) {
        holder.onBind(mActions.get(position));
    }

    @Override
    public int getItemCount() {
        return mActions.size();
    }
}
