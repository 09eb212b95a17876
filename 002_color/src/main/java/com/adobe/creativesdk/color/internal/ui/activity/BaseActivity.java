package com.adobe.creativesdk.color.internal.ui.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The AppCompatActivity every colour screen extends.
 */
public class BaseActivity extends AppCompatActivity {
}
