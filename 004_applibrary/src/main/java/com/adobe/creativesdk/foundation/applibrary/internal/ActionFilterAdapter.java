/*
 * Builds the outer list of category rows. Entry i of mCategory is the label shown, and entry i of
 * mNonLocalizedCategory is the key used to pick that row's apps, so both lists must have the same
 * length and order. The row count follows the localized list. Every row holder receives the full
 * action list and does its own filtering.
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

public class ActionFilterAdapter extends RecyclerView.Adapter<ActionFilterViewHolder> {

    Activity mActivity;
    ArrayList<String> mCategory;
    ArrayList<String> mNonLocalizedCategory;
    List<Adobe360WorkflowAction> mFiltered;

    public ActionFilterAdapter(Activity activity, ArrayList<String> category, List<Adobe360WorkflowAction> filtered, ArrayList<String> nonLocalizedCategory) {
        mActivity = activity;
        mCategory = category;
        mFiltered = filtered;
        mNonLocalizedCategory = nonLocalizedCategory;
    }

    @Override
    public ActionFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View entryView = inflater.inflate(R.layout.action_resolver_list_item, parent, false);
        // Every holder gets a reference to the same mFiltered list.
        return new ActionFilterViewHolder(entryView, mActivity, mFiltered);
    }

    @Override
    public void onBindViewHolder(ActionFilterViewHolder holder, int position) {
        holder.onBind(mCategory.get(position), mNonLocalizedCategory.get(position));
    }

    @Override
    public int getItemCount() {
        return mCategory.size();
    }

}
