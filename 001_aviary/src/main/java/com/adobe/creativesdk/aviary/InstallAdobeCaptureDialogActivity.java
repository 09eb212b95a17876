/*
 * Shows a title-less screen with scrollable HTML-formatted text that asks the user to install a
 * companion capture app. Its button opens the app's store listing through a market: link, then
 * closes the screen. Accepting and backing out are each reported to the image analytics tracker.
 * The button is wired in onContentChanged, which setContentView triggers, so click handling is
 * ready before onCreate returns.
 */
package com.adobe.creativesdk.aviary;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.creativesdk.aviary.internal.tracking.AdobeImageAnalyticsTracker;
import com.aviary.android.feather.sdk.R;

public class InstallAdobeCaptureDialogActivity extends AppCompatActivity implements View.OnClickListener {

    Button button;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.com_adobe_image_install_capture_dialog);

        final TextView tv = (TextView) findViewById(R.id.AdobeTextView18);
        tv.setText(Html.fromHtml(getString(
                R.string.feather_install_capture_dialog_text)));
        // Lets the TextView scroll long text by itself without being wrapped in a ScrollView.
        tv.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // Runs from within setContentView in onCreate, so the button field is assigned before the
        // screen is shown.
        button = (Button) findViewById(R.id.AppCompatButton02);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String url = "market://details?id=" + "com.adobe.creativeapps.gather";

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            this.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this,
                    "Google Play Store cannot be found. You need to install Adobe Capture manually",
                    Toast.LENGTH_SHORT).show();
        }

        // Tagged as succeeded and finished even when the store could not be opened.
        AdobeImageAnalyticsTracker.getInstance(this).tagEvent("shape_install_message: succeeded");
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default back handling closes the screen first, then the dismissal is tagged as
        // cancelled.
        AdobeImageAnalyticsTracker.getInstance(this).tagEvent("shape_install_message: cancelled");
    }

}
