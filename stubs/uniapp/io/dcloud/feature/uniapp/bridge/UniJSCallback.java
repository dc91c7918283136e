// Stand-in for the uni-app SDK, which the app provides at run time: only what this plug-in uses.
package io.dcloud.feature.uniapp.bridge;

/** A JS callback handed to a module method by the host. */
public interface UniJSCallback {
    /** Calls the JS callback once; the host may drop it afterwards. */
    void invoke(Object data);

    /** Calls the JS callback and keeps it for further calls. */
    void invokeAndKeepAlive(Object data);
}
