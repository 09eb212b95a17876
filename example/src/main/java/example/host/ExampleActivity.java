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
import com.adobe.creativesdk.foundation.adobeinternal.net.AdobeNetworkReachability;

/**
 * The example host app: one control per job. Each control opens a part's screen or calls its API, and
 * the text at the top shows what came back.
 */
public class ExampleActivity extends AppCompatActivity {
    static final int REQUEST_CAPTURE_DIALOG = 1;

    TextView output;
    private LinearLayout controls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdobeNetworkReachability.startNotifier(this);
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
        addJob("library-sync", v -> new LibrarySync(this).start());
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
        show("request " + requestCode + ": result " + resultCode
                + ", extras " + (data == null ? null : data.getExtras()));
    }
}
