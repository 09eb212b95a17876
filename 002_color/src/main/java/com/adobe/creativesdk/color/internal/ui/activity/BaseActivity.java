/*
 * Gives every colour screen one shared onCreate step: after AppCompatActivity's own setup, it
 * starts AdobeNetworkReachability's notifier with the activity. A subclass gets this only if it
 * calls super.onCreate.
 */
package com.adobe.creativesdk.color.internal.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.adobe.creativesdk.foundation.adobeinternal.net.AdobeNetworkReachability;

/**
 * The AppCompatActivity every colour screen extends. It starts watching connectivity, so the
 * screens' NetworkStatusNotificationCenter hears when the network goes and comes back.
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdobeNetworkReachability.startNotifier(this);
    }
}
