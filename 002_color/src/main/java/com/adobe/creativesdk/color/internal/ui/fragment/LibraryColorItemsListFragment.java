/*
 * Shows the themes and single colors of the current color library in a list and offers an edit
 * mode in which one item can be selected and then edited or deleted. Menu choices start the color
 * editor, the rename screen or the delete confirmation screen for a result, and onActivityResult
 * applies each result through ColorLibraryManager. Listeners for library, network and login events
 * are added in onStart and removed in onStop, and library callbacks are posted to a Handler that
 * refreshes the adapter and swaps between the list and the empty view. themeInEdit and colorInEdit
 * hold the item being edited between launching the editor and receiving its result, and they are
 * kept in the saved instance state along with the edit mode and the selection. Adapter positions
 * list all themes first and then the colors, so a color's index is its position minus the theme
 * count.
 */
package com.adobe.creativesdk.color.internal.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.adobe.creativesdk.color.AdobeColorPickerMode;
import com.adobe.creativesdk.color.R;
import com.adobe.creativesdk.color.internal.controller.library.ColorLibraryManager;
import com.adobe.creativesdk.color.internal.controller.network.NetworkStatusNotificationCenter;
import com.adobe.creativesdk.color.internal.enums.ColorComponentBundleKeys;
import com.adobe.creativesdk.color.internal.enums.EditNameBundleKeys;
import com.adobe.creativesdk.color.internal.enums.PickerActionMode;
import com.adobe.creativesdk.color.internal.model.AdobeColor;
import com.adobe.creativesdk.color.internal.model.AdobeColorTheme;
import com.adobe.creativesdk.color.internal.model.AdobeColorThemeParcelable;
import com.adobe.creativesdk.color.internal.ui.AbstractColorItemsListAdapter;
import com.adobe.creativesdk.color.internal.ui.activity.ColorThemeEditActivity;
import com.adobe.creativesdk.color.internal.ui.activity.DeleteColorItemConfirmActivity;
import com.adobe.creativesdk.color.internal.ui.activity.EditNameActivity;
import com.adobe.creativesdk.color.internal.utils.BundleWrapper;
import com.adobe.creativesdk.color.internal.utils.ColorConversionUtil;
import com.adobe.creativesdk.foundation.internal.notification.AdobeInternalNotificationID;
import com.adobe.creativesdk.foundation.internal.notification.AdobeLocalNotificationCenter;
import com.adobe.creativesdk.foundation.internal.notification.AdobeNotification;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Library Fragment where color items of user libraries is shown.
 * It can be in edit mode, where color items can be edited and removed.
 */
public class LibraryColorItemsListFragment extends AbstractColorItemsListFragment
        implements NetworkStatusNotificationCenter.OnNetworkStatusChangeListener, ColorLibraryManager.LibraryUpdateListener, Observer {

    /**
     * Saved-state key for the adapter's selection; read back in onCreate with -1 as the default.
     */
    private final String SELECTED_POSITION = "selected_position";

    //Activity results.
    private static final int GET_REMOVE_CONFIRMATION = 100;
    /**
     * Request codes for the confirmation and rename screens. The editor is started with
     * AdobeColorPickerMode ordinals as request codes, so these values must not equal any of those
     * ordinals or onActivityResult would mix up the results.
     */
    private static final int RENAME_LIBRARY = 200;


    //Instance State Keys
    private static final String THEME_IN_EDIT="theme_in_edit";
    private static final String COLOR_IN_EDIT="color_in_edit";
    private static final String EDIT_MODE="edit_mode";

    private ColorLibraryManager libraryManager;
    private LibraryColorItemsListAdapter adapter;
    private View colorItemsList, emptyColorListView;
    private View noNetworkView, noNetworkBanner, loggedOutView;
    /**
     * editMode and networkAvailable decide which menu items onPrepareOptionsMenu shows.
     * networkAvailable starts true until wentOffline reports otherwise.
     */
    private boolean editMode = false, firstSyncDone = false, networkAvailable = true, loggedOut = false;
    /**
     * Created in onCreate and used to post adapter and view updates from the library and logout
     * callbacks.
     */
    private Handler handler;

    /**
     * Holding the current theme and color item that is being edited
     */
    AdobeColorTheme themeInEdit;
    /**
     * Set from the adapter just before the editor is launched in EDIT mode, read when the result
     * arrives, and cleared at the end of onActivityResult.
     */
    AdobeColor colorInEdit;
    /**
     * -1 means nothing is selected. The value is restored from the saved state and only handed to
     * the adapter when the fragment is rebuilt in edit mode.
     */
    int selectedPosition = -1;
    /**
     * Filled by a cast in onAttach, so the host activity must be an AppCompatActivity or attaching
     * fails with ClassCastException.
     */
    AppCompatActivity parentActivity;


    @Override
    protected AbstractColorItemsListAdapter createAdapter() {
        adapter = new LibraryColorItemsListAdapter(getActivity());
        // A fragment recreated while in edit mode keeps its selectable list and the selection
        // restored in onCreate.
        if (editMode) {
            adapter.setSelectable(true);
            adapter.setSelectedPosition(selectedPosition,false);
        }
        return adapter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fetched here so the manager is ready before onActivityCreated, onStart and the adapter
        // callbacks use it.
        libraryManager = ColorLibraryManager.getInstance(activity);
        parentActivity = (AppCompatActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        handler =new Handler();
        // Restores the edit session, so a pending editor result can still be applied to the same
        // theme or color after the fragment is recreated.
        if(savedInstanceState!=null){
            themeInEdit=savedInstanceState.getParcelable(THEME_IN_EDIT);
            colorInEdit=savedInstanceState.getParcelable(COLOR_IN_EDIT);
            editMode=savedInstanceState.getBoolean(EDIT_MODE);
            selectedPosition=savedInstanceState.getInt(SELECTED_POSITION, -1);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The action bar starts with the library name; setEditMode and resetEditMode change the
        // title later.
        parentActivity.getSupportActionBar().setTitle(libraryManager.getCurrentLibraryName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(THEME_IN_EDIT, themeInEdit);
        outState.putParcelable(COLOR_IN_EDIT, colorInEdit);
        outState.putBoolean(EDIT_MODE, editMode);
        // The selection is read from the adapter, not the field, because the user's taps change it
        // in the adapter.
        outState.putInt(SELECTED_POSITION,adapter.getSelectedPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These views are kept so that onStart, the library callbacks and deletion can switch
        // between the list, the empty view and the offline banner.
        colorItemsList = view.findViewById(R.id.color_items_list_container);
        emptyColorListView = view.findViewById(R.id.empty_color_list_view);
        noNetworkView = view.findViewById(R.id.color_items_list_no_network_view);
        noNetworkBanner = view.findViewById(R.id.color_items_list_no_network_banner);
        loggedOutView = view.findViewById(R.id.color_items_list_logged_out_view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each registration here has a matching removal in onStop, so callbacks only arrive while
        // the fragment is started.
        libraryManager.registerListenerForCurrentLibrary(this);
        NetworkStatusNotificationCenter.getInstance().registerListener(this);
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().addObserver(AdobeInternalNotificationID.AdobeAuthLoginExternalNotification, this);
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().addObserver(AdobeInternalNotificationID.AdobeAuthLoginNotification, this);
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().addObserver(AdobeInternalNotificationID.AdobeAuthLogoutNotification, this);
        // An empty library shows the empty view in place of the list; the library callbacks repeat
        // this check after each refresh.
        if (adapter.getItemCount() == 0) {
            colorItemsList.setVisibility(View.GONE);
            emptyColorListView.setVisibility(View.VISIBLE);
        } else {
            colorItemsList.setVisibility(View.VISIBLE);
            emptyColorListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        libraryManager.unregisterListenerForCurrentLibrary(this);
        NetworkStatusNotificationCenter.getInstance().unregisterListener(this);
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().removeObserver(AdobeInternalNotificationID.AdobeAuthLoginExternalNotification, this);
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().removeObserver(AdobeInternalNotificationID.AdobeAuthLoginNotification, this);
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().removeObserver(AdobeInternalNotificationID.AdobeAuthLogoutNotification, this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        //Show all menu items only when network is available and not in edit mode.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(networkAvailable && !editMode);
        }
        MenuItem item;
        //Show edit and delete items only if there is network and we are in editMode.
        item = menu.findItem(R.id.edit_color_button);
        item.setVisible(networkAvailable && editMode);
        item = menu.findItem(R.id.delete_color_button);
        item.setVisible(networkAvailable && editMode);
        //Show the edit color item only if there is network and there are items to edit.
        item = menu.findItem(R.id.edit_color);
        item.setVisible(networkAvailable && !editMode && adapter.getItemCount() != 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_color_items_list, menu);
        // SRC_IN tints the overflow icon black while keeping its own alpha shape, and the tinted
        // drawable is set on the mainMenu item.
        Drawable overFlowIcon = getResources().getDrawable(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
        overFlowIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN));
        menu.findItem(R.id.mainMenu).setIcon(overFlowIcon);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;
        // The editor intent and extras are built for every choice, but only the add and edit
        // branches use them.
        BundleWrapper<ColorComponentBundleKeys> extras = new BundleWrapper<ColorComponentBundleKeys>();
        intent = new Intent(getActivity(), ColorThemeEditActivity.class);
        if (id == R.id.add_color) {
            extras.setParcelable(ColorComponentBundleKeys.MODE, AdobeColorPickerMode.SINGLECOLOR);
            extras.setParcelable(ColorComponentBundleKeys.ACTIONMODE, PickerActionMode.ADD);
            extras.setFloatArray(ColorComponentBundleKeys.HSV,ColorConversionUtil.getRandomHSV());
            // Math.random() is below 1, so the cast gives a whole number from 0 to 9998; for
            // example 0.5 * 9999 = 4999.5 becomes "Color 4999".
            extras.setString(ColorComponentBundleKeys.COLOR_ITEM_NAME, "Color "+((int) (Math.random() * 9999)));
            extras.setString(ColorComponentBundleKeys.ACTIONBAR_TITLE,getString(R.string.add_color));
            intent.putExtras(extras.getBundleCopy());
            // The mode's ordinal serves as the request code, so onActivityResult can tell a
            // single-color result from a theme result.
            startActivityForResult(intent, AdobeColorPickerMode.SINGLECOLOR.ordinal());
            return true;
        }
        if (id == R.id.add_theme) {
            extras.setParcelable(ColorComponentBundleKeys.MODE, AdobeColorPickerMode.THEME);
            extras.setParcelable(ColorComponentBundleKeys.ACTIONMODE, PickerActionMode.ADD);
            extras.setParcelable(ColorComponentBundleKeys.THEME_PARCEL,AdobeColorThemeParcelable.getRandomTheme());
            extras.setString(ColorComponentBundleKeys.COLOR_ITEM_NAME, "Theme "+((int) (Math.random() * 9999)));
            extras.setString(ColorComponentBundleKeys.ACTIONBAR_TITLE, getString(R.string.add_theme));
            intent.putExtras(extras.getBundleCopy());
            startActivityForResult(intent, AdobeColorPickerMode.THEME.ordinal());
            return true;
        }
        if (id == R.id.rename_library) {
            // The rename result comes back with RENAME_LIBRARY as its request code, and the new
            // name is read from EditNameBundleKeys.NAME.
            EditNameActivity.launch(this, RENAME_LIBRARY, getString(R.string.rename_library), null, getString(R.string.new_name), getString(R.string.rename), getString(R.string.cancel));
            return true;
        }
        if (id == R.id.edit_color) {
            setEditMode();
            return true;
        }
        if (id == R.id.delete_color_button) {
            //Confirm operation before deleting
            if (adapter.getSelectedPosition() != -1) {
                showRemoveConfirmPopup();
            }
            return true;
        }
        if (id == R.id.edit_color_button) {
            if (adapter.getSelectedPosition() != -1) {
                extras.setParcelable(ColorComponentBundleKeys.ACTIONMODE, PickerActionMode.EDIT);
                // Themes take the first positions, so the position is used as is for a theme and
                // reduced by the theme count for a color. With 2 themes, position 3 is color index
                // 1.
                if (adapter.isThemePosition(adapter.getSelectedPosition())) {
                    themeInEdit = adapter.getThemeAtPosition(adapter.getSelectedPosition());
                    extras.setParcelable(ColorComponentBundleKeys.MODE, AdobeColorPickerMode.THEME);
                    // The theme is kept in themeInEdit so that the result can update the same
                    // object in place.
                    extras.setParcelable(ColorComponentBundleKeys.THEME_PARCEL, themeInEdit.getParcelableTheme());
                    extras.setString(ColorComponentBundleKeys.COLOR_ITEM_NAME,themeInEdit.getThemeName());
                    extras.setString(ColorComponentBundleKeys.ACTIONBAR_TITLE,getString(R.string.edit_theme));
                    intent.putExtras(extras.getBundleCopy());
                    startActivityForResult(intent, AdobeColorPickerMode.THEME.ordinal());
                } else {
                    colorInEdit = adapter.getColorAtPosition(adapter.getSelectedPosition() - adapter.getThemeCount());
                    extras.setParcelable(ColorComponentBundleKeys.MODE,AdobeColorPickerMode.SINGLECOLOR);
                    extras.setFloatArray(ColorComponentBundleKeys.HSV,colorInEdit.getHSV());
                    extras.setString(ColorComponentBundleKeys.COLOR_ITEM_NAME,colorInEdit.getName());
                    extras.setString(ColorComponentBundleKeys.ACTIONBAR_TITLE,getString(R.string.edit_color));
                    intent.putExtras(extras.getBundleCopy());
                    startActivityForResult(intent, AdobeColorPickerMode.SINGLECOLOR.ordinal());
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Result from colorTheme edit activity
        if (requestCode == AdobeColorPickerMode.SINGLECOLOR.ordinal() || requestCode == AdobeColorPickerMode.THEME.ordinal()) {
            if(resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the editor is expected to return its extras; a null data intent
                // would throw here.
                BundleWrapper<ColorComponentBundleKeys> extras = new BundleWrapper(data.getExtras());
                String colorItemName = extras.getString(ColorComponentBundleKeys.COLOR_ITEM_NAME);
                PickerActionMode actionMode = (PickerActionMode) extras.getParcelable(ColorComponentBundleKeys.ACTIONMODE);
                if (requestCode == AdobeColorPickerMode.SINGLECOLOR.ordinal()) {
                    float[] hsv = extras.getFloatArray(ColorComponentBundleKeys.HSV);
                    if (actionMode == PickerActionMode.ADD) {
                        //Add single color
                        libraryManager.addColorToCurrentLibrary(Color.HSVToColor(hsv), colorItemName);
                    } if (actionMode == PickerActionMode.EDIT) {
                        // colorInEdit must be non-null here: it is set when the edit is launched
                        // or restored in onCreate after recreation.
                        colorInEdit.setHSV(hsv[0], hsv[1], hsv[2]);
                        colorInEdit.setName(colorItemName);
                        libraryManager.updateColor(colorInEdit);
                        // After a color edit the selection moves to position getThemeCount(), the
                        // first color position; with 2 themes that is position 2.
                        adapter.setSelectedPosition(adapter.getThemeCount(), false);
                    }
                }
                if (requestCode == AdobeColorPickerMode.THEME.ordinal()) {
                    // Add or edit colorTheme
                    AdobeColorThemeParcelable theme = (AdobeColorThemeParcelable) extras.getParcelable(ColorComponentBundleKeys.THEME_PARCEL);
                    if (actionMode == PickerActionMode.ADD) {
                        libraryManager.addThemeToCurrentLibrary(theme.getColors(), colorItemName);

                    } if (actionMode == PickerActionMode.EDIT) {
                        // The edited theme object is updated in place and then handed to the
                        // manager, so list entries that share it change as well.
                        themeInEdit.updateFromParcelableTheme(theme);
                        themeInEdit.setThemeName(colorItemName);
                        libraryManager.updateTheme(themeInEdit);
                    }
                    // After a theme is added or edited, the selection moves to position 0, the
                    // first theme.
                    adapter.setSelectedPosition(0, false);
                }
            }
        }
        //The colorTheme library rename activity results
        if (requestCode == RENAME_LIBRARY && resultCode == Activity.RESULT_OK) {
            BundleWrapper<EditNameBundleKeys> extras = new BundleWrapper(data.getExtras());
            // The library is renamed first, so the title set next reads the new name from the
            // manager.
            libraryManager.renameCurrentLibrary(extras.getString(EditNameBundleKeys.NAME));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(libraryManager.getCurrentLibraryName());
        }
        if (requestCode == GET_REMOVE_CONFIRMATION && resultCode == Activity.RESULT_OK) {
            // Deletion uses the adapter's current selection, which must still point at the item
            // the user confirmed; positions are mapped the same way as in the edit branch.
            if (adapter.isThemePosition(adapter.getSelectedPosition())) {
                libraryManager.deleteThemeFromCurrentLibrary(adapter.getThemeAtPosition(adapter.getSelectedPosition()));
            } else {
                libraryManager.deleteColorFromCurrentLibrary(adapter.getColorAtPosition(adapter.getSelectedPosition() - adapter.getThemeCount()));
            }
            adapter.setSelectable(true);
            // If the last item was deleted, edit mode ends and the empty view replaces the list;
            // otherwise the list stays selectable so the user can go on editing.
            if (adapter.getItemCount() == 0) {
                resetEditMode();
                emptyColorListView.setVisibility(View.VISIBLE);
                colorItemsList.setVisibility(View.GONE);
            }
        }
        // Runs for every request code and result, so a cancelled or unrelated result never leaves
        // an old item in place for the next edit.
        themeInEdit = null;
        colorInEdit = null;
    }

    private void setEditMode() {
        editMode = true;
        // Invalidating the menu makes onPrepareOptionsMenu run again, which shows the edit and
        // delete buttons in place of the normal items.
        getActivity().invalidateOptionsMenu();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.edit_color);
        adapter.setSelectable(true);
    }

    private void resetEditMode() {
        editMode = false;
        // The menu is invalidated after editMode is cleared, so onPrepareOptionsMenu brings back
        // the normal items and the library name returns as the title.
        getActivity().invalidateOptionsMenu();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(libraryManager.getCurrentLibraryName());
        adapter.setSelectable(false);
    }

    //NetworkStatusNotificationCenter.OnNetworkStatusChangeListener onNetwork methods;
    @Override
    public void wentOnline() {
        networkAvailable = true;
        // Only the menu and the banner are refreshed; an edit mode that ended when the network
        // dropped stays off.
        getActivity().invalidateOptionsMenu();
        noNetworkBanner.setVisibility(View.GONE);
    }

    @Override
    public void wentOffline() {
        // networkAvailable is cleared before resetEditMode invalidates the menu, so the rebuilt
        // menu hides every item while offline.
        networkAvailable = false;
        resetEditMode();
        noNetworkBanner.setVisibility(View.VISIBLE);
    }

    private void showRemoveConfirmPopup() {
        // The user's answer arrives in onActivityResult under GET_REMOVE_CONFIRMATION.
        startActivityForResult(new Intent(getActivity(), DeleteColorItemConfirmActivity.class), GET_REMOVE_CONFIRMATION);
    }

    @Override
    public void firstSyncDone() {
        firstSyncDone = true;
        // Posting to the handler created in onCreate runs the adapter refresh on the main thread,
        // whatever thread delivers the sync callback. The list or the empty view is shown as in
        // onStart.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                colorItemsList.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
                emptyColorListView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void libraryUpdated() {
        // Posted for the same reason as firstSyncDone: the adapter and views are only touched on
        // the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                colorItemsList.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
                emptyColorListView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Every count and item lookup goes to libraryManager on each call, so the list always reflects
     * the manager's current lists with themes ahead of colors.
     */
    public class LibraryColorItemsListAdapter extends AbstractColorItemsListAdapter {
        public LibraryColorItemsListAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getThemeCount() {
            // Sets the boundary between theme and color positions used by the fragment's position
            // arithmetic.
            return libraryManager.getThemeCountInArray();
        }

        @Override
        protected int getColorCount() {
            return libraryManager.getColorCountInArray();
        }

        @Override
        protected AdobeColorTheme getThemeAtPosition(int position) {
            List<AdobeColorTheme> colorThemes = libraryManager.getCurrentLibraryThemes();
            // A null or empty list gives null. Otherwise List.get throws IndexOutOfBoundsException
            // for a position outside the list.
            if (colorThemes != null && colorThemes.size() > 0) {
                return colorThemes.get(position);
            }
            return null;
        }

        @Override
        protected AdobeColor getColorAtPosition(int position) {
            List<AdobeColor> colors = libraryManager.getCurrentLibraryColors();
            // Takes a color index, not an adapter position; callers subtract the theme count
            // first.
            if (colors != null && colors.size() > 0) {
                return colors.get(position);
            }
            return null;
        }
    }

    @Override
    public void onLogout() {
        // Set on the handler's thread, because update posts logout handling there.
        loggedOut = true;
    }

    public void onLogin() {
        loggedOut = false;
    }

    /**
     * Listener for login and logout notifications.
     */
    @Override
    public void update(Observable o, Object arg) {
        // Login notifications are handled on the thread that delivers them, while logout handling
        // is posted to the handler.
        if(arg instanceof AdobeNotification) {
            AdobeNotification adobeNotification = (AdobeNotification) arg;
            if(adobeNotification.getId() == AdobeInternalNotificationID.AdobeAuthLoginExternalNotification ||
                    (adobeNotification.getId() == AdobeInternalNotificationID.AdobeAuthLoginNotification)) {
                onLogin();
            }
            if(adobeNotification.getId() == AdobeInternalNotificationID.AdobeAuthLogoutNotification) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLogout();
                    }
                });
            }
        }
    }
    /**
     * Returns true when the back press was used to leave edit mode, and false when the fragment
     * leaves it to the caller.
     */
    public boolean onBackPressed() {
        if (editMode){
            resetEditMode();
            return true;
        }
        return false;
    }
}
