/*
 * Immutable event that names a tool to open directly together with a Bundle of options for it,
 * fixed at construction.
 */
package com.adobe.creativesdk.aviary.internal.events;

import android.os.Bundle;

import com.adobe.creativesdk.aviary.internal.filters.ToolLoaderFactory;

public class QuickLaunchEvent {
    public final ToolLoaderFactory.Tools tool;
    public final Bundle options;

    public QuickLaunchEvent( ToolLoaderFactory.Tools tool, Bundle options ) {
        this.tool = tool;
        this.options = options;
    }
}
