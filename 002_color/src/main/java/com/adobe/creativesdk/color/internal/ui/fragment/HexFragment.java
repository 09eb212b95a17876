/*
 * Shows the active color as an editable hex code with its red, green and blue values, and two
 * swatches for the previous and current color. Typing in the hex field parses the text, refreshes
 * the RGB labels and the current swatch, and pushes the color to the ColorPickerController as HSV
 * with this fragment as sender. Controller callbacks from other senders rewrite the text, which
 * runs the same watcher again. The controller reference exists only from onStart to onStop.
 * Tapping either swatch ends editing through a parent ColorPickersFragment when there is one; the
 * previous swatch first restores the previous color.
 */
package com.adobe.creativesdk.color.internal.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.creativesdk.color.R;
import com.adobe.creativesdk.color.internal.controller.ColorPickerController;
import com.adobe.creativesdk.color.internal.history.ColorHistoryUtil;

public class HexFragment extends Fragment implements ColorPickerController.ColorUpdateListener, ColorPickerController.UpdateSource
{
    private TextView rTextView  = null;
    private TextView gTextView  = null;
    private TextView bTextView  = null;
    private EditText hexEditText = null;
    private View prevColorView = null;
    private View currentColorView = null;
    private ColorPickerController colorPickerController;
    private ColorPickersFragment colorPickersFragment;

    @Override
    public void onActiveIndexChange(ColorPickerController.UpdateSource sender) {
        updateFromController(sender);
    }

    @Override
    public void onBaseIndexChange(ColorPickerController.UpdateSource sender) {

    }

    @Override
    public void onThemeChange(ColorPickerController.UpdateSource sender) {
        updateFromController(sender);
    }

    /**
     * Changes sent by this fragment are skipped, so typing is not overwritten by reformatted text.
     * Colors from other senders are converted from HSV to an ARGB int for display.
     */
    protected void updateFromController(ColorPickerController.UpdateSource sender)
    {
        if(sender != this)
        {
            int color = Color.HSVToColor(colorPickerController.getActiveColor());
            updateTextFields(color);
        }
    }

    public HexFragment()
    {}

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.creativesdkcolor_fragment_hex, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        this.rTextView = (TextView) view.findViewById(R.id.hex_R);
        this.gTextView = (TextView) view.findViewById(R.id.hex_G);
        this.bTextView = (TextView) view.findViewById(R.id.hex_B);
        this.currentColorView = view.findViewById(R.id.hex_current_color);
        this.prevColorView = view.findViewById(R.id.hex_previous_color);
        this.hexEditText = (EditText) view.findViewById(R.id.hex_edittext);

        // Forces upper case and at most six characters, so the parsed value never exceeds FFFFFF
        // and always fits an int.
        this.hexEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(6)});

        TextWatcher watHex = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try
                {
                    // Empty text counts as 0, which is black. The number is padded to six digits
                    // before parseColor, e.g. F0 becomes #0000F0, a blue of 240. Text that is not
                    // hex makes parseInt throw, and the catch below ignores that change.
                    int color = Color.parseColor("#" + String.format("%06X", Integer.parseInt(s.toString().equals("") ? "0" : s.toString(), 16)));
                    updateRGB(color);
                    updateCurrentColor(color);
                    float[] hsv = new float[3];
                    // The HSV comes from the raw parsed number, whose alpha bits are zero;
                    // colorToHSV reads only the red, green and blue parts.
                    Color.colorToHSV(Integer.parseInt(s.toString().equals("") ? "0" : s.toString(), 16), hsv);
                    // Text set from the active color parses back to it and is not sent again, so its
                    // hue and saturation stay.
                    if (color != Color.HSVToColor(colorPickerController.getActiveColor())) {
                        colorPickerController.setActiveColor(hsv, HexFragment.this);
                    }
                }
                catch (Exception e){}
            }
        };

        this.hexEditText.addTextChangedListener(watHex);

        // The parent is optional. Without a ColorPickersFragment parent, the current swatch does
        // nothing and the previous swatch only sets the active color.
        if (getParentFragment() instanceof ColorPickersFragment) {
            this.colorPickersFragment = (ColorPickersFragment) getParentFragment();
        }

        prevColorView.setBackgroundColor(Color.HSVToColor(ColorHistoryUtil.getPreviousColor(getActivity())));
        prevColorView.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A null sender means updateFromController does not skip this fragment, so the hex
                // text follows the restored color.
                colorPickerController.setActiveColor(ColorHistoryUtil.getPreviousColor(getActivity()), null);
                if(colorPickersFragment != null)
                {
                    colorPickersFragment.editDone();
                }
            }
        });

        currentColorView.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(colorPickersFragment != null)
                {
                    colorPickersFragment.editDone();
                }
            }
        });
    }

    @Override
    public void onStart()
    {
        super.onStart();
        colorPickerController = ColorPickerController.getInstance();
        colorPickerController.registerListener(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        colorPickerController.unregisterListener(this);
        colorPickerController = null;
    }

    /**
     * Drops the alpha, formats six hex digits and strips leading zeros but keeps the last digit:
     * 0x0000F0 gives F0, and black gives 0.
     */
    private void updateTextFields(int color)
    {
        int intColor = 0x00FFFFFF & color;
        String hexString = String.format("%06X", intColor);
        int i = 0;
        for(i = 0; i < hexString.length() - 1; i++)
        {
            if(hexString.charAt(i) != '0')
            {
                break;
            }
        }
        hexEditText.setText(hexString.substring(i));
    }

    private void updateRGB(int color)
    {
        // Extract the RGB portions of the pixel.
        final int R = Color.red(color);
        final int G = Color.green(color);
        final int B = Color.blue(color);
        rTextView.setText(Integer.toString(R));
        gTextView.setText(Integer.toString(G));
        bTextView.setText(Integer.toString(B));
    }

    private void updateCurrentColor(int color)
    {
        currentColorView.setBackgroundColor(color);
    }

}
