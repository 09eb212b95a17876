/*
 * Hosts the library list fragment in chooser mode and shows an optional title, passed under TITLE
 * in the intent extras, in the action bar with an up arrow that closes the screen.
 */
package com.adobe.creativesdk.color.internal.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.adobe.creativesdk.color.R;
import com.adobe.creativesdk.color.internal.ui.fragment.LibraryListFragment;

public class LibraryChooserActivity extends BaseActivity {

	public static final String TITLE = "title";

	private String titleText;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creativesdkcolor_activity_library_chooser);

		// The fragment manager restores the fragment itself after recreation, so adding it only
		// when the container is empty avoids stacking a second copy.
		if (getSupportFragmentManager().findFragmentById(R.id.library_chooser_root) == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.library_chooser_root, LibraryListFragment.getInstanceInChooserMode())
							.commit();
		}

		Bundle bundle = getIntent().getExtras();
		// With no extras at all, titleText stays null and the bar gets a null title. The default
		// string is used only when extras exist but lack TITLE.
		if (bundle != null) {
			titleText = bundle.getString(TITLE, getString(R.string.select_library));
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(titleText);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
