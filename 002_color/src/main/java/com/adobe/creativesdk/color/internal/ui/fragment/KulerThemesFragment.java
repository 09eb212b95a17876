/*
 * Lists color themes on a page of a paged screen and lets the user copy a chosen theme into a
 * library. The themes are either the top themes fetched by the shared AdobeKulerClient or the app
 * themes passed in through newInstance. The fragment observes the client for a themes-loaded
 * notification and listens for network changes; both kinds of callback post their view work
 * through a Handler made in onViewCreated. A progress dialog is shown while the selected page is
 * still empty and online, and a no-network view replaces the list when offline with nothing
 * loaded. Edit mode makes list items selectable and swaps the menu entries through
 * invalidateOptionsMenu.
 */
package com.adobe.creativesdk.color.internal.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.creativesdk.color.R;
import com.adobe.creativesdk.color.internal.controller.library.ColorLibraryManager;
import com.adobe.creativesdk.color.internal.controller.network.NetworkStatusNotificationCenter;
import com.adobe.creativesdk.color.internal.enums.ColorComponentBundleKeys;
import com.adobe.creativesdk.color.internal.kuler.AdobeKulerClient;
import com.adobe.creativesdk.color.internal.model.AdobeColor;
import com.adobe.creativesdk.color.internal.model.AdobeColorTheme;
import com.adobe.creativesdk.color.internal.ui.AbstractColorItemsListAdapter;
import com.adobe.creativesdk.color.internal.ui.PageSelectedListener;
import com.adobe.creativesdk.color.internal.ui.activity.LibraryChooserActivity;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class KulerThemesFragment extends AbstractColorItemsListFragment implements
        Observer, PageSelectedListener, NetworkStatusNotificationCenter.OnNetworkStatusChangeListener
{
    private static final String SHOULD_CALL_ON_PAGE_SELECTED_ON_START = "shouldCallOnPageSelectedOnStart";
    private static final String APP_THEMES_SELECTED = "appThemesSelected";
    /**
     * Number of top themes requested from the client in each fetch.
     */
    private static final int numberOfThemesToGet = 100;
    /**
     * Request code for the library chooser, matched in onActivityResult.
     */
    private static final int CHOOSE_LIBRARY = 100;

    private AdobeKulerClient kulerClient;
    private KulerThemesAdapter adapter;
    private ProgressDialog progress;

    private Handler handler;
    private boolean networkAvailable = true;
    /**
     * pageSelected and progressShown gate showProgressDialog. progressShown also tracks a dialog
     * the user closed, through the listeners set in onAttach.
     */
    private boolean pageSelected = false;
    private boolean progressShown = false;
    private boolean editMode = false;
    private View kulerThemesContainer;
    private View noNetworkView;
    /**
     * Set when state is saved while the page is selected, so onStart can select the page again.
     */
    private boolean shouldCallOnPageSelectedOnStart = false;

    /**
     * Themes supplied by the app. This may be null, and then the Kuler and app toggles stay
     * hidden.
     */
    private ArrayList<AdobeColorTheme> appThemes;
    /**
     * Chooses which source the adapter reads: app themes when true, client themes otherwise.
     */
    private boolean appThemesSelected = false;
    private ColorLibraryManager libraryManager;
    private AdobeColorTheme themeToCopy;

    public KulerThemesFragment()
    {
        super();
    }

    public static KulerThemesFragment newInstance(ArrayList<AdobeColorTheme> appThemes)
    {
        KulerThemesFragment fragment = new KulerThemesFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ColorComponentBundleKeys.APP_THEMES.name(), appThemes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // A new dialog is made on each attach. Its cancel and dismiss listeners clear
        // progressShown, so a dialog the user closes can be shown again later.
        this.libraryManager = ColorLibraryManager.getInstance(activity);
        progress = new ProgressDialog(activity);
        progress.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                progressShown = false;
            }
        });
        progress.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                progressShown = false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        if(savedInstanceState != null)
        {
            this.shouldCallOnPageSelectedOnStart = savedInstanceState.getBoolean(SHOULD_CALL_ON_PAGE_SELECTED_ON_START);
            this.appThemesSelected = savedInstanceState.getBoolean(APP_THEMES_SELECTED);
        }
        // Themes come from saved state when the fragment is recreated, otherwise from the
        // newInstance arguments.
        Bundle args = (savedInstanceState != null ? savedInstanceState : getArguments());
        appThemes = args.getParcelableArrayList(ColorComponentBundleKeys.APP_THEMES.name());

        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        this.kulerThemesContainer = view.findViewById(R.id.color_items_list_container);
        this.noNetworkView = view.findViewById(R.id.color_items_list_no_network_view);
        this.handler = new Handler();
    }

    @Override
    protected AbstractColorItemsListAdapter createAdapter()
    {
        // The adapter has to exist before loadKulerThemes, which checks its item count to decide
        // whether to fetch.
        adapter = new KulerThemesAdapter(getActivity());
        loadKulerThemes();
        return adapter;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        NetworkStatusNotificationCenter.getInstance().registerListener(this);
        // kulerClient is set by loadKulerThemes, which createAdapter calls; the observer is
        // removed again in onStop.
        kulerClient.addObserver(this);
        // Restores the selection dropped in onSaveInstanceState. The flag is cleared first, so
        // this runs once.
        if(shouldCallOnPageSelectedOnStart)
        {
            shouldCallOnPageSelectedOnStart = false;
            onPageSelected();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        NetworkStatusNotificationCenter.getInstance().unregisterListener(this);
        kulerClient.deleteObserver(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // A selected page is unselected before saving, which dismisses any progress dialog. It is
        // flagged so that onStart selects it again, and the dialog reopens if themes are still
        // loading.
        if(pageSelected)
        {
            onPageUnselected();
            shouldCallOnPageSelectedOnStart = true;
        }
        outState.putBoolean(SHOULD_CALL_ON_PAGE_SELECTED_ON_START, shouldCallOnPageSelectedOnStart);
        outState.putParcelableArrayList(ColorComponentBundleKeys.APP_THEMES.name(), appThemes);
        outState.putBoolean(APP_THEMES_SELECTED, appThemesSelected);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.copy_themes);
        // Copying is offered with network: copy_themes outside edit mode, copy_to in it. The
        // Kuler/app toggles appear only when app themes exist.
        item.setVisible(networkAvailable && !editMode);
        item = menu.findItem(R.id.copy_to);
        item.setVisible(networkAvailable && editMode);
        item = menu.findItem(R.id.kuler_themes);
        item.setVisible(appThemes != null && appThemes.size() > 0);
        item = menu.findItem(R.id.app_themes);
        item.setVisible(appThemes != null && appThemes.size() > 0);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.fragment_kuler_themes, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // copy_themes enters edit mode; the menu then offers copy_to instead.
        if (id == R.id.copy_themes)
        {
            setEditMode();
            return true;
        }
        else if(id == R.id.copy_to)
        {
            // Copying needs a selected theme. It is remembered across the chooser activity;
            // onActivityResult adds it only on RESULT_OK and clears it in every case.
            if (adapter.getSelectedPosition() != -1) {
                themeToCopy = adapter.getThemeAtPosition(adapter.getSelectedPosition());
                Intent intent = new Intent(getActivity(), LibraryChooserActivity.class);
                intent.putExtra(LibraryChooserActivity.TITLE, getString(R.string.copy_to));
                startActivityForResult(intent, CHOOSE_LIBRARY);
            }
            return true;
        }
        else if(id == R.id.app_themes)
        {
            setAppThemesSelected(true);
            return true;
        }
        else if(id == R.id.kuler_themes)
        {
            setAppThemesSelected(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == CHOOSE_LIBRARY && resultCode == Activity.RESULT_OK)
        {
            // On success the remembered theme goes to the current library and edit mode ends; on
            // cancel, edit mode stays on.
            libraryManager.addThemeToCurrentLibrary(themeToCopy);
            resetEditMode();
        }
        themeToCopy = null;
    }

    private void setAppThemesSelected(boolean selected)
    {
        // Does nothing when the source is unchanged. Otherwise the adapter reloads, since its
        // counts and items read appThemesSelected.
        if(selected == appThemesSelected)
        {
            return;
        }
        appThemesSelected = selected;
        adapter.notifyDataSetChanged();
    }

    /**
     * Refreshing the menu reruns onPrepareOptionsMenu, which hides copy_themes and shows copy_to.
     * List items become selectable and the title changes to match.
     */
    private void setEditMode()
    {
        editMode = true;
        getActivity().invalidateOptionsMenu();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.copy_themes);
        adapter.setSelectable(true);
    }

    /**
     * Reverses setEditMode, restoring the menu, title and selectability. It is called on back
     * press, after a successful copy and on going offline.
     */
    private void resetEditMode()
    {
        editMode = false;
        getActivity().invalidateOptionsMenu();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.color_component_activity_actionbar_title);
        adapter.setSelectable(false);
    }

    @Override
    public void onPageSelected()
    {
        // showProgressDialog opens only while the list is empty and the network is up. In edit
        // mode the title is set again, because unselecting restored the default.
        pageSelected = true;
        showProgressDialog();

        if(editMode)
        {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.copy_themes);
        }

    }

    @Override
    public void onPageUnselected()
    {
        pageSelected = false;
        dismissProgressDialog();
        if(editMode)
        {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.color_component_activity_actionbar_title);
        }
    }

    @Override
    public boolean onBackPressed()
    {
        if(editMode)
        {
            resetEditMode();
            return true;
        }
        return false;
    }

    private void loadKulerThemes()
    {
        // The client is always taken, since onStart observes it; it fetches only while the list is
        // empty and the network is up, so it does not fetch again once themes are loaded.
        kulerClient = AdobeKulerClient.getSharedInstance();
        if(adapter.getItemCount() == 0 && networkAvailable)
        {
            kulerClient.getTopThemes(numberOfThemesToGet);
        }
    }

    public void showProgressDialog()
    {
        // All four conditions must hold: the page is visible, no dialog is open yet, nothing is
        // loaded and the network is up. Once themes are loaded this does nothing.
        if(pageSelected && !progressShown && adapter.getItemCount() == 0 && networkAvailable)
        {
            progress.setMessage(getString(R.string.loading));
            progress.setCancelable(true);
            progress.show();
            progressShown = true;
        }
    }

    private void dismissProgressDialog()
    {
        if(progressShown)
        {
            progress.dismiss();
            progressShown = false;
        }
    }


    public void showNetworkError()
    {
        // The error view replaces the list only when nothing is loaded; themes already shown stay
        // visible offline.
        if(adapter.getItemCount() == 0)
        {
            this.kulerThemesContainer.setVisibility(View.GONE);
            this.noNetworkView.setVisibility(View.VISIBLE);
        }
    }

    public void hideNetworkError()
    {
        this.kulerThemesContainer.setVisibility(View.VISIBLE);
        this.noNetworkView.setVisibility(View.GONE);
    }

    @Override
    public void wentOnline()
    {
        // The flag is set at once, and the view work runs on the handler's thread. loadKulerThemes
        // may start a fetch, the dialog may open, and the menu refresh brings back the copy
        // entries.
        networkAvailable = true;
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                loadKulerThemes();
                showProgressDialog();
                hideNetworkError();
                getActivity().invalidateOptionsMenu();
            }
        });
    }

    @Override
    public void wentOffline()
    {
        // Going offline closes the dialog, shows the error view if the list is empty and leaves
        // edit mode, which also hides copy_to.
        networkAvailable = false;
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                dismissProgressDialog();
                showNetworkError();
                resetEditMode();
            }
        });
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // Only the client's themes-loaded notification is acted on. The list is refreshed and the
        // loading dialog closed on the handler's thread.
        if(data instanceof AdobeKulerClient.KulerClientNotification)
        {
            AdobeKulerClient.KulerClientNotification kulerNotification = (AdobeKulerClient.KulerClientNotification) data;
            if(kulerNotification.notificationType.equals(AdobeKulerClient.KulerThemesLoaded))
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        adapter.notifyDataSetChanged();
                        dismissProgressDialog();
                    }
                });
            }
        }
    }

    /**
     * Adapter that shows themes only, with the color count fixed at zero. Themes come from
     * appThemes or the client, following appThemesSelected.
     */
    public class KulerThemesAdapter extends AbstractColorItemsListAdapter
    {
        public KulerThemesAdapter(Context context)
        {
            super(context);
        }

        @Override
        protected int getColorCount()
        {
            return 0;
        }

        @Override
        protected int getThemeCount()
        {
            if(appThemesSelected)
            {
                return appThemes.size();
            }
            // The count is zero until the client has been taken, so counting works before
            // loadKulerThemes runs.
            return kulerClient == null ? 0 : kulerClient.getKulerThemesCount();
        }

        @Override
        protected AdobeColor getColorAtPosition(int position)
        {
            return null;
        }

        @Override
        protected AdobeColorTheme getThemeAtPosition(int position)
        {
            if(appThemesSelected)
            {
                return appThemes.get(position);
            }
            return kulerClient.getKulerTheme(position);
        }
    }
}
