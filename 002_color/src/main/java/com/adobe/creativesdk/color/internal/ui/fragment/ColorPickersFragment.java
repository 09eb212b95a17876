/*
 * Hosts one color-picking screen that edits either a single HSV color or a whole theme, and
 * returns the result to its activity. Creation arguments or saved state set the mode, action mode
 * and enabled picker types in onCreate. onViewCreated puts one picker child fragment (wheel, RGB,
 * hex or history) into the picker container, plus a color-blocks child in theme mode. onStart gets
 * the shared ColorPickerController, loads the color or theme into it and listens for its changes.
 * onStop writes the controller's state back into fields and shuts it down, so the next onStart
 * reloads from them. editDone packs the controller's result into an intent and finishes the
 * activity.
 */
package com.adobe.creativesdk.color.internal.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.adobe.creativesdk.color.AdobeColorPickerMode;
import com.adobe.creativesdk.color.AdobeColorPickerType;
import com.adobe.creativesdk.color.R;
import com.adobe.creativesdk.color.internal.controller.ColorPickerController;
import com.adobe.creativesdk.color.internal.controller.ColorPickerController.ColorUpdateListener;
import com.adobe.creativesdk.color.internal.controller.ColorPickerController.UpdateSource;
import com.adobe.creativesdk.color.internal.enums.ColorComponentBundleKeys;
import com.adobe.creativesdk.color.internal.enums.EditNameBundleKeys;
import com.adobe.creativesdk.color.internal.enums.PickerActionMode;
import com.adobe.creativesdk.color.internal.history.ColorHistoryUtil;
import com.adobe.creativesdk.color.internal.model.AdobeColorThemeParcelable;
import com.adobe.creativesdk.color.internal.ui.PageSelectedListener;
import com.adobe.creativesdk.color.internal.ui.activity.EditNameActivity;
import com.adobe.creativesdk.color.internal.utils.BundleWrapper;

import java.util.EnumSet;

/**
 * Fragment for color picker(s).
 * 
 */
public class ColorPickersFragment extends Fragment implements ColorUpdateListener, PageSelectedListener {

    /**
     * Request code for EditNameActivity; onActivityResult only reacts to results carrying this
     * code.
     */
    private final static int EDIT_NAME = 100;

    /**
     * Name of the private SharedPreferences file that keeps the last chosen picker type across
     * launches.
     */
    private static final String SHARED_PREF_KEY = "ColorPickersFragment";

    /**
     * Key under which the last picker type is stored, as the enum's ordinal.
     */
    private static final String LAST_PICKER_TYPE = "lastPickerType";

    /**
     * Theme being edited; used only in THEME mode, and refreshed from the controller in onStop.
     */
    private AdobeColorThemeParcelable theme;

    /**
     * Color being edited as an HSV triple; used only in SINGLECOLOR mode, and refreshed from the
     * controller in onStop.
     */
    private float[] hsv;

    /**
     * Stays null when the action mode is PICK, because onCreate only reads the name for other
     * action modes.
     */
    private String colorItemName;

    private boolean allColorsOptionEnabled = false;

    /**
     * Picker types the caller enabled; onCreate widens this to every type when it is null or
     * empty, or when the mode is THEME.
     */
    private EnumSet<AdobeColorPickerType> adobeColorPickerTypes;

    /**
     * True when the user chose the all-colors option over picking one color; it only has an effect
     * while allColorsOptionEnabled is true.
     */
    private boolean allColorsOptionSelected = false;

    private AdobeColorPickerMode mode;

    private PickerActionMode actionMode;

    /**
     * Picker type currently shown; its enum name doubles as the child fragment tag.
     */
    private AdobeColorPickerType adobeColorPickerType;

    private View m_colorBlocksContainer;

    private View m_twoColorBar;

    private View m_previousColorView;

    private View m_currentColorView;

    private View m_editNameContainer;

    private TextView m_editNameTextView;

    private View m_allColorsOptionsContainer;

    private View m_allColorsOption;

    private View m_selectAColorOption;

    private View m_allColorsTick;

    private View m_selectAColorTick;

    private FragmentManager fragmentManager;

    private ColorPickerController colorPickerController;

    /**
     * Builds a THEME-mode fragment; the MODE argument is always THEME here, whatever the caller
     * intends.
     */
    public static ColorPickersFragment newInstanceForTheme(AdobeColorThemeParcelable theme,
            PickerActionMode actionMode, String colorItemName, boolean allColorsOptionEnabled,
            boolean allColorsOptionSelected, EnumSet<AdobeColorPickerType> adobeColorPickerTypes) {

        final ColorPickersFragment fragment = new ColorPickersFragment();

        final BundleWrapper<ColorComponentBundleKeys> args = new BundleWrapper<ColorComponentBundleKeys>();
        args.setParcelable(ColorComponentBundleKeys.THEME_PARCEL, theme);
        args.setParcelable(ColorComponentBundleKeys.MODE, AdobeColorPickerMode.THEME);
        args.setParcelable(ColorComponentBundleKeys.ACTIONMODE, actionMode);
        args.setString(ColorComponentBundleKeys.COLOR_ITEM_NAME, colorItemName);
        args.setBoolean(ColorComponentBundleKeys.ALL_COLORS_OPTION_ENABLED, allColorsOptionEnabled);
        args.setBoolean(ColorComponentBundleKeys.ALL_COLORS_OPTION_SELECTED, allColorsOptionSelected);
        args.setSerializable(ColorComponentBundleKeys.ENABLED_PICKER_TYPES, adobeColorPickerTypes);
        fragment.setArguments(args.getBundleCopy());
        return fragment;
    }

    /**
     * Builds a SINGLECOLOR-mode fragment from an HSV triple; THEME_PARCEL is not set on this path.
     */
    public static ColorPickersFragment newInstanceForColor(float[] hsv, PickerActionMode actionMode,
            String colorItemName, boolean allColorsOptionEnabled, boolean allColorsOptionSelected,
            EnumSet<AdobeColorPickerType> adobeColorPickerTypes) {
        final ColorPickersFragment fragment = new ColorPickersFragment();

        final BundleWrapper<ColorComponentBundleKeys> args = new BundleWrapper<ColorComponentBundleKeys>();
        args.setFloatArray(ColorComponentBundleKeys.HSV, hsv);
        args.setParcelable(ColorComponentBundleKeys.MODE, AdobeColorPickerMode.SINGLECOLOR);
        args.setParcelable(ColorComponentBundleKeys.ACTIONMODE, actionMode);
        args.setString(ColorComponentBundleKeys.COLOR_ITEM_NAME, colorItemName);
        args.setBoolean(ColorComponentBundleKeys.ALL_COLORS_OPTION_ENABLED, allColorsOptionEnabled);
        args.setBoolean(ColorComponentBundleKeys.ALL_COLORS_OPTION_SELECTED, allColorsOptionSelected);
        args.setSerializable(ColorComponentBundleKeys.ENABLED_PICKER_TYPES, adobeColorPickerTypes);
        fragment.setArguments(args.getBundleCopy());
        return fragment;
    }

    /**
     * Dispatches on the MODE extra: only THEME goes to the theme factory, and any other value,
     * null included, takes the single-color path.
     */
    public static ColorPickersFragment newInstance(BundleWrapper<ColorComponentBundleKeys> extras) {
        return extras.getParcelable(ColorComponentBundleKeys.MODE) == AdobeColorPickerMode.THEME
                ? ColorPickersFragment.newInstanceForTheme((AdobeColorThemeParcelable) extras
                        .getParcelable(ColorComponentBundleKeys.THEME_PARCEL),
                        (PickerActionMode) extras.getParcelable(ColorComponentBundleKeys.ACTIONMODE),
                        extras.getString(ColorComponentBundleKeys.COLOR_ITEM_NAME),
                        extras.getBoolean(ColorComponentBundleKeys.ALL_COLORS_OPTION_ENABLED),
                        extras.getBoolean(ColorComponentBundleKeys.ALL_COLORS_OPTION_SELECTED),
                        (EnumSet<AdobeColorPickerType>) extras
                                .getSerializable(ColorComponentBundleKeys.ENABLED_PICKER_TYPES))
                : ColorPickersFragment.newInstanceForColor(
                        extras.getFloatArray(ColorComponentBundleKeys.HSV),
                        (PickerActionMode) extras.getParcelable(ColorComponentBundleKeys.ACTIONMODE),
                        extras.getString(ColorComponentBundleKeys.COLOR_ITEM_NAME),
                        extras.getBoolean(ColorComponentBundleKeys.ALL_COLORS_OPTION_ENABLED),
                        extras.getBoolean(ColorComponentBundleKeys.ALL_COLORS_OPTION_SELECTED),
                        (EnumSet<AdobeColorPickerType>) extras
                                .getSerializable(ColorComponentBundleKeys.ENABLED_PICKER_TYPES));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Saved state wins over the creation arguments, so after recreation the values edited by
        // the user are restored rather than the initial ones.
        if ((savedInstanceState != null) || (getArguments() != null)) {

            final BundleWrapper<ColorComponentBundleKeys> extras = new BundleWrapper<ColorComponentBundleKeys>(
                    savedInstanceState != null ? savedInstanceState : getArguments());

            mode = (AdobeColorPickerMode) extras.getParcelable(ColorComponentBundleKeys.MODE);
            actionMode = (PickerActionMode) extras.getParcelable(ColorComponentBundleKeys.ACTIONMODE);

            if (mode == AdobeColorPickerMode.THEME) {
                theme = (AdobeColorThemeParcelable) extras.getParcelable(ColorComponentBundleKeys.THEME_PARCEL);
            } else {
                hsv = extras.getFloatArray(ColorComponentBundleKeys.HSV);
            }

            // Called after mode and actionMode are set, because getLastPickerType reads both of
            // them.
            adobeColorPickerType = getLastPickerType();

            // In PICK mode the name is never read, so colorItemName stays null and onStart leaves
            // the name view unchanged.
            if (actionMode != PickerActionMode.PICK)
                colorItemName = extras.getString(ColorComponentBundleKeys.COLOR_ITEM_NAME);

            allColorsOptionEnabled = extras.getBoolean(ColorComponentBundleKeys.ALL_COLORS_OPTION_ENABLED);
            allColorsOptionSelected = extras.getBoolean(ColorComponentBundleKeys.ALL_COLORS_OPTION_SELECTED);
            adobeColorPickerTypes = (EnumSet<AdobeColorPickerType>) extras
                    .getSerializable(ColorComponentBundleKeys.ENABLED_PICKER_TYPES);

            //in case nothing is passed for adobeColorPickerTypes we enable all of them i.e. default behaviour
            //also if mode is THEME then all types are enabled
            if (adobeColorPickerTypes == null
                    || adobeColorPickerTypes.equals(EnumSet.noneOf(AdobeColorPickerType.class))
                    || mode == AdobeColorPickerMode.THEME)
                adobeColorPickerTypes = EnumSet.allOf(AdobeColorPickerType.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.creativesdkcolor_fragment_color_pickers, container, false);

        return baseView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All views are looked up once here; later methods such as onChangePicker and
        // refreshAllColorsOptions assume these fields are non-null.
        m_colorBlocksContainer = view.findViewById(R.id.colorBlocksFragmentContainer);
        m_twoColorBar = view.findViewById(R.id.two_colors_bar);
        m_previousColorView = view.findViewById(R.id.previous_color_view);
        m_currentColorView = view.findViewById(R.id.current_color_view);
        m_editNameContainer = view.findViewById(R.id.edit_name);
        m_editNameTextView = (TextView) view.findViewById(R.id.edit_name_textview);
        m_allColorsOptionsContainer = view.findViewById(R.id.all_colors_options_container);
        m_allColorsOption = view.findViewById(R.id.all_colors_option);
        m_selectAColorOption = view.findViewById(R.id.select_a_color_option);
        m_allColorsTick = view.findViewById(R.id.all_colors_tick);
        m_selectAColorTick = view.findViewById(R.id.select_a_color_tick);

        // Picker and color-block fragments are children of this fragment, so they are managed with
        // the child manager.
        fragmentManager = getChildFragmentManager();

        // model setup
        loadActualPickerFragment();
        // Must follow loadActualPickerFragment, since it sets the menu and bar visibility for the
        // picker type just shown.
        onChangePicker();

        setupColorBlocks();
        refreshAllColorsOptions();

        m_previousColorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While all colors is the active choice, tapping a color bar switches back to
                // single-color selection instead of finishing.
                if (allColorsOptionEnabled && allColorsOptionSelected) {
                    switchToSelectAColorOption();
                } else {
                    // Applies the stored previous color, then finishes at once with it as the
                    // result.
                    colorPickerController.setActiveColor(ColorHistoryUtil.getPreviousColor(getActivity()), null);
                    editDone();
                }

            }
        });

        m_currentColorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allColorsOptionEnabled && allColorsOptionSelected) {
                    switchToSelectAColorOption();
                } else {
                    editDone();
                }
            }
        });

        m_editNameContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back in onActivityResult under EDIT_NAME.
                EditNameActivity.launch(ColorPickersFragment.this, EDIT_NAME, getString(R.string.edit_name), null,
                        getString(R.string.new_name), getString(R.string.edit), getString(R.string.cancel));
            }
        });

        m_allColorsOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToAllColorsOption();
            }
        });

        m_selectAColorOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToSelectAColorOption();
            }
        });
    }

    @Override
    public void onStart() {
        // The controller is only valid between onStart and onStop; callbacks and
        // onSaveInstanceState rely on this field being assigned.
        super.onStart();

        // harmony engine setup
        startHarmonyEngine();
        // Must follow startHarmonyEngine, because loadTheme and loadColor call the controller
        // field it sets.
        setupInitialColor();

        m_previousColorView.setBackgroundColor(Color.HSVToColor(ColorHistoryUtil.getPreviousColor(getActivity())));

        if (colorItemName != null)
            m_editNameTextView.setText(colorItemName);

        // Registered last, so onThemeChange is only wired up once the initial color or theme has
        // been loaded.
        colorPickerController.registerListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        colorPickerController.unregisterListener(this);
        // Snapshots the edited name and the controller's color or theme into fields before
        // shutDown, so the next onStart reloads them.
        colorItemName = m_editNameTextView.getText().toString();

        if (mode == AdobeColorPickerMode.SINGLECOLOR)
            hsv = colorPickerController.getActiveColor();
        else
            theme = colorPickerController.getCurrentTheme();

        colorPickerController.shutDown();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.wheel);
        // Picker-switch items appear only in SINGLECOLOR mode, for an enabled type, and only when
        // two or more types are enabled. For example, an enabled set holding only WHEEL hides
        // every switch item.
        item.setVisible(mode == AdobeColorPickerMode.SINGLECOLOR
                && adobeColorPickerTypes.contains(AdobeColorPickerType.WHEEL) && adobeColorPickerTypes.size() > 1);

        item = menu.findItem(R.id.rgb);
        item.setVisible(mode == AdobeColorPickerMode.SINGLECOLOR && adobeColorPickerTypes.contains(AdobeColorPickerType.RGB)
                && adobeColorPickerTypes.size() > 1);

        item = menu.findItem(R.id.hex);
        // The hex item also needs the PICK action mode.
        item.setVisible(mode == AdobeColorPickerMode.SINGLECOLOR && adobeColorPickerTypes.contains(AdobeColorPickerType.HEX)
                && adobeColorPickerTypes.size() > 1 && actionMode == PickerActionMode.PICK);

        item = menu.findItem(R.id.history);
        item.setVisible(mode == AdobeColorPickerMode.SINGLECOLOR
                && adobeColorPickerTypes.contains(AdobeColorPickerType.HISTORY) && adobeColorPickerTypes.size() > 1);

        item = menu.findItem(R.id.picker_ok);
        // The confirm item is hidden on the history picker; there a choice is committed some other
        // way.
        item.setVisible(adobeColorPickerType != AdobeColorPickerType.HISTORY);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_color_pickers, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each picker item goes to changePicker, which does nothing if that picker is already
        // shown.
        int i = item.getItemId();
        if (i == R.id.wheel) {
            changePicker(AdobeColorPickerType.WHEEL);
            return true;

        } else if (i == R.id.rgb) {
            changePicker(AdobeColorPickerType.RGB);
            return true;

        } else if (i == R.id.hex) {
            changePicker(AdobeColorPickerType.HEX);
            return true;

        } else if (i == R.id.history) {
            changePicker(AdobeColorPickerType.HISTORY);
            return true;

        } else if (i == R.id.picker_ok) {
            editDone();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        final BundleWrapper<ColorComponentBundleKeys> extras = new BundleWrapper<ColorComponentBundleKeys>(outState);
        extras.setParcelable(ColorComponentBundleKeys.MODE, mode);
        extras.setParcelable(ColorComponentBundleKeys.ACTIONMODE, actionMode);
        // onCreate does not read this key; the picker type is worked out again from
        // getLastPickerType.
        extras.setParcelable(ColorComponentBundleKeys.PICKERTYPE, adobeColorPickerType);

        // onSaveInstanceState reads from colorPickerController, so it relies on onStart having
        // assigned it.
        if (mode == AdobeColorPickerMode.THEME) {
            extras.setParcelable(ColorComponentBundleKeys.THEME_PARCEL, colorPickerController.getCurrentTheme());
        } else {
            extras.setFloatArray(ColorComponentBundleKeys.HSV, colorPickerController.getActiveColor());
        }
        // The name is saved only for non-PICK modes, matching how onCreate reads it back.
        if (actionMode != PickerActionMode.PICK)
            extras.setString(ColorComponentBundleKeys.COLOR_ITEM_NAME, m_editNameTextView.getText().toString());

        extras.setBoolean(ColorComponentBundleKeys.ALL_COLORS_OPTION_ENABLED, allColorsOptionEnabled);
        extras.setBoolean(ColorComponentBundleKeys.ALL_COLORS_OPTION_SELECTED, allColorsOptionSelected);
        extras.setSerializable(ColorComponentBundleKeys.ENABLED_PICKER_TYPES, adobeColorPickerTypes);

        super.onSaveInstanceState(outState);
    }

    private void savePickerTypeInSharedPref() {
        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences(SHARED_PREF_KEY,
                Context.MODE_PRIVATE);
        // Stores the ordinal, so reordering AdobeColorPickerType constants would change which
        // picker a stored value restores. commit writes synchronously.
        sharedPreferences.edit().putInt(LAST_PICKER_TYPE, adobeColorPickerType.ordinal())
                .commit();
    }

    /**
     * Returns WHEEL unless the action mode is PICK and the mode is SINGLECOLOR; only that
     * combination remembers its last picker. An ordinal matching no known branch also falls back
     * to WHEEL.
     */
    private AdobeColorPickerType getLastPickerType() {

        AdobeColorPickerType pickerType = AdobeColorPickerType.WHEEL;
        if (actionMode == PickerActionMode.PICK && mode == AdobeColorPickerMode.SINGLECOLOR) {
            final SharedPreferences sharedPreferences = getActivity().getSharedPreferences(SHARED_PREF_KEY,
                    Context.MODE_PRIVATE);
            int ordinal = sharedPreferences.getInt(LAST_PICKER_TYPE, AdobeColorPickerType.WHEEL.ordinal());
            // For example, a stored RGB ordinal yields RGB, while a missing key reads as WHEEL's
            // ordinal and keeps the default.
            if (ordinal == AdobeColorPickerType.HEX.ordinal())
                pickerType = AdobeColorPickerType.HEX;
            else if (ordinal == AdobeColorPickerType.RGB.ordinal())
                pickerType = AdobeColorPickerType.RGB;
            else if (ordinal == AdobeColorPickerType.HISTORY.ordinal())
                pickerType = AdobeColorPickerType.HISTORY;
        }
        return pickerType;
    }

    private void startHarmonyEngine() {
        // Fetched again on every onStart because onStop calls shutDown on the previous instance.
        colorPickerController = ColorPickerController.getInstance();
    }

    private void setupInitialColor() {
        // Any mode other than THEME is treated as a single color, reading hsv.
        if (mode == AdobeColorPickerMode.THEME)
            loadTheme();
        else
            loadColor();
    }

    private void changePicker(AdobeColorPickerType adobeColorPickerType) {
        // Switching to the picker already shown is a no-op, so it neither writes preferences nor
        // rebuilds the child fragment.
        if (this.adobeColorPickerType != adobeColorPickerType) {
            // Hides the keyboard before the current child fragment is replaced, while that
            // fragment's focused view still exists.
            hideSoftKeyboard();
            this.adobeColorPickerType = adobeColorPickerType;
            // Saving happens for every mode, but getLastPickerType only reads the value back in
            // PICK plus SINGLECOLOR.
            savePickerTypeInSharedPref();
            loadActualPickerFragment();
            onChangePicker();
        }
    }

    private void hideSoftKeyboard() {
        // Hide the soft keyboard if a view in the activity has focus.
        View v = getActivity().getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void onChangePicker() {
        // Makes the activity rebuild its menu, so onPrepareOptionsMenu applies the new picker type
        // to item visibility.
        getActivity().invalidateOptionsMenu();

        // The name editor shows only when the caller can name the result (not PICK) and the picker
        // is neither history nor hex.
        m_editNameContainer.setVisibility(actionMode != PickerActionMode.PICK
                && adobeColorPickerType != AdobeColorPickerType.HISTORY
                && adobeColorPickerType != AdobeColorPickerType.HEX
                ? View.VISIBLE : View.GONE);
        // The previous/current color bar shows only for a single color on the wheel or RGB
        // pickers.
        m_twoColorBar.setVisibility(
                mode == AdobeColorPickerMode.SINGLECOLOR && adobeColorPickerType != AdobeColorPickerType.HISTORY
                        && adobeColorPickerType != AdobeColorPickerType.HEX
                                ? View.VISIBLE : View.GONE);
    }

    private void loadActualPickerFragment() {
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Reuses a child already created for this type, found by its enum name as tag; otherwise
        // it creates one.
        Fragment fragment = fragmentManager.findFragmentByTag(adobeColorPickerType.name());

        if (fragment == null) {

            switch (adobeColorPickerType) {
                case RGB:
                    fragment = new RGBPickerFragment();
                    break;

                case HEX:
                    fragment = new HexFragment();
                    break;

                case HISTORY:
                    fragment = new ColorHistoryFragment();
                    break;

                // WHEEL and any other unlisted type land here; the wheel is told the mode, so it
                // can show a theme as well.
                default:
                    fragment = ColorWheelFragment.newInstance(mode);
                    break;
            }
        }

        // replace removes whatever picker was in the container, so only one picker fragment is
        // attached at a time.
        fragmentTransaction.replace(R.id.pickerContainer, fragment, adobeColorPickerType.name());
        fragmentTransaction.commit();
    }

    private void setupColorBlocks() {
        // Color blocks exist only for themes; single-color mode hides the container and adds no
        // child.
        if (mode == AdobeColorPickerMode.SINGLECOLOR) {
            m_colorBlocksContainer.setVisibility(View.GONE);
        } else {
            m_colorBlocksContainer.setVisibility(View.VISIBLE);
            fragmentManager.beginTransaction()
                    .replace(R.id.colorBlocksFragmentContainer,
                            new ColorBlocksFragment())
                    .commit();
        }
    }

    /**
     * Package-visible so code in this package can end the picker. It reads the controller, so it
     * needs to run between onStart and onStop.
     */
    void editDone() {
        Intent resInt = new Intent();
        final BundleWrapper<ColorComponentBundleKeys> extras = new BundleWrapper<ColorComponentBundleKeys>();

        // Only a single-color result is written into the color history and becomes the previous
        // color; theme results touch neither.
        if (mode == AdobeColorPickerMode.SINGLECOLOR) {
            float[] hsv = colorPickerController.getActiveColor();
            extras.setParcelable(ColorComponentBundleKeys.MODE, AdobeColorPickerMode.SINGLECOLOR);
            extras.setFloatArray(ColorComponentBundleKeys.HSV, hsv);
            ColorHistoryUtil.updateColorHistory(getActivity(), hsv);
            ColorHistoryUtil.updatePreviousColor(getActivity(), hsv);
        } else {
            extras.setParcelable(ColorComponentBundleKeys.MODE, AdobeColorPickerMode.THEME);
            extras.setParcelable(ColorComponentBundleKeys.THEME_PARCEL, colorPickerController.getCurrentTheme());
        }
        extras.setParcelable(ColorComponentBundleKeys.ACTIONMODE, actionMode);

        if (actionMode != PickerActionMode.PICK)
            extras.setString(ColorComponentBundleKeys.COLOR_ITEM_NAME, m_editNameTextView.getText().toString());

        // Only the selected flag goes back to the caller; the enabled flag is not part of the
        // result.
        extras.setBoolean(ColorComponentBundleKeys.ALL_COLORS_OPTION_SELECTED, allColorsOptionSelected);

        resInt.putExtras(extras.getBundleCopy());

        getActivity().setResult(Activity.RESULT_OK, resInt);
        // Finishing the activity delivers the intent to whoever started it.
        getActivity().finish();
    }

    private void loadTheme() {
        colorPickerController.loadTheme(theme, null);
    }

    private void loadColor() {
        colorPickerController.loadColor(hsv, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled edit or any other request code leaves the current name as it was.
        if (requestCode == EDIT_NAME && resultCode == Activity.RESULT_OK) {

            final BundleWrapper<EditNameBundleKeys> extras = new BundleWrapper<EditNameBundleKeys>(data.getExtras());
            m_editNameTextView.setText(extras.getString(EditNameBundleKeys.NAME));
        }
    }

    @Override
    public void onActiveIndexChange(UpdateSource updateSource) {

    }

    @Override
    public void onBaseIndexChange(UpdateSource updateSource) {

    }

    /**
     * Notifications with a non-null source are treated as user edits and drop the all-colors
     * choice. Null-source ones, such as the loads in onStart, leave it alone. The current-color
     * swatch follows the active color either way.
     */
    @Override
    public void onThemeChange(UpdateSource updateSource) {
        if (updateSource != null) {
            allColorsOptionSelected = false;
            refreshAllColorsOptions();
        }

        m_currentColorView.setBackgroundColor(Color.HSVToColor(colorPickerController.getActiveColor()));
    }

    @Override
    public void onPageSelected() {

    }

    @Override
    public void onPageUnselected() {

    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back handling to the caller.
        return false;
    }

    private void switchToAllColorsOption() {
        allColorsOptionSelected = true;
        refreshAllColorsOptions();
    }

    private void switchToSelectAColorOption() {
        allColorsOptionSelected = false;
        refreshAllColorsOptions();
    }

    /**
     * When the option is disabled the container's visibility is not touched, so it keeps whatever
     * the layout declares. The two ticks are always set as opposites.
     */
    private void refreshAllColorsOptions() {
        if (allColorsOptionEnabled) {
            m_allColorsOptionsContainer.setVisibility(View.VISIBLE);
            m_allColorsTick.setVisibility(allColorsOptionSelected ? View.VISIBLE : View.GONE);
            m_selectAColorTick.setVisibility(allColorsOptionSelected ? View.GONE : View.VISIBLE);
        }
    }
}
