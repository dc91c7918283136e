// Stand-in for the uni-app SDK, which the app provides at run time: only what this plug-in uses.
package io.dcloud.feature.uniapp.common;

import android.content.Context;

/** The page instance a module runs in. */
public class WXSDKInstance {
    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    /** The Context the module runs in: the app's Activity. */
    public Context getContext() {
        return context;
    }
}
