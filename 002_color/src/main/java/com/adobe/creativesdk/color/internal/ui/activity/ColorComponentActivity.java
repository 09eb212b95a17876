/*
 * Hosts three swipeable pages under a row of three tab views: a color picker, a theme list seeded
 * from the app themes in the launching intent, and a library list. The activity also logs in to
 * the color library on create and out on destroy. The pager adapter records each page's fragment
 * in pageSelectedListeners as the fragment is created or reattached. The page-change callback uses
 * that array to tell the old page it lost focus and the new page it gained it, while restyling the
 * two tabs. Back presses and the home button go to the current page first, and the activity
 * finishes only if the page has no listener or declines. currentPage is the shared index that ties
 * tab styling, listener dispatch and back handling together.
 */
package com.adobe.creativesdk.color.internal.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.creativesdk.color.R;
import com.adobe.creativesdk.color.internal.controller.library.ColorLibraryManager;
import com.adobe.creativesdk.color.internal.controller.network.NetworkStatusNotificationCenter;
import com.adobe.creativesdk.color.internal.enums.ColorComponentBundleKeys;
import com.adobe.creativesdk.color.internal.model.AdobeColorTheme;
import com.adobe.creativesdk.color.internal.ui.PageSelectedListener;
import com.adobe.creativesdk.color.internal.ui.fragment.ColorPickersFragment;
import com.adobe.creativesdk.color.internal.ui.fragment.KulerThemesFragment;
import com.adobe.creativesdk.color.internal.ui.fragment.LibraryListFragment;
import com.adobe.creativesdk.color.internal.utils.BundleWrapper;

import java.util.ArrayList;

public class ColorComponentActivity extends BaseActivity {
    // view pager declarations
    final int PAGE_COUNT = 3;
    /**
     * onPageSelected treats child 0 of each tab as its label TextView and child 1 as its
     * underline, so each tab layout must keep that child order.
     */
    private LinearLayout tabViews[] = new LinearLayout[PAGE_COUNT];

    /**
     * Key under which onSaveInstanceState stores currentPage.
     */
    private static final String CURRENT_PAGE = "current_page";
    private ColorLibraryManager libraryManager;
    private ViewPager pager;

    NetworkStatusNotificationCenter networkStatusNotificationCenter = NetworkStatusNotificationCenter.getInstance();

    /**
     * Indexed by page position. An entry stays null until the adapter builds or reattaches that
     * page's fragment, so every reader checks for null first.
     */
    PageSelectedListener pageSelectedListeners[] = new PageSelectedListener[PAGE_COUNT];

    private int currentPage = 0;

    /**
     * Sets up the tabbed pager holding the color picker, Kuler themes and
     * library pages and logs in to the color library.
     *
     * @see BaseActivity#onCreate(Bundle)
     */
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.creativesdkcolor_activity_color_component);

        // initialize view pager
        tabViews[0] = (LinearLayout) findViewById(R.id.tab1);
        tabViews[1] = (LinearLayout) findViewById(R.id.tab2);
        tabViews[2] = (LinearLayout) findViewById(R.id.tab3);

        pager = (ViewPager) findViewById(R.id.pager);
        // A limit of PAGE_COUNT - 1 (here 2) keeps all three pages alive at once, so their
        // fragments and listener entries persist while the user switches tabs.
        pager.setOffscreenPageLimit(PAGE_COUNT - 1);

        MyFragmentPagerAdapter fragmentAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(fragmentAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {

                // The old page must be notified and de-styled before currentPage is overwritten
                // with i. For example, moving from page 0 to page 2 unselects page 0 and greys its
                // tab, then highlights tab 2 and selects page 2.
                notifyPageUnselected(currentPage);

                ((TextView) tabViews[currentPage].getChildAt(0)).setTextColor(getResources().getColor(R.color.tab_text_color));
                tabViews[currentPage].getChildAt(1).setVisibility(View.INVISIBLE);

                currentPage = i;

                ((TextView) tabViews[currentPage].getChildAt(0)).setTextColor(getResources().getColor(R.color.active_tab_text_and_underline_color));
                tabViews[currentPage].getChildAt(1).setVisibility(View.VISIBLE);

                notifyPageSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        for(int i=0;i<PAGE_COUNT;i++) {
            // The anonymous listener can only capture a final local, so each tab gets its own copy
            // of the loop index.
            final int j=i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(j);
                }
            });
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.color_component_activity_actionbar_title);
        libraryManager = ColorLibraryManager.getInstance(this);
        // Paired with onLogOut in onDestroy, so the library session lasts as long as this
        // activity.
        libraryManager.onLogin();
    }

    /**
     * Saves the current page index
     *
     * @param outState {@link Bundle}
     */
    @Override
    protected void onSaveInstanceState(Bundle outState){
        outState.putInt(CURRENT_PAGE, currentPage);
        super.onSaveInstanceState(outState);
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
            // If the current page consumes the event, execution falls through to the superclass
            // handler instead of finishing.
            if(pageSelectedListeners[currentPage] == null || !pageSelectedListeners[currentPage].onBackPressed()) {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if(pageSelectedListeners[currentPage] == null || !pageSelectedListeners[currentPage].onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * logs out of the color library upon exit
     *
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        libraryManager.onLogOut();
    }

    private void notifyPageSelected(int pos){
        if(pageSelectedListeners[pos] != null)
            pageSelectedListeners[pos].onPageSelected();
    }

    private void notifyPageUnselected(int pos){
        if(pageSelectedListeners[pos] != null)
            pageSelectedListeners[pos].onPageUnselected();
    }

    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // The extras are wrapped again on every call, so each page is built from the launching
            // intent.
            BundleWrapper<ColorComponentBundleKeys> activityBundle = new BundleWrapper<ColorComponentBundleKeys>(getIntent().getExtras());
            switch(i){
                case 0:
                    ColorPickersFragment pickerFragment = ColorPickersFragment.newInstance(activityBundle);
                    pageSelectedListeners[0] = pickerFragment;
                    return pickerFragment;
                case 1:
                    // Page 1 receives the app themes list passed in the extras under APP_THEMES.
                    KulerThemesFragment kulerFragment = KulerThemesFragment.newInstance((ArrayList<AdobeColorTheme>) activityBundle.getParcelableArrayList(ColorComponentBundleKeys.APP_THEMES));
                    pageSelectedListeners[1] = kulerFragment;
                    return kulerFragment;
                default:
                    LibraryListFragment libraryFragment = new LibraryListFragment();
                    pageSelectedListeners[2] = libraryFragment;
                    return libraryFragment;
            }
        }

        @Override
        public int getCount(){
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return "Page #" + (i + 1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // FragmentPagerAdapter can hand back a fragment the FragmentManager already holds, for
            // example after recreation, without calling getItem. Registering the listener here
            // fills the array in both cases. The cast requires every page fragment to implement
            // PageSelectedListener.
            PageSelectedListener listener = (PageSelectedListener)super.instantiateItem(container, position);
            pageSelectedListeners[position] = listener;
            return listener;
        }
    }
}
