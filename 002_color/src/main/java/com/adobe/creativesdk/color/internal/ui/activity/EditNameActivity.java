/*
 * Shows a one-field dialog for entering or renaming a name and returns the trimmed text to whoever
 * launched it. One of the two static launch methods packs the title, button labels and either the
 * current name or a hint into the intent. onCreate reads these back, from the saved state if there
 * is one and otherwise from the intent, and wires up the views. Done returns the name with
 * RESULT_OK only when the field is not blank. Cancel closes the screen without setting a result.
 */
package com.adobe.creativesdk.color.internal.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.creativesdk.color.R;
import com.adobe.creativesdk.color.internal.enums.EditNameBundleKeys;
import com.adobe.creativesdk.color.internal.utils.BundleWrapper;

public class EditNameActivity extends BaseActivity{

	private EditText editText = null;
	private TextView titleTextView = null;
	private TextView cancelButton = null;
	private TextView doneButton = null;
	private String hint = null;
	private String doneButtonText = null;
	private String cancelButtonText = null;
	private String currentName = null;
	private String title = null;

	/**
	 * Puts only one of currentName and hint into the bundle: a non-null currentName wins and the
	 * hint is dropped, so onCreate shows either prefilled text or a hint, never both.
	 */
	public static void launch(Activity activity, int requestCode, String title, String currentName, String hint, String doneButtonText, String cancelButtonText){
		Intent intent = new Intent(activity, EditNameActivity.class);
		BundleWrapper<EditNameBundleKeys> bw = new BundleWrapper<EditNameBundleKeys>();
		bw.setString(EditNameBundleKeys.TITLE, title);
		if(currentName != null){
			bw.setString(EditNameBundleKeys.CURRENT_NAME, currentName);
		}else {
			bw.setString(EditNameBundleKeys.TEXT_HINT, hint);
		}
		bw.setString(EditNameBundleKeys.DONE_BUTTON_TEXT, doneButtonText);
		bw.setString(EditNameBundleKeys.CANCEL_BUTTON_TEXT, cancelButtonText);

		intent.putExtras(bw.getBundleCopy());
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Works the same way as the Activity overload, but starts the screen through the fragment, so
	 * the fragment's own onActivityResult gets the name.
	 */
	public static void launch(Fragment fragmentObj, int requestCode, String title, String currentName, String hint, String doneButtonText, String cancelButtonText){
		Intent intent = new Intent(fragmentObj.getActivity(), EditNameActivity.class);
		BundleWrapper<EditNameBundleKeys> bw = new BundleWrapper<EditNameBundleKeys>();
		bw.setString(EditNameBundleKeys.TITLE, title);
		if(currentName != null){
			bw.setString(EditNameBundleKeys.CURRENT_NAME, currentName);
		}else {
			bw.setString(EditNameBundleKeys.TEXT_HINT, hint);
		}
		bw.setString(EditNameBundleKeys.DONE_BUTTON_TEXT, doneButtonText);
		bw.setString(EditNameBundleKeys.CANCEL_BUTTON_TEXT, cancelButtonText);
		intent.putExtras(bw.getBundleCopy());
		fragmentObj.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.creativesdkcolor_activity_edit_name);

		BundleWrapper<EditNameBundleKeys> bw;
		// Saved state comes first because onSaveInstanceState writes the same keys, including any
		// text the user typed. The intent extras are used only on first launch.
		if(savedInstanceState != null) {
			bw = new BundleWrapper<EditNameBundleKeys>(savedInstanceState);
		} else {
			Bundle b = getIntent().getExtras();
			bw = new BundleWrapper<EditNameBundleKeys>(b);
		}
		title = bw.getString(EditNameBundleKeys.TITLE);
		hint = bw.getString(EditNameBundleKeys.TEXT_HINT);
		currentName = bw.getString(EditNameBundleKeys.CURRENT_NAME);
		doneButtonText = bw.getString(EditNameBundleKeys.DONE_BUTTON_TEXT);
		cancelButtonText = bw.getString(EditNameBundleKeys.CANCEL_BUTTON_TEXT);
		titleTextView = (TextView) findViewById(R.id.edit_name_title);
		titleTextView.setText(title);
		editText = (EditText) findViewById(R.id.edit_text);
		if(currentName != null){
			//set name
			editText.setText(currentName);
		}else {
			//set hint
			editText.setHint(hint);
		}

		doneButton = (TextView) findViewById(R.id.edit_button);
		doneButton.setText(doneButtonText);
		// The name is trimmed before the check and before it is returned, so input "  Blue  "
		// comes back as "Blue", and whitespace-only input does nothing.
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//dont allow the user to click done when the field is blank/empty
				if(!editText.getText().toString().trim().isEmpty()) {
					Intent resIntent = new Intent();
					BundleWrapper<EditNameBundleKeys> bw = new BundleWrapper<EditNameBundleKeys>();
					bw.setString(EditNameBundleKeys.NAME, editText.getText().toString().trim());
					resIntent.putExtras(bw.getBundleCopy());
					setResult(RESULT_OK, resIntent);
					finish();
				}
			}
		});

		cancelButton = (TextView) findViewById(R.id.cancel_button);
		cancelButton.setText(cancelButtonText);
		// Finishes without calling setResult, so the caller sees the platform default of
		// RESULT_CANCELED and gets no NAME extra.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		// The watcher is added after the initial setText, so it colours the Done button only from
		// the first edit on. Until then the button keeps the colour the layout gives it.
		TextWatcher titleTextWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				//do this to make done button blue or light blue based on if the text field is blank or not
				if(!s.toString().trim().isEmpty()) {
					doneButton.setTextColor(getResources().getColor(R.color.edit_name_popup_edit_text_color));
				}else{
					doneButton.setTextColor(getResources().getColor(R.color.light_blue_100));
				}

			}
		};

		editText.addTextChangedListener(titleTextWatcher);
	}

	/**
	 * Passes the current field text as CURRENT_NAME only when it is not blank. When it is blank,
	 * nothing is stored under that key, so a recreated screen falls back to showing the hint.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		BundleWrapper<EditNameBundleKeys> bw = new BundleWrapper<EditNameBundleKeys>(outState);

		bw.setString(EditNameBundleKeys.TITLE, title);
		bw.setString(EditNameBundleKeys.TEXT_HINT, hint);
		if(!editText.getText().toString().trim().isEmpty()) {
			bw.setString(EditNameBundleKeys.CURRENT_NAME, editText.getText().toString().trim());
		}
		bw.setString(EditNameBundleKeys.DONE_BUTTON_TEXT, doneButtonText);
		bw.setString(EditNameBundleKeys.CANCEL_BUTTON_TEXT, cancelButtonText);
		super.onSaveInstanceState(outState);
	}

}
