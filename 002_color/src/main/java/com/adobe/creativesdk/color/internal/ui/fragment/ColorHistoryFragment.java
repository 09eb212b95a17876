/*
 * Shows previously picked colors, newest first, in a five-column grid loaded through
 * ColorHistoryUtil. Tapping a cell records that color as the latest and previous color again. It
 * then returns it with single-color mode as the host activity's RESULT_OK result and finishes the
 * activity. The clear button wipes the stored history and empties the grid.
 */
package com.adobe.creativesdk.color.internal.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.adobe.creativesdk.color.AdobeColorPickerMode;
import com.adobe.creativesdk.color.R;
import com.adobe.creativesdk.color.internal.enums.ColorComponentBundleKeys;
import com.adobe.creativesdk.color.internal.history.ColorHistoryUtil;
import com.adobe.creativesdk.color.internal.utils.BundleWrapper;

import java.util.ArrayList;
import java.util.List;

public class ColorHistoryFragment extends Fragment {

	private GridLayoutManager layoutManager;
	private RecyclerView recyclerView;
	private ColorHistoryAdapter adapter;
	private Button clearButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.creativesdkcolor_fragment_color_history, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		recyclerView = (RecyclerView) view.findViewById(R.id.color_history_gridview);
		adapter = new ColorHistoryAdapter();
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(true);
		layoutManager = new GridLayoutManager(getActivity(), 5);
		recyclerView.setLayoutManager(layoutManager);

		clearButton = (Button) view.findViewById(R.id.clear_history);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ColorHistoryUtil.clearColorHistory(getActivity());
				// The count is taken before clearing because afterwards it would be zero, and the
				// removal notice needs the old range.
				int size = adapter.getItemCount();
				adapter.colors.clear();
				adapter.notifyItemRangeRemoved(0, size);
				Toast.makeText(getActivity(), R.string.history_cleared, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private class ColorHistoryAdapter extends RecyclerView.Adapter<ColorHistoryAdapter.HistoryCellViewHolder> {

		private List<float[]> colors = new ArrayList<float[]>();

		/**
		 * Loads the stored history into colors. It relies on the fragment being attached, as it is
		 * when built in onViewCreated.
		 */
		public ColorHistoryAdapter() {
			ColorHistoryUtil.getColorHistory(getActivity(), colors);
			notifyDataSetChanged();
		}

		@Override
		public HistoryCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View cellView = LayoutInflater.from(parent.getContext()).inflate(R.layout.creativesdkcolor_history_cellview, parent, false);
			return new HistoryCellViewHolder(cellView);
		}

		@Override
		public void onBindViewHolder(HistoryCellViewHolder holder, final int position) {
			// Reverses the list order so the last stored color shows first. With three colors,
			// position 0 shows index 2 and position 2 shows index 0.
			holder.historyCellView.setBackgroundColor(Color.HSVToColor(colors.get(colors.size() - 1 - position)));
			// The position is fixed when the cell is bound, and the same reversed index picks the
			// color that is returned.
			holder.historyCellView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent resInt = new Intent();
					BundleWrapper<ColorComponentBundleKeys> bw = new BundleWrapper<ColorComponentBundleKeys>();
					float[] hsv = colors.get(colors.size() - 1 - position);
					ColorHistoryUtil.updateColorHistory(getActivity(), hsv);
					ColorHistoryUtil.updatePreviousColor(getActivity(), hsv);
					bw.setParcelable(ColorComponentBundleKeys.MODE, AdobeColorPickerMode.SINGLECOLOR);
					bw.setFloatArray(ColorComponentBundleKeys.HSV, hsv);
					resInt.putExtras(bw.getBundleCopy());
					getActivity().setResult(Activity.RESULT_OK, resInt);
					getActivity().finish();
				}
			});
		}

		@Override
		public int getItemCount() {
			return colors.size();
		}

		class HistoryCellViewHolder extends RecyclerView.ViewHolder {

			private View historyCellView;

			public HistoryCellViewHolder(View itemView) {
				super(itemView);
				historyCellView = itemView;
			}
		}
	}
}
