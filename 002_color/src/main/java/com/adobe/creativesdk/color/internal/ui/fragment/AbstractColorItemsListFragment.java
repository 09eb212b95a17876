/*
 * Base for fragments that show color items in a vertical RecyclerView. Subclasses supply the
 * adapter, which is attached each time the view is created.
 */
package com.adobe.creativesdk.color.internal.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.creativesdk.color.R;
import com.adobe.creativesdk.color.internal.ui.AbstractColorItemsListAdapter;

abstract public class AbstractColorItemsListFragment extends Fragment {
	private RecyclerView colorItemsListView;
	private AbstractColorItemsListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.creativesdkcolor_fragment_color_items_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		colorItemsListView = (RecyclerView) view.findViewById(R.id.color_items_listView);
		adapter = createAdapter();
		colorItemsListView.setAdapter(adapter);
		colorItemsListView.setLayoutManager(new LinearLayoutManager(getActivity()));
	}

	/**
	 * Called from onViewCreated on every view creation, so each new view gets a freshly built
	 * adapter. Subclasses should return a new instance rather than reuse one.
	 */
	abstract protected AbstractColorItemsListAdapter createAdapter();
}
