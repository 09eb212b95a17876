/*
 * Renders one category row: a heading plus a nested RecyclerView of the apps in that category.
 * initAppList runs from the constructor with an empty category and again from each onBind. Each
 * call builds a fresh ActionAppAdapter over the shared action list and resizes the nested list to
 * that adapter's row count.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.adobeinternal.adobe360.Adobe360WorkflowAction;
import com.adobe.creativesdk.foundation.applibrary.R;

import java.util.List;

/**
 * Sets app category as text and sets app list adapter {@link ActionAppAdapter}
 */

public class ActionFilterViewHolder extends RecyclerView.ViewHolder {

    TextView mCategoryText;
    RecyclerView mAppList;
    String mCategory;
    Activity mActivity;
    List<Adobe360WorkflowAction> mFiltered;

    public ActionFilterViewHolder(View itemView, Activity activity, List<Adobe360WorkflowAction> filtered) {
        super(itemView);
        mActivity = activity;
        mCategoryText = (TextView) itemView.findViewById(R.id.adobe_csdk_category);
        mFiltered = filtered;
        // With an empty category, the first adapter keeps only actions whose type prints as an
        // empty string. The real list is set up on bind.
        initAppList("");
    }


    public void onBind(String category, String nonLocalizedCategory) {
        mCategoryText.setText(category);
        initAppList(nonLocalizedCategory);
    }

    private void initAppList(String category) {

        mCategory = category;
        mAppList = (RecyclerView) itemView.findViewById(R.id.adobe_csdk_list);
        mAppList.setHasFixedSize(true);
        mAppList.setLayoutManager(new LinearLayoutManager(mActivity));

        ActionAppAdapter adapter = new ActionAppAdapter(mActivity, mCategory, mFiltered);
        mAppList.setAdapter(adapter);
        // The height is the entry height times the row count, so the nested list is tall enough
        // for all of its rows; for example, 3 apps at 64px each give 192px. getDimension returns
        // pixels as a float, and the int cast truncates.
        float itemHeight = mActivity.getResources().getDimension(R.dimen.adobe360_app_entry_height);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (itemHeight * adapter.getItemCount()));
        mAppList.setLayoutParams(params);
    }
}
