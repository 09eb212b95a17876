/*
 * Asks the user to confirm removing a color item. The remove button returns RESULT_OK to the
 * caller with no data. Cancel just finishes, leaving Android's default canceled result, so the
 * caller can tell the two choices apart by the result code alone.
 */
package com.adobe.creativesdk.color.internal.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.adobe.creativesdk.color.R;

public class DeleteColorItemConfirmActivity extends BaseActivity {
    private View removeButton, cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creativesdkcolor_activity_delete_color_confirm);
        removeButton = findViewById(R.id.remove_button);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK, null);
                finish();
            }
        });
        cancelButton=findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
