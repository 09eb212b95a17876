package example.host;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.adobe.creativesdk.aviary.InstallAdobeCaptureDialogActivity;
import com.adobe.creativesdk.aviary.internal.events.QuickLaunchEvent;
import com.adobe.creativesdk.foundation.adobeinternal.adobe360.Adobe360WorkflowActionFilter;
import com.adobe.creativesdk.foundation.applibrary.adobeinternal.AdobeAppLibraryActionResolverResult;
import com.adobe.creativesdk.foundation.applibrary.internal.ActionResolverActivity;
import com.adobe.creativesdk.foundation.applibrary.internal.AppLibraryActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The example host app: one control per job. Each control opens a part's screen or calls its API, and
 * the text at the top shows what came back.
 */
public class ExampleActivity extends AppCompatActivity {
    static final int REQUEST_CAPTURE_DIALOG = 1;
    static final int REQUEST_ACTION_RESOLVER = 2;

    TextView output;
    private LinearLayout controls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controls = new LinearLayout(this);
        controls.setOrientation(LinearLayout.VERTICAL);
        output = new TextView(this);
        controls.addView(output);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(controls);
        setContentView(scroll);

        addJob("capture-dialog", v -> startActivityForResult(
                new Intent(this, InstallAdobeCaptureDialogActivity.class), REQUEST_CAPTURE_DIALOG));
        addJob("quick-launch", v -> {
            Bundle options = new Bundle();
            options.putString("source", "example");
            QuickLaunchEvent event = new QuickLaunchEvent(null, options);
            show("tool " + event.tool + ", options " + event.options);
        });
        addJob("app-library", v -> startActivity(new Intent(this, AppLibraryActivity.class)));
        addJob("action-resolver", v -> {
            // the actions that take a PNG image
            Bundle criteria = new Bundle();
            criteria.putStringArrayList(ActionResolverActivity.KEY_INPUTS, new ArrayList<>(Collections.singletonList("image/png")));
            startActivityForResult(new Intent(this, ActionResolverActivity.class).putExtra(
                    ActionResolverActivity.FILTER_CRITERIA, new Adobe360WorkflowActionFilter(criteria)), REQUEST_ACTION_RESOLVER);
        });
    }

    private void addJob(String name, View.OnClickListener action) {
        Button button = new Button(this);
        button.setText(name);
        button.setTag(name);
        button.setOnClickListener(action);
        controls.addView(button);
    }

    void show(String text) {
        output.setText(text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String text = "request " + requestCode + ": result " + resultCode
                + ", extras " + (data == null ? null : data.getExtras());
        if (requestCode == REQUEST_ACTION_RESOLVER && resultCode == RESULT_OK) {
            AdobeAppLibraryActionResolverResult result = AdobeAppLibraryActionResolverResult.createActionResolverResult(data);
            text += ", action: " + result.getSelectedAction().getDescription();
        }
        show(text);
    }
}
