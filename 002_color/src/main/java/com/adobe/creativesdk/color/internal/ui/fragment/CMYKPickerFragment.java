/*
 * Shows the active color's C, M, Y and K values as whole-number text next to a CMYK picker view.
 * Both the picker view and the fragment listen to the shared ColorPickerController between onStart
 * and onStop. They refresh when the active index or the theme changes, while base index changes
 * are ignored.
 */
package com.adobe.creativesdk.color.internal.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adobe.creativesdk.color.R;
import com.adobe.creativesdk.color.internal.controller.ColorPickerController;
import com.adobe.creativesdk.color.internal.ui.view.CMYKPicker;
import com.adobe.creativesdk.color.internal.utils.ColorConversionUtil;

public class CMYKPickerFragment extends Fragment implements ColorPickerController.ColorUpdateListener {
    CMYKPicker m_cmykPicker;
    private TextView m_CVal, m_MVal, m_YVal, m_KVal;
    private ColorPickerController colorPickerController;

    public CMYKPickerFragment() {
        colorPickerController = ColorPickerController.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.creativesdkcolor_fragment_cmyk_picker, container, false);
        m_cmykPicker = (CMYKPicker) rootView.findViewById(R.id.CMYKPicker);
        m_CVal = (TextView) rootView.findViewById(R.id.CVal);
        m_MVal = (TextView) rootView.findViewById(R.id.MVal);
        m_YVal = (TextView) rootView.findViewById(R.id.YVal);
        m_KVal = (TextView) rootView.findViewById(R.id.KVal);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregistration in onStop, so the views only receive
        // controller updates while they are on screen.
        colorPickerController.registerListener(m_cmykPicker);
        colorPickerController.registerListener(CMYKPickerFragment.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        colorPickerController.unregisterListener(m_cmykPicker);
        colorPickerController.unregisterListener(CMYKPickerFragment.this);
    }

    /**
     * Callback method to be executed when the active index changes
     */
    @Override
    public void onActiveIndexChange(ColorPickerController.UpdateSource source) {
        // Reacts to every source, including its own picker, because the text fields always mirror
        // the controller's active color.
        updateCMYKTextFields(colorPickerController.getActiveColor());
    }

    /**
     * Callback method to be executed when the base index changes
     */
    @Override
    public void onBaseIndexChange(ColorPickerController.UpdateSource source) {
        // No need to update for base index change
    }

    @Override
    public void onThemeChange(ColorPickerController.UpdateSource source) {
        updateCMYKTextFields(colorPickerController.getActiveColor());
    }

    /**
     * Expects HSV as hue, saturation, value in indices 0 to 2. Each CMYK component is scaled by
     * 100 and rounded, so a component of 0.456 shows as 46.
     */
    private void updateCMYKTextFields(float[] activeColorHSV) {
        float[] activeColorCMYK =  new float[4];
        ColorConversionUtil.HSVToCMYK(activeColorHSV[0], activeColorHSV[1], activeColorHSV[2], activeColorCMYK);
        m_CVal.setText(Integer.toString(Math.round(activeColorCMYK[0] * 100)));
        m_MVal.setText(Integer.toString(Math.round(activeColorCMYK[1] * 100)));
        m_YVal.setText(Integer.toString(Math.round(activeColorCMYK[2] * 100)));
        m_KVal.setText(Integer.toString(Math.round(activeColorCMYK[3] * 100)));
    }

}
