/*
 * Shows a single ColorPickersFragment, built from the intent extras, under a toolbar with an up
 * arrow that finishes the activity. The action bar title survives recreation: it is written to the
 * saved state and read back before the intent's value is consulted.
 */
package com.adobe.creativesdk.color.internal.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.adobe.creativesdk.color.R;
import com.adobe.creativesdk.color.internal.enums.ColorComponentBundleKeys;
import com.adobe.creativesdk.color.internal.ui.fragment.ColorPickersFragment;
import com.adobe.creativesdk.color.internal.utils.BundleWrapper;

public class ColorThemeEditActivity extends BaseActivity {
    private String actionBarTitle;

    /**
     * Shows a color picker fragment built from the intent extras and sets the
     * action bar title from the saved state or the intent.
     *
     * @see BaseActivity#onCreate(Bundle)
     */
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // A title from saved state takes priority. The intent is only a fallback, used when
        // nothing was saved or the saved title was null.
        if (icicle != null) {
            BundleWrapper<ColorComponentBundleKeys> activityBundle = new BundleWrapper<ColorComponentBundleKeys>(icicle);
            actionBarTitle = activityBundle.getString(ColorComponentBundleKeys.ACTIONBAR_TITLE);
        }

        if (actionBarTitle == null) {
            BundleWrapper<ColorComponentBundleKeys> activityBundle = new BundleWrapper<ColorComponentBundleKeys>(getIntent().getExtras());
            actionBarTitle = activityBundle.getString(ColorComponentBundleKeys.ACTIONBAR_TITLE);
        }

        setContentView(R.layout.creativesdkcolor_activity_color_theme_edit);
        // The fragment is added only when the container is empty. After recreation the
        // FragmentManager restores the previous picker, and replacing it would discard that
        // restored instance.
        if (getSupportFragmentManager().findFragmentById(R.id.color_theme_edit_root) == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.color_theme_edit_root, ColorPickersFragment.newInstance(new BundleWrapper<ColorComponentBundleKeys>(getIntent().getExtras()))).commit();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // If neither the saved state nor the intent supplies a title, the toolbar keeps its
        // default title.
        if (actionBarTitle != null)
            getSupportActionBar().setTitle(actionBarTitle);
    }

    /**
     * fires actions when actionbar was interacted
     *
     * @see MenuItem
     * @param item {@link MenuItem}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the action bar title
     *
     * @param outState {@link Bundle}
     */
    @Override
    protected void onSaveInstanceState(Bundle outState){
        // The wrapper writes the title into outState itself, so it reaches the bundle the system
        // hands back to onCreate.
        BundleWrapper<ColorComponentBundleKeys> activityBundledata = new BundleWrapper<ColorComponentBundleKeys>(outState);
        activityBundledata.setString(ColorComponentBundleKeys.ACTIONBAR_TITLE, actionBarTitle);
        super.onSaveInstanceState(outState);
    }
}
