// Stand-in for the uni-app SDK, which the app provides at run time: only what this plug-in uses.
package io.dcloud.feature.uniapp.common;

/** Base class of a JS module; the host sets the instance it runs in before calling it. */
public class UniModule {
    public WXSDKInstance mWXSDKInstance;
}
