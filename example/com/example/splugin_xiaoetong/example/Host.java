package com.example.splugin_xiaoetong.example;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.example.splugin_xiaoetong.XiaoETongTest;
import com.example.splugin_xiaoetong.phone.Phone;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.WXSDKInstance;

import org.robolectric.Robolectric;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The uni-app host's part: the module XiaoETongTest in a page around an Activity, its JS methods
 * called by name, and a JS callback. Each call is followed by what the phone does meanwhile.
 */
public class Host {
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final Phone phone = new Phone(activity.getApplication());
    public final XiaoETongTest module = new XiaoETongTest();
    /** What the host saw, in order and from any thread: "callback <json>", "keepAlive <json>" and the phone's lines. */
    public final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    private final UniJSCallback callback = new UniJSCallback() {
        @Override
        public void invoke(Object data) {
            heard.add("callback " + JSON.toJSONString(data));
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            heard.add("keepAlive " + JSON.toJSONString(data));
        }
    };

    public Host() {
        module.mWXSDKInstance = new WXSDKInstance(activity);
    }

    /**
     * Calls the module's JS method of that name with args, a comma-separated list of JSON values,
     * and the callback for a UniJSCallback parameter. Returns what the method returns.
     */
    public Object call(String method, String args) throws Exception {
        for (Method candidate : XiaoETongTest.class.getMethods()) {
            if (candidate.getName().equals(method) && candidate.isAnnotationPresent(UniJSMethod.class)) {
                JSONArray values = JSON.parseArray("[" + args + "]");
                Class<?>[] types = candidate.getParameterTypes();
                Object[] params = new Object[types.length];
                int next = 0;
                for (int i = 0; i < types.length; i++) {
                    params[i] = types[i] == UniJSCallback.class
                            ? callback : TypeUtils.cast(values.get(next++), types[i], ParserConfig.getGlobalInstance());
                }
                try {
                    return candidate.invoke(module, params);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                } finally {
                    settle();
                }
            }
        }
        throw new NoSuchMethodException(method);
    }

    public void tap(String viewId) throws Exception {
        phone.tap(viewId);
        settle();
    }

    public void waitFor(int ms) throws Exception {
        phone.letTimePass(ms);
        settle();
    }

    public void settle() throws Exception {
        heard.addAll(phone.settle());
    }

    /** Takes and returns what was heard so far. */
    public List<String> drain() {
        synchronized (heard) {
            List<String> taken = new ArrayList<>(heard);
            heard.clear();
            return taken;
        }
    }
}
