package com.adobe.creativesdk.color.internal.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.creativesdk.color.AdobeColorPickerMode;
import com.adobe.creativesdk.color.R;
import com.adobe.creativesdk.color.internal.enums.ColorComponentBundleKeys;
import com.adobe.creativesdk.color.internal.enums.PickerActionMode;
import com.adobe.creativesdk.color.internal.history.ColorHistoryUtil;
import com.adobe.creativesdk.color.internal.model.AdobeColor;
import com.adobe.creativesdk.color.internal.model.AdobeColorTheme;
import com.adobe.creativesdk.color.internal.utils.BundleWrapper;

/**
 * Abstract class defines the basic implementation of
 * {@link android.support.v7.widget.RecyclerView.Adapter} to be used as
 * 'Adapter' in RecyclerView. It also provides extra methods over the default
 * methods of RecyclerView.Adapter, these methods are generally useful in the view
 * which displays some collection of Color, Theme or mix of both.
 *
 */
public abstract class AbstractColorItemsListAdapter extends
        RecyclerView.Adapter<SelectableViewHolder> implements
        SelectableViewHolder.OnItemSelectedListener {
    /**
     * Items whose index is below getThemeCount() use THEME_VIEWTYPE and all later items use
     * COLOR_VIEWTYPE.
     */
    protected static final int THEME_VIEWTYPE = 0;
    protected static final int COLOR_VIEWTYPE = 1;
    protected Context context;

    private boolean selectable = false;
    /**
     * A value of -1 means no item is selected.
     */
    protected int selectedPosition = -1;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * This has no effect unless selectable is true. Re-selecting the current item clears the
     * selection only when the user did it, so a programmatic call with the same position keeps the
     * selection. Moving the selection redraws both the old row and the new row, so only one check
     * mark stays lit.
     */
    public void setSelectedPosition(int pos, boolean isUserAction) {
        if (selectable == true) {
            if (selectedPosition == pos) {
                if (isUserAction) {
                    selectedPosition = -1;
                    notifyItemChanged(pos);
                }
            } else {
                int oldPos = selectedPosition;
                selectedPosition = pos;
                notifyItemChanged(oldPos);
                notifyItemChanged(selectedPosition);
            }
        }
    }

    /**
     * context is used for strings and for building theme color strips. The picked color is
     * returned only when context is an Activity.
     */
    public AbstractColorItemsListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Inflates the view for 'Theme' item if viewType is THEME_VIEWTYPE.
     * Inflates the view for 'Color' item if viewType is COLOR_VIEWTYPE.
     */
    @Override
    public final SelectableViewHolder onCreateViewHolder(
            final ViewGroup parent, int viewType) {
        
        // The holder class chosen here must match the cast in onBindViewHolder. Both depend on
        // isThemePosition, so getItemViewType and isThemePosition must stay in agreement.
        if (viewType == THEME_VIEWTYPE) {
            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.creativesdkcolor_theme_item_view, parent, false);
            return new ThemeViewHolder(view, this);
        } else {

            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.creativesdkcolor_item_view, parent, false);
            return new ColorViewHolder(view, this);
        }
    }

    /**
     * Calls {@link SelectableViewHolder#onBound(int, boolean, boolean)} for
     * ThemeViewHolder/ColorViewHolder. Adds UiElements to
     * ThemeViewHolder/ColorViewHolder by calling
     * {@link AbstractColorItemsListAdapter#addColorThemeView(ThemeViewHolder, int)}
     * /
     * {@link AbstractColorItemsListAdapter#addColorView(ColorViewHolder, int)}
     */
    @Override
    public final void onBindViewHolder(SelectableViewHolder holder,
            int position) {
        // The mode and check state are applied before the content is filled. onBound may move
        // theme color strips between containers.
        holder.onBound(position, selectable, position == selectedPosition);

        if (isThemePosition(position)) {
            // Themes come first, so a theme index equals its adapter position.
            addColorThemeView((ThemeViewHolder) holder, position);
        } else {
            // Color indexes are rebased past the themes. For example, with 3 themes, adapter
            // position 5 maps to color index 2.
            addColorView((ColorViewHolder) holder, (position - getThemeCount()));
        }
    }

    /**
     * Checks if this position corresponds to Theme item or not.
     *
     * @param position
     *            index
     * @return true if {@code position} corresponds to Theme item else false
     */
    public boolean isThemePosition(int position) {
        // Themes always occupy the leading positions of the list.
        return (position < getThemeCount());
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v7.widget.RecyclerView.Adapter#getItemCount()
     */
    public int getItemCount() {
        return getThemeCount() + getColorCount();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v7.widget.RecyclerView.Adapter#getItemViewType(int)
     */
    public int getItemViewType(int position) {

        return (isThemePosition(position)) ? THEME_VIEWTYPE : COLOR_VIEWTYPE;

    }

    /*
     * (non-Javadoc)
     *
     * @see com.adobe.creativesdk.color.internal.ui.SelectableViewHolder.
     * OnItemSelectedListener#onItemClicked(int)
     */
    @Override
    public void onItemClicked(int position) {
        // This passes isUserAction as true, so clicking the selected item again deselects it.
        setSelectedPosition(position, true);
    }

    /**
     * Switching mode clears the selection and rebinds every row, so each holder swaps between its
     * normal and selection-mode layouts.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        this.selectedPosition = -1;
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Returns number of theme items.
     */
    protected abstract int getThemeCount();

    /**
     * Returns number of color items.
     */
    protected abstract int getColorCount();

    /**
     * Should return color theme at {@code position} of the current list of
     * collection. If there is no such theme then returns null
     *
     * @param position
     *            index
     * @return AdobeColorTheme at {@code position}
     */
    protected abstract AdobeColorTheme getThemeAtPosition(int position);

    /**
     * Should return color at {@code position} of the current list of
     * collection. If there is no such color then returns null
     *
     * @param position
     *            index
     * @return AdobeColor at {@code position}
     */
    protected abstract AdobeColor getColorAtPosition(int position);

    /**
     *
     * Fills the theme view of {@code holder} with the theme provided by
     * {@link AbstractColorItemsListAdapter#getThemeAtPosition(int)}
     */
    private void addColorThemeView(ThemeViewHolder holder, int themePos) {
        AdobeColorTheme colorTheme = getThemeAtPosition(themePos);

        // A null theme leaves the views untouched, so a recycled holder keeps whatever it showed
        // last.
        if (colorTheme == null) {
            return;
        }

        // Colors fill colorViews in order. A theme is expected to have at most five colors, which
        // is the length of colorViews; the strips past its last color are hidden.
        Object[] colorObjects = colorTheme._colors.toArray();
        for (int i = 0; i < colorObjects.length; i++) {
            holder.colorViews[i].setVisibility(View.VISIBLE);
            holder.colorViews[i]
                    .setBackgroundColor(((AdobeColor) colorObjects[i])
                            .getColor());
        }
        for (int i = colorObjects.length; i < holder.colorViews.length; i++) {
            holder.colorViews[i].setVisibility(View.GONE);
        }
        holder.themeNameTextView.setText(colorTheme.getThemeName());
        // The author line is hidden when the theme has no author name.
        if (colorTheme.getAuthorName() != null) {
            holder.themeByTextView.setVisibility(View.VISIBLE);
            // The "by" string is joined directly to the author name, with nothing added between
            // them.
            holder.themeByTextView.setText(context.getString(R.string.by)
                    + (colorTheme.getAuthorName()));
        } else {
            holder.themeByTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the color view of {@code holder} with the color provided by
     * {@link AbstractColorItemsListAdapter#getColorAtPosition(int)}
     */
    private void addColorView(ColorViewHolder holder, int colorPos) {
        AdobeColor color = getColorAtPosition(colorPos);

        // A null color leaves the views untouched, so a recycled holder keeps its previous
        // content.
        if (color == null) {
            return;
        }

        // Both the normal and the selection-mode views are filled, so either layout can be shown
        // without new data.
        holder.colorView.setBackgroundColor(color.getColor());
        holder.selectionModeColorView.setBackgroundColor(color.getColor());
        holder.colorNameTextView.setText(color.getName());
        holder.selectionModecolorNameTextView.setText(color.getName());
    }

    /**
     * Handles a click on a color view outside selection mode: records the
     * color in the history and returns it as the result of the hosting
     * activity.
     */
    private void onColorViewClicked(View v) {
        // In selection mode a color click returns nothing. Selection is handled through the item
        // click instead.
        if (selectable) {
            return;
        }

        Intent resInt = new Intent();
        BundleWrapper<ColorComponentBundleKeys> colorBundle = new BundleWrapper<ColorComponentBundleKeys>();

        float[] hsv = new float[3];
        // The color is read back from the clicked view's background. It works because the views
        // are painted with setBackgroundColor, which gives them a ColorDrawable.
        Color.colorToHSV(((ColorDrawable) v.getBackground()).getColor(), hsv);

        colorBundle.setParcelable(ColorComponentBundleKeys.MODE,
                AdobeColorPickerMode.SINGLECOLOR);
        colorBundle.setFloatArray(ColorComponentBundleKeys.HSV, hsv);
        // History is updated before the result is set, even when context is not an Activity.
        ColorHistoryUtil.updateColorHistory(v.getContext(), hsv);
        ColorHistoryUtil.updatePreviousColor(v.getContext(), hsv);
        colorBundle
                .setParcelable(ColorComponentBundleKeys.ACTIONMODE, PickerActionMode.PICK);
        resInt.putExtras(colorBundle.getBundleCopy());
        // The result is delivered and the screen closed only when the adapter was built with an
        // Activity context.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.setResult(Activity.RESULT_OK, resInt);
            activity.finish();
        }
    }

    /**
     * The five color strips are created in code and moved between the normal container and the
     * selection-mode container as the mode changes.
     */
    private class ThemeViewHolder extends SelectableViewHolder {
        View root, selectionModeRoot;
        ViewGroup themeContainer, selectionModeThemeContainer;
        TextView themeNameTextView, themeByTextView;
        View[] colorViews = new View[5];
        ImageView check;
        View checkContainer;

        public ThemeViewHolder(View itemView,
                OnItemSelectedListener onItemSelectedListener) {
            super(itemView, onItemSelectedListener);
            root = itemView.findViewById(R.id.theme_view);
            selectionModeRoot = itemView
                    .findViewById(R.id.selection_mode_theme_view);
            themeContainer = (ViewGroup) root;
            selectionModeThemeContainer = (ViewGroup) itemView
                    .findViewById(R.id.small_theme_view);
            themeNameTextView = (TextView) itemView
                    .findViewById(R.id.theme_name_textview);
            themeByTextView = (TextView) itemView
                    .findViewById(R.id.theme_by_textview);
            checkContainer = itemView
                    .findViewById(R.id.theme_item_check_container);
            check = (ImageView) itemView
                    .findViewById(R.id.theme_item_tick);
            for (int i = 0; i < 5; i++) {
                // Each strip has width 0 and weight 1, so the five strips share the container
                // width equally.
                View colorView = new View(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                colorView.setLayoutParams(layoutParams);
                colorViews[i] = colorView;
            }
        }

        @Override
        protected void onSelectModeEnabled() {
            root.setVisibility(View.GONE);
            selectionModeRoot.setVisibility(View.VISIBLE);

            for (int i = 0; i < 5; i++) {
                // A View can have only one parent. It must be detached before addView, or addView
                // throws IllegalStateException.
                if (colorViews[i].getParent() != null)
                    ((ViewGroup) colorViews[i].getParent())
                            .removeView(colorViews[i]);
                selectionModeThemeContainer.addView(colorViews[i]);
                // In selection mode a strip click goes to the holder's onClick, which toggles
                // selection instead of returning a color.
                colorViews[i].setOnClickListener(this);
            }
        }

        @Override
        protected void onSelectModeDisabled() {
            selectionModeRoot.setVisibility(View.GONE);
            root.setVisibility(View.VISIBLE);
            for (int i = 0; i < 5; i++) {
                if (colorViews[i].getParent() != null)
                    ((ViewGroup) colorViews[i].getParent())
                            .removeView(colorViews[i]);
                themeContainer.addView(colorViews[i]);
                // Outside selection mode a strip click returns that strip's color as the result.
                colorViews[i].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onColorViewClicked(v);
                    }
                });
            }
        }

        @Override
        protected void onSelected() {
            check.setImageResource(R.drawable.creativesdkcolor_ic_check);
        }

        @Override
        protected void onUnselected() {
            check.setImageResource(R.drawable.creativesdkcolor_ic_check_inactive);
        }
    }

    private class ColorViewHolder extends SelectableViewHolder {
        View root, selectionModeRoot;
        View colorView, selectionModeColorView;
        TextView colorNameTextView, selectionModecolorNameTextView;
        ImageView check;
        View checkContainer;

        public ColorViewHolder(View itemView,
                OnItemSelectedListener onItemSelectedListener) {
            super(itemView, onItemSelectedListener);
            root = itemView.findViewById(R.id.color_view);
            selectionModeRoot = itemView
                    .findViewById(R.id.color_view_selection_mode);
            colorView = itemView.findViewById(R.id.actual_color_view);
            selectionModeColorView = itemView
                    .findViewById(R.id.actual_color_view_selection_mode);
            colorNameTextView = (TextView) itemView
                    .findViewById(R.id.name_textview);
            selectionModecolorNameTextView = (TextView) itemView
                    .findViewById(R.id.name_textview_selection_mode);
            checkContainer = itemView
                    .findViewById(R.id.color_item_check_container);
            check = (ImageView) itemView
                    .findViewById(R.id.color_item_tick);
            // Only the normal-layout color view returns a color. The selection-mode view is not
            // given this listener.
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onColorViewClicked(v);
                }
            });
        }

        @Override
        protected void onSelectModeEnabled() {
            root.setVisibility(View.GONE);
            selectionModeRoot.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onSelectModeDisabled() {
            selectionModeRoot.setVisibility(View.GONE);
            root.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onSelected() {
            check.setImageResource(R.drawable.creativesdkcolor_ic_check);
        }

        @Override
        protected void onUnselected() {
            check.setImageResource(R.drawable.creativesdkcolor_ic_check_inactive);
        }
    }
}
