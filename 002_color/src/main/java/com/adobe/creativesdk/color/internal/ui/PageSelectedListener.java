package com.adobe.creativesdk.color.internal.ui;

/**
 * Clients can implement this interface to perform custom logic on
 * 'onPageSelected' and 'onPageUnselected' events. To get a notification when a
 * fragment is selected by the user or it becomes unselected. Apps can provide
 * representation for the selected fragment. Example can be changing the
 * strokeColor of the selected fragment.
 */
public interface PageSelectedListener {
    /**
     * Override to provide selected representation
     */
    void onPageSelected();

    /**
     * Override to provide unselected representation
     */
    void onPageUnselected();

    /**
     * Sends a callback to the current fragment when user clicks on the
     * navigation back button. Fragments can handle this callback to do back
     * navigation stuff and return true and override the default implementation,
     * return false then it lets the default implementation works
     * 
     * Warning : If this call back is used by fragments of a page then each page
     * has to implement this call back and return proper status. At any point in
     * time in the composite fragment only the current fragment of that page can
     * return true else false
     * 
     * @return true if the fragment consumes the back navigation event as custom
     *         back navigation else false
     */
    boolean onBackPressed();
}
