/*
 * Feeds the category spinner from AppLibraryJSONManager. Position 0 is a fixed all-apps entry, and
 * position n shows the manager's category n-1. The category list is read once, in the constructor.
 * Each label is resolved through getCategoryString when the row is drawn, and the closed view and
 * the drop-down view use the same layout.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.applibrary.R;

import java.util.ArrayList;

public class CategorySpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    Activity mActivity;
    ArrayList<String> mCategories;
    AppLibraryJSONManager mJSONManager;

    public CategorySpinnerAdapter(Activity activity, AppLibraryJSONManager JSONManager){
        mActivity = activity;
        mJSONManager = JSONManager;
        mCategories = mJSONManager.getReferencedCateogryList();
    }

    /**
     * Observers are not kept, so the spinner is never told of changes; it shows the list taken in
     * the constructor.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        // no op
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        // no op
    }

    @Override
    public int getCount() {
        return mCategories.size() + 1;   // for "All apps"
    }

    @Override
    public Object getItem(int i) {
        // Position 0 returns the key that getDropDownView passes to getCategoryString, so callers
        // get a key here, not display text.
        if( i == 0){
            return "IDS_APPLIBRARY_ALL_APPS";
        }
        return mCategories.get(i-1);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so only the position identifies a category.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getDropDownView(position, convertView, parent);
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // Never empty, because the all-apps row is always counted.
        return false;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View spinView = convertView;
        // Only one view type exists, so any recycled convertView already has this layout and is
        // reused as is.
        if(spinView == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            spinView = inflater.inflate(R.layout.app_lib_simple_spinner_dropdown_item, parent, false);
        }
        final TextView textView = (TextView)spinView.findViewById(R.id.adobe_csdk_text1);
        String displayText = "";
        // Positions are shifted by one for the all-apps row; for example, position 3 reads
        // mCategories.get(2).
        if( position > 0){
            String categoryID = mCategories.get(position-1);
            displayText = mJSONManager.getCategoryString(categoryID);
        }
        else{
            displayText = mJSONManager.getCategoryString("IDS_APPLIBRARY_ALL_APPS");
        }
        textView.setText(displayText);
        return spinView;
    }
}
