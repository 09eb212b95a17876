/*
 * Lists the user's color libraries, offers a button to create a new one, and swaps between the
 * list, a logged-out view and a no-network view while a "syncing" progress dialog covers the first
 * sync. Flags for sign-in, network, first sync, page selection and dialog visibility are the
 * shared state. Network, library-manager and auth callbacks update these flags and post UI work to
 * the main-thread handler, which recomputes dialog and view visibility from them. Listeners are
 * added in onStart and removed in onStop. After the first sync, tapping a row makes that library
 * current and then either finishes the host activity (chooser mode) or opens the library's color
 * items, whose OK result is passed back up.
 */
package com.adobe.creativesdk.color.internal.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adobe.creativesdk.color.R;
import com.adobe.creativesdk.color.internal.controller.library.ColorLibraryManager;
import com.adobe.creativesdk.color.internal.controller.network.NetworkStatusNotificationCenter;
import com.adobe.creativesdk.color.internal.enums.EditNameBundleKeys;
import com.adobe.creativesdk.color.internal.ui.PageSelectedListener;
import com.adobe.creativesdk.color.internal.ui.activity.EditNameActivity;
import com.adobe.creativesdk.color.internal.ui.activity.LibraryColorItemsListActivity;
import com.adobe.creativesdk.color.internal.utils.BundleWrapper;
import com.adobe.creativesdk.foundation.internal.notification.AdobeInternalNotificationID;
import com.adobe.creativesdk.foundation.internal.notification.AdobeLocalNotificationCenter;
import com.adobe.creativesdk.foundation.internal.notification.AdobeNotification;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryComposite;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class LibraryListFragment extends Fragment implements PageSelectedListener, NetworkStatusNotificationCenter.OnNetworkStatusChangeListener, ColorLibraryManager.LibrariesUpdateListener, Observer {

    /**
     * Request codes that let onActivityResult tell the color-picking activity apart from the
     * name-entry activity; they only need to differ from each other.
     */
    private static final int PICK_COLOR = 100;
    private static final int GET_NAME = 200;

    /**
     * Argument key written by getInstanceInChooserMode and read in onCreate.
     */
    private static final String LIBRARY_CHOOSER_MODE = "library chooser mode";

    private RecyclerView mRecyclerView;
    private ProgressDialog mProgress;
    private View mNetworkLogoutView;
    private View mNoNetWorkView;
    private ColorLibraryManager mLibraryManager;

    private LibraryAdapter mAdapter;
    private View mAddLibraryButton;

    private Handler mMainHandler;

    // synch done at least once after sign in.
    private boolean mSyncDone = false;
    /**
     * Set by onLogout and cleared by onLogin; while true, only the logged-out view is visible.
     */
    private boolean mLoggedOut = false;
    /**
     * Starts true, so the list can show before any network callback arrives; wentOnline and
     * wentOffline keep it current.
     */
    private boolean mNetworkAvailable = true;
    /**
     * Set and cleared through the PageSelectedListener callbacks; the progress dialog is shown
     * only while this is true.
     */
    private boolean mPageSelected = false;
    /**
     * Guards against showing the dialog twice or dismissing it when it is not up; the dialog's
     * cancel and dismiss listeners reset it too.
     */
    private boolean mProgressDialogShown = false;

    private boolean mLibraryChooserMode = false;
    /**
     * Set when onSaveInstanceState unselects the page, saved in the state bundle and consumed by
     * onStart, which selects the page again.
     */
    private boolean mCallOnPageSelectedAfterResume = false;


    public LibraryListFragment() {
        // Required empty public constructor
    }

    // to support library chooser mode.
    public static LibraryListFragment getInstanceInChooserMode() {
        LibraryListFragment fragment = new LibraryListFragment();
        Bundle args = new Bundle();
        args.putBoolean(LIBRARY_CHOOSER_MODE, true);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the deferred-select flag across re-creation; the key must match the one
            // written in onSaveInstanceState.
            mCallOnPageSelectedAfterResume = savedInstanceState.getBoolean("shouldCallOnPageSelectedOnStart");
        }

        if (getArguments() != null) {
            mLibraryChooserMode = getArguments().getBoolean(LIBRARY_CHOOSER_MODE, false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The manager is fetched here, so onStart, the click handlers and the adapter all depend
        // on onAttach having run first.
        mLibraryManager = ColorLibraryManager.getInstance(activity);

        mProgress = new ProgressDialog(activity);
        // Both cancel (the dialog is cancelable) and dismiss reset the flag, so a later
        // showProgressDialog can show the dialog again.
        mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mProgressDialogShown = false;
            }
        });

        mProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mProgressDialogShown = false;
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();

        // Each registration here has a matching removal in onStop, so callbacks arrive only while
        // the fragment is started.
        NetworkStatusNotificationCenter.getInstance().registerListener(this);

        mLibraryManager.registerListener(this);

        AdobeLocalNotificationCenter.getDefaultNotificationCenter().addObserver(AdobeInternalNotificationID.AdobeAuthLoginExternalNotification, this);
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().addObserver(AdobeInternalNotificationID.AdobeAuthLoginNotification, this);
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().addObserver(AdobeInternalNotificationID.AdobeAuthLogoutNotification, this);


        //Check if onPageSelected was deferred in onSaveInstanceState, call it here.
        if (mCallOnPageSelectedAfterResume) {
            mCallOnPageSelectedAfterResume = false;
            onPageSelected();
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        NetworkStatusNotificationCenter.getInstance().unregisterListener(this);

        mLibraryManager.unregisterListener(this);

        AdobeLocalNotificationCenter.getDefaultNotificationCenter().removeObserver(AdobeInternalNotificationID.AdobeAuthLoginExternalNotification, this);
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().removeObserver(AdobeInternalNotificationID.AdobeAuthLoginNotification, this);
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().removeObserver(AdobeInternalNotificationID.AdobeAuthLogoutNotification, this);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // app is going background. Check if the pageSelect was called.
        if (mPageSelected) {
            // If yes, call pageUnselect and setting flag to call pageSelect on start.
            onPageUnselected();
            mCallOnPageSelectedAfterResume = true;
        }

        // Stores true only when the page was selected at save time, or when a deferred select had
        // not yet been consumed.
        outState.putBoolean("shouldCallOnPageSelectedOnStart", mCallOnPageSelectedAfterResume);

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.creativesdkcolor_fragment_library_list, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNetworkLogoutView = view.findViewById(R.id.library_list_logged_out_view);
        mNoNetWorkView = view.findViewById(R.id.library_list_no_network_view);

        mAddLibraryButton = view.findViewById(R.id.add_lib_button);
        mAddLibraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entered name returns through onActivityResult with GET_NAME, where the
                // library is created.
                EditNameActivity.launch(LibraryListFragment.this, GET_NAME, getString(R.string.create_library), null,
                        getString(R.string.new_name), getString(R.string.create),getString(R.string.cancel));
            }
        });

        // setting up library list
        mRecyclerView = (RecyclerView) view.findViewById(R.id.library_listView);
        mAdapter = new LibraryAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A Handler built with no arguments binds to the looper of the current thread, which is
        // the main thread for view callbacks; the listener callbacks post their view work through
        // it.
        mMainHandler = new Handler();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A color picked in the items screen is forwarded unchanged to the host activity, which
        // then finishes.
        if ((requestCode == PICK_COLOR) && (resultCode == Activity.RESULT_OK)) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }

        if ((requestCode == GET_NAME) && (resultCode == Activity.RESULT_OK)) {
            // Reads the name typed in EditNameActivity and asks the manager to create a library
            // with it.
            BundleWrapper<EditNameBundleKeys> resultWrapper = new BundleWrapper<EditNameBundleKeys>(data.getExtras());
            mLibraryManager.createLibraryWithName(resultWrapper.getString(EditNameBundleKeys.NAME));
        }
    }

    public void showProgressDialog() {

        // The dialog needs the page to be visible, no dialog already up, the first sync still
        // pending, the user signed in and the network up. For example, once firstSyncDone has set
        // mSyncDone, this call shows nothing.
        if (mPageSelected && !mProgressDialogShown) {

            if (!mSyncDone && !mLoggedOut && mNetworkAvailable) {
                mProgress.setMessage(getString(R.string.syncing_library));
                mProgress.setCancelable(true);
                mProgress.show();
                mProgressDialogShown = true;
            }
        }
    }

    private void dismissProgressDialog() {
        // Dismissing is safe to call repeatedly, because the flag makes a second call a no-op.
        if (mProgressDialogShown) {
            mProgress.dismiss();
            mProgressDialogShown = false;
        }
    }

    /**
     * Visibility is derived only from the flags. Logged out shows just the logged-out view. Signed
     * in, offline and not yet synced shows just the no-network view. Signed in and offline after a
     * sync still shows the list. Signed in and online shows the list.
     */
    private void showNetworkLogoutOrLibraryListView() {
        mNetworkLogoutView.setVisibility(mLoggedOut ? View.VISIBLE : View.GONE);
        mNoNetWorkView.setVisibility((!mLoggedOut && !mNetworkAvailable && !mSyncDone) ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility((!mLoggedOut && (mNetworkAvailable || mSyncDone)) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageSelected() {
        mPageSelected = true;
        // Selecting the page may bring up the sync dialog if a first sync is still pending.
        showProgressDialog();
    }

    @Override
    public void onPageUnselected() {
        mPageSelected = false;
        // Leaving the page always hides the dialog, so it never stays up over another page.
        dismissProgressDialog();
    }

    @Override
    public boolean onBackPressed() {
        // lib list is not using for back press.
        return false;
    }

    @Override
    public void wentOnline() {
        // The flag is set on the caller's thread; the dialog and view changes are posted to the
        // main thread.
        mNetworkAvailable = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                showProgressDialog();
                showNetworkLogoutOrLibraryListView();
            }
        });
    }

    @Override
    public void wentOffline() {
        mNetworkAvailable = false;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                showNetworkLogoutOrLibraryListView();
            }
        });
    }

    @Override
    public void firstSyncDone() {
        // After the first sync the dialog is closed, the rows are rebound with synced data, and
        // row taps start to act.
        mSyncDone = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void librariesUpdated() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Library changes only rebind rows; view visibility is left as it is.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onLogout() {
        // Clearing mSyncDone means the next login shows the sync dialog again, and row taps are
        // ignored until firstSyncDone runs again.
        mLoggedOut = true;
        mSyncDone = false;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                showNetworkLogoutOrLibraryListView();
            }
        });
    }

    /**
     * Touches views directly, so it must run on the main thread; update posts it there.
     */
    public void onLogin() {
        mLoggedOut = false;
        showProgressDialog();
        showNetworkLogoutOrLibraryListView();
    }

    @Override
    public void update(Observable observable, Object data) {

        if (data instanceof AdobeNotification) {

            AdobeNotification notification = (AdobeNotification) data;

            // Both login notifications lead to the same posted onLogin; logout calls onLogout
            // directly, which posts its own view work.
            if ((notification.getId() == AdobeInternalNotificationID.AdobeAuthLoginExternalNotification) ||
                    (notification.getId() == AdobeInternalNotificationID.AdobeAuthLoginNotification)) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLogin();
                    }
                });
            }

            if (notification.getId() == AdobeInternalNotificationID.AdobeAuthLogoutNotification) {
                onLogout();
            }
        }
    }

    private class LibraryAdapter extends RecyclerView.Adapter<LibraryAdapter.LibraryViewHolder> {

        private LayoutInflater inflater;
        private Context context;

        public LibraryAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public LibraryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.creativesdkcolor_library_item, parent, false);
            LibraryViewHolder viewHolder = new LibraryViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LibraryViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            // A null library list counts as zero rows.
            return mLibraryManager.getSortedLibraries() != null ? mLibraryManager.getSortedLibraries().size() : 0;
        }

        class LibraryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private View itemView;
            private View libNameView;
            private View defLibMarkView;
            private View libMetaInfoView;

            public LibraryViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                this.itemView = itemView;
                this.libNameView = itemView.findViewById(R.id.library_name);
                this.defLibMarkView = itemView.findViewById(R.id.selected_lib_mark);
                this.libMetaInfoView = itemView.findViewById(R.id.library_meta_info);
            }

            @Override
            public void onClick(View v) {

                // Taps before the first sync finishes are ignored.
                if (mSyncDone) {
                    // The layout position indexes the same sorted list that bindData used to fill
                    // this row.
                    AdobeLibraryComposite lib = mLibraryManager.getSortedLibraries().get(getLayoutPosition());
                    mLibraryManager.setCurrentLibrary(lib);

                    if (mLibraryChooserMode) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        Intent intent = new Intent(getActivity(), LibraryColorItemsListActivity.class);
                        startActivityForResult(intent, PICK_COLOR);
                    }
                }
            }

            private void bindData(int position) {
                List<AdobeLibraryComposite> libs = mLibraryManager.getSortedLibraries();
                // A null list leaves the row as it was bound before.
                AdobeLibraryComposite lib = libs != null ? libs.get(position) : null;
                if (lib != null) {
                    // Compares references, so only the very object the manager holds as current
                    // gets the mark.
                    defLibMarkView.setVisibility(lib == mLibraryManager.getCurrentLibrary() ? View.VISIBLE : View.INVISIBLE);
                    ((TextView) libNameView).setText(mLibraryManager.getLibraryName(lib));
                    ((TextView) libMetaInfoView).setText(getLibMetaData(lib));
                }
            }

            private String getLibMetaData(AdobeLibraryComposite lib) {

                int colorCount = mLibraryManager.countColorsInLibrary(lib);
                int themeCount = mLibraryManager.countThemesInLibrary(lib);
                String descString = "";

                // Picks one of four strings by singular or plural count. For example, 1 color and
                // 3 themes uses lib_row_desc_s_p filled with 3, and 0 colors with 0 themes falls
                // to lib_row_desc_p_p filled with 0 and 0.
                if ((1 == colorCount) && (1 == themeCount)) {
                    descString = context.getResources().getString(R.string.lib_row_desc_s_s);
                } else if ((1 == colorCount) && (1 != themeCount)) {
                    descString = String.format(context.getResources().getString(R.string.lib_row_desc_s_p), themeCount);
                } else if ((1 != colorCount) && (1 == themeCount)) {
                    descString = String.format(context.getResources().getString(R.string.lib_row_desc_p_s), colorCount);
                } else {
                    descString = String.format(context.getResources().getString(R.string.lib_row_desc_p_p), colorCount, themeCount);
                }

                return descString;
            }
        }
    }

}
