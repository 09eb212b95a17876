/*
 * Hosts an RGB picker view and three text fields that show the red, green and blue values of the
 * active color. In onStart the picker view is started and both the view and this fragment register
 * with the shared ColorPickerController; onStop reverses this and drops the controller reference.
 * Active-index and theme changes rewrite the text fields from the controller's active color, while
 * base-index changes are ignored here.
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
import com.adobe.creativesdk.color.internal.ui.view.RGBPicker;

public class RGBPickerFragment extends Fragment implements ColorPickerController.ColorUpdateListener{

    private TextView m_RVal;
    private TextView m_GVal;
    private TextView m_BVal;
    private RGBPicker m_rgbPicker;
    private ColorPickerController colorPickerController;

    public RGBPickerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.creativesdkcolor_fragment_rgb_picker, container, false);

        m_rgbPicker = (RGBPicker) rootView.findViewById(R.id.RGBPicker);
        m_RVal = (TextView)rootView.findViewById(R.id.RVal);
        m_GVal = (TextView)rootView.findViewById(R.id.GVal);
        m_BVal = (TextView)rootView.findViewById(R.id.BVal);

        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();

        // The picker view is started before it is registered, and it is stopped before it is
        // unregistered in onStop.
        m_rgbPicker.onStart();

        colorPickerController = ColorPickerController.getInstance();

        colorPickerController.registerListener(m_rgbPicker);
        colorPickerController.registerListener(this);
    }

    @Override
    public void onStop(){
        super.onStop();
        m_rgbPicker.onStop();
        colorPickerController.unregisterListener(m_rgbPicker);
        colorPickerController.unregisterListener(this);
        // Once cleared, the controller is fetched again on the next onStart.
        colorPickerController = null;
    }

    @Override
    public void onBaseIndexChange(ColorPickerController.UpdateSource updateSource) {

    }

    @Override
    public void onActiveIndexChange(ColorPickerController.UpdateSource updateSource) {
        // Reads the active color from the controller instead of tracking it locally.
        updateRGBTextFields(colorPickerController.getActiveColor());
    }

    @Override
    public void onThemeChange(ColorPickerController.UpdateSource updateSource) {
        updateRGBTextFields(colorPickerController.getActiveColor());
    }

    /**
     * Converts the HSV array (hue 0 to 360, saturation and value 0 to 1) to a packed ARGB int,
     * then extracts each 0 to 255 channel. For example, hue 0, saturation 1 and value 1 gives 255,
     * 0, 0.
     */
    private void updateRGBTextFields(float[] currHsv)
    {
        int currC = android.graphics.Color.HSVToColor(currHsv);
        int R = android.graphics.Color.red(currC);
        int G = android.graphics.Color.green(currC);
        int B = android.graphics.Color.blue(currC);

        m_RVal.setText(Integer.toString(R));
        m_GVal.setText(Integer.toString(G));
        m_BVal.setText(Integer.toString(B));
    }

}
