package com.adobe.creativesdk.color.internal.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Abstract class which extends default ViewHolder of RecyclerView to add basic
 * functionalities demanded by this SDK. It can also be extended directly.
 * This class also provides hooks to implement 'selection' mechanism i.e. in
 * which the user can select and deselect items.
 * 
 */
public abstract class SelectableViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    /**
     * This is the adapter position from the last bind, and it is the value reported on click.
     */
    protected int _position;
    protected boolean _isSelected = false;
    protected boolean _isSelectable = false;
    private final OnItemSelectedListener _onItemSelectedListener;

    public interface OnItemSelectedListener {
        public void onItemClicked(int position);
    }

    public SelectableViewHolder(View itemView,
            OnItemSelectedListener onItemSelectedListener) {
        super(itemView);
        // A click anywhere on the item is forwarded to the listener with _position.
        itemView.setOnClickListener(this);
        _onItemSelectedListener = onItemSelectedListener;
    }

    private void setPosition(int position) {
        _position = position;
    }

    public void setSelectable(boolean selectable) {
        _isSelectable = selectable;
        // Any mode change clears the selected flag.
        _isSelected = false;
        if (_isSelectable) {
            onSelectModeEnabled();
        } else {
            onSelectModeDisabled();
        }
    }

    private void setSelected(boolean selected) {
        // Selection changes are ignored outside selection mode, so no check icon is updated there.
        if (_isSelectable) {
            _isSelected = selected;
            if (_isSelected) {
                onSelected();
            } else {
                onUnselected();
            }
        }
    }

    /**
     * The order matters. setSelectable resets _isSelected, so the selected flag must be applied
     * after it or it would be lost.
     */
    public void onBound(int position, boolean selectable, boolean selected) {
        setPosition(position);
        setSelectable(selectable);
        setSelected(selected);
    }

    @Override
    public void onClick(View v) {
        _onItemSelectedListener.onItemClicked(_position);
    }

    /**
     * Used to set the ui elements of the viewholder with enabled selection mode
     * ui flags
     */
    protected abstract void onSelectModeEnabled();

    /**
     * Used to set the ui elements of the view holder with disabled selection
     * mode ui flags
     */
    protected abstract void onSelectModeDisabled();

    /**
     * Used to set the ui elements of the viewholder with selected flags
     */
    protected abstract void onSelected();

    /**
     * Used to set the ui elements of the viewholder with unselected flags
     */
    protected abstract void onUnselected();
}
