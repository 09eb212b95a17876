/*
 * Shows one LibraryColorItemsListFragment full screen in android.R.id.content and routes Up and
 * Back to it first. Both paths ask the fragment's onBackPressed whether it used the press, and the
 * activity closes only when it did not. Both handlers use the fragment field that onCreate sets.
 */
package com.adobe.creativesdk.color.internal.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.adobe.creativesdk.color.internal.ui.fragment.LibraryColorItemsListFragment;

/**
 * Shows the current library's themes and colours. An item tapped there is this activity's result,
 * which goes back to the LibraryListFragment that started it.
 */
public class LibraryColorItemsListActivity extends BaseActivity {
    private LibraryColorItemsListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the FragmentManager, so it is reused
        // and keeps its restored state. A new one is added only on a first start.
        fragment = (LibraryColorItemsListFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new LibraryColorItemsListFragment();
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
        // Shows the Up arrow, which reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up leaves the fragment's edit mode first, then closes the screen.
        if (item.getItemId() == android.R.id.home) {
            if (!fragment.onBackPressed()) {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A true from the fragment means it handled Back, for example by leaving edit mode. Only
        // false lets the activity close.
        if (!fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
