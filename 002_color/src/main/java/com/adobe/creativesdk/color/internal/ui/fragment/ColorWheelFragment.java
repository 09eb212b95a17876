/*
 * Shows a hue-saturation wheel and a value (brightness) slider that edit the shared active color
 * held by the ColorPickerController singleton. The fragment takes the controller in onStart,
 * registers both itself and the wheel view as listeners, and drops the reference in onStop, so
 * controller calls only work between those two. Slider drags write back an HSV with the old hue
 * and saturation, tagged with this fragment as sender. Controller callbacks move the slider and
 * recolor its track. In theme mode an options menu lets the user pick the harmony rule.
 */
package com.adobe.creativesdk.color.internal.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.adobe.creativesdk.color.AdobeColorPickerMode;
import com.adobe.creativesdk.color.R;
import com.adobe.creativesdk.color.internal.controller.ColorPickerController;
import com.adobe.creativesdk.color.internal.controller.harmony.HarmonyEngine;
import com.adobe.creativesdk.color.internal.ui.view.HSPicker;

public class ColorWheelFragment extends Fragment implements ColorPickerController.ColorUpdateListener, ColorPickerController.UpdateSource
{
    private static final String MODE = "mode";
    /**
     * Picker mode, restored from saved state or arguments in onCreate; it is passed to the wheel
     * and decides whether the harmony menu is shown.
     */
    private AdobeColorPickerMode mode;
    private HSPicker m_hsPicker;
    private SeekBar m_vPicker;
    private ColorPickerController colorPickerController;

    public ColorWheelFragment()
    {

    }

    /**
     * The mode goes into the arguments bundle, so it is still there when the system recreates the
     * fragment.
     */
    public static ColorWheelFragment newInstance(AdobeColorPickerMode mode)
    {
        ColorWheelFragment fragment = new ColorWheelFragment();
        Bundle args = new Bundle();
        args.putParcelable(MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // A saved mode takes priority; the arguments from newInstance are the fallback when no
        // saved mode is found.
        if(savedInstanceState != null)
        {
            mode = savedInstanceState.getParcelable(MODE);
        }

        if(mode == null)
        {
            mode = getArguments().getParcelable(MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.creativesdkcolor_fragment_color_wheel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        m_hsPicker = (HSPicker) view.findViewById(R.id.HSPicker);
        m_hsPicker.setMode(mode);
        m_vPicker = (SeekBar) view.findViewById(R.id.VPicker);
        m_vPicker.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // setProgress in updateVPicker also fires this callback with fromUser
                        // false; returning here keeps controller updates from being sent back to
                        // the controller.
                        if (!fromUser) {
                            return;
                        }

                        float[] oldHsv = colorPickerController.getActiveColor();
                        // The value is progress over the bar's max, e.g. progress 30 on a max of
                        // 100 gives 0.3; hue and saturation are kept.
                        float[] hsv = {oldHsv[0], oldHsv[1], progress / (float)seekBar.getMax()};
                        // Passing this fragment as sender lets onThemeChange skip the echo, so the
                        // bar is not reset while it is being dragged.
                        colorPickerController.setActiveColor(hsv, ColorWheelFragment.this);
                        setSeekBarGradient(hsv);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle  outState)
    {
        outState.putSerializable(MODE, mode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        m_hsPicker.onStart();

        // Registration follows the wheel's own onStart, and both listeners are removed in onStop,
        // so no callback reaches a stopped fragment.
        colorPickerController = ColorPickerController.getInstance();
        colorPickerController.registerListener(m_hsPicker);
        colorPickerController.registerListener(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        m_hsPicker.onStop();
        colorPickerController.unregisterListener(m_hsPicker);
        colorPickerController.unregisterListener(this);
        colorPickerController = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The harmony-rule menu exists only in theme mode, so the rule ids in
        // onOptionsItemSelected arrive only then.
        if(mode == AdobeColorPickerMode.THEME)
        {
            inflater.inflate(R.menu.fragment_color_wheel, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // Each menu id maps to one harmony rule, sent with this fragment as sender; any other id
        // goes to the base class.
        int id = item.getItemId();
        if(id == R.id.Analogus)
        {
            colorPickerController.setRule(HarmonyEngine.Rule.ANALOGOUS, this);
            return true;
        }

        else if(id == R.id.Monochromatic)
        {
            colorPickerController.setRule(HarmonyEngine.Rule.MONOCHROMATIC, this);
            return true;
        }

        else if(id == R.id.Triad)
        {
            colorPickerController.setRule(HarmonyEngine.Rule.TRIAD, this);
            return true;
        }

        else if(id == R.id.Complementary)
        {
            colorPickerController.setRule(HarmonyEngine.Rule.COMPLEMENTARY, this);
            return true;
        }

        else if(id == R.id.Compound)
        {
            colorPickerController.setRule(HarmonyEngine.Rule.COMPOUND, this);
            return true;
        }

        else if(id == R.id.Shades)
        {
            colorPickerController.setRule(HarmonyEngine.Rule.SHADES, this);
            return true;
        }

        else if(id == R.id.Custom)
        {
            colorPickerController.setRule(HarmonyEngine.Rule.CUSTOM, this);
            return true;
        }

        else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void updateVPicker()
    {
        float[] hsv = colorPickerController.getActiveColor();
        // Progress is value times max, truncated: with a max of 100 and value 0.756 the bar is set
        // to 75.
        m_vPicker.setProgress((int)(m_vPicker.getMax() * hsv[2]));
        setSeekBarGradient(hsv);
    }

    /**
     * Builds the track gradient from black (value 0) to the full-value color at the given hue and
     * saturation. The passed array is written in place and keeps value 1 afterwards.
     */
    private void setSeekBarGradient(float[] hsv)
    {
        hsv[2] = 0;
        int startColor = Color.HSVToColor(hsv);
        hsv[2] = 1;
        int endColor = Color.HSVToColor(hsv);

        // The layout's progress drawable has to be a GradientDrawable, or this cast throws.
        GradientDrawable drawable = (GradientDrawable) m_vPicker.getProgressDrawable();
        drawable.setColors(new int[]{startColor, endColor});
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
    }
    /**
     * A change of active index always moves the bar, whatever the sender.
     */
    @Override
    public void onActiveIndexChange(ColorPickerController.UpdateSource sender)
    {
        updateVPicker();
    }

    @Override
    public void onBaseIndexChange(ColorPickerController.UpdateSource sender)
    {

    }

    @Override
    public void onThemeChange(ColorPickerController.UpdateSource sender)
    {
        // Skips updates this fragment caused itself through the slider or the menu.
        if(sender != this)
        {
            updateVPicker();
        }
    }

}
