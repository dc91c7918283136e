// Stand-in for the phone under the plug-in: what Android does for it, on Robolectric. It starts
// and ends services as asked, taps views of the posted notification, declares playable media and
// has the app com.sourceDance.interaction installed with a launcher activity.
package com.example.splugin_xiaoetong.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Phone {
    public static final String INTERACTION_APP = "com.sourceDance.interaction";

    private final Application app;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    public Phone(Application app) {
        this.app = app;
        ComponentName launcher = new ComponentName(INTERACTION_APP, INTERACTION_APP + ".MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** The phone can play url, ms long; it is prepared as soon as the main looper runs. */
    public static void declareMedia(String url, int ms) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /**
     * Runs the main looper, then does what Android does with the services and activities that were
     * asked for meanwhile. Returns what happened: "service started", "service stopped" and
     * "activity <intent>" lines.
     */
    public List<String> settle() throws ClassNotFoundException {
        List<String> happened = new ArrayList<>();
        ShadowLooper.idleMainLooper();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
                happened.add("service started");
            }
            service.withIntent(intent).startCommand(0, ++startId);
            ShadowLooper.idleMainLooper();
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
                happened.add("service stopped");
            }
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            happened.add("activity " + intent);
        }
        return happened;
    }

    /** The running instance of that service, or null. */
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> service = services.get(type.getName());
        return service == null ? null : type.cast(service.get());
    }

    /** Lets ms pass on the main looper's clock, and in real time for the threads that tick. */
    public void letTimePass(int ms) throws InterruptedException {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        Thread.sleep(ms);
    }

    /** Taps the view of that id name in the notification now posted. */
    public void tap(String viewId) {
        View views = postedViews();
        if (views == null) {
            throw new IllegalStateException("no notification is posted");
        }
        views.findViewById(id(viewId)).performClick();
    }

    /** "<title> play=<visible|gone> pause=<visible|gone>" of the notification now posted, or "none". */
    public String notification() {
        View views = postedViews();
        if (views == null) {
            return "none";
        }
        TextView title = views.findViewById(id("musicTitle"));
        return title.getText() + " play=" + visibility(views, "play") + " pause=" + visibility(views, "pause");
    }

    private View postedViews() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        if (posted.isEmpty()) {
            return null;
        }
        return posted.get(posted.size() - 1).contentView.apply(app, new FrameLayout(app));
    }

    private String visibility(View views, String viewId) {
        return views.findViewById(id(viewId)).getVisibility() == View.VISIBLE ? "visible" : "gone";
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }
}
