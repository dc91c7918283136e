/*
 * Runs a started service that keeps an audio player in the foreground behind a custom media
 * notification. The static helpers create and cancel send start intents with a command extra: 1
 * shows the notification, and any other value removes it. The stop helper ends the service. Before
 * sending its intent, create stores the AudioObject in a static field, and onStartCommand reads
 * that field on every command. When the object's type is MyAudio.TYPE_INIT, the service builds a
 * MyAudio for its URL and reports code 0 through the object's callback. The notification buttons
 * send broadcasts with the actions action.prev, action.play, action.pause, action.next and
 * action.toApp.
 */
package com.example.splugin_xiaoetong.service8;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONObject;
import com.example.splugin_xiaoetong.AudioObject;
import com.example.splugin_xiaoetong.MyAudio;
import com.example.splugin_xiaoetong.R;

public class ForeGroundService extends Service {
    public static final String TAG = ForeGroundService.class.getSimpleName();
    //Notification
    public static final String CHANNEL = "MusicPlay foreground";
    public static final String CHANNEL_NAME = "MusicPlay";
    private static final String COMMAND = "command";
    public static NotificationManager manager = null;
    public static String packageName = null;
    public static Notification.Builder builder = null;
    /**
     * Shared between the static helpers and the service instance. It must be set by create before
     * any command arrives, because onStartCommand dereferences it for cancel too.
     */
    public static AudioObject audioObject;
    public static MyAudio audio;
    public static RemoteViews remoteViews;

    public static void create(Context context, AudioObject audioObject) {
        ForeGroundService.audioObject = audioObject;
        Intent intent = new Intent(context, ForeGroundService.class);
        intent.putExtra(COMMAND, 1);
        context.startService(intent);

    }

    /**
     * This goes through startService rather than stopService, so the service keeps running and
     * only loses its foreground status and notification.
     */
    public static void cancel(Context context) {
        Intent intent = new Intent(context, ForeGroundService.class);
        intent.putExtra(COMMAND, 2);
        context.startService(intent);
    }


    /**
     * Unlike cancel, this ends the service itself, which leads to onDestroy.
     */
    public static void stop(Context context) {
        context.stopService(new Intent(context, ForeGroundService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service is restarted with no intent after its process died, which took
        // audioObject with it: there is nothing to play, so it ends.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // An intent without the extra yields 0, which takes the same removal branch as command 2.
        int command = intent.getIntExtra(COMMAND, 0);

        // This check runs before the command is looked at, so a cancel with a TYPE_INIT object
        // also builds and initialises a new MyAudio and invokes the callback again.
        if (audioObject.getType() == MyAudio.TYPE_INIT) {
            audio = new MyAudio(audioObject.getUrl());
            audio.initAudio(false);
            audioObject.getCallback().invoke(new JSONObject() {
                {
                    put("code", 0);
                }
            });
        }

        if (command == 1) {
            // The id is the same on every call, so a repeated create replaces the one notification
            // instead of adding a second.
            startForeground(-1127793430, getNotification(intent));
        } else {
            stopForeground(true);
        }
        // Service's default result is sticky, which is why the null-intent case above is needed.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void cancelNotification() {
        stopForeground(false);

    }

    private Notification getNotification(Intent intent) {
        // 定义通知的channelID ，创建NotificationManager
        String channelId = getChannel();
        remoteViews = new RemoteViews(getPackageName(), R.layout.notificationviews);
        remoteViews.setTextViewText(R.id.musicTitle, audioObject.getName());
        Intent prev = new Intent("action.prev");
        // Each PendingIntent has its own action, so the five stay distinct even if uptimeMillis
        // gives several of them the same request code. FLAG_UPDATE_CURRENT reuses a matching one
        // and refreshes its extras.
        PendingIntent prevPI = PendingIntent.getBroadcast(this, (int) SystemClock.uptimeMillis(), prev, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.prev, prevPI);
        Intent play = new Intent("action.play");
        PendingIntent playPI = PendingIntent.getBroadcast(this, (int) SystemClock.uptimeMillis(), play, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.play, playPI);
        Intent pause = new Intent("action.pause");
        PendingIntent pausePI = PendingIntent.getBroadcast(this, (int) SystemClock.uptimeMillis(), pause, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.pause, pausePI);
        Intent next = new Intent("action.next");
        PendingIntent nextPI = PendingIntent.getBroadcast(this, (int) SystemClock.uptimeMillis(), next, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.next, nextPI);
        Intent toApp = new Intent("action.toApp");
        PendingIntent toAppPI = PendingIntent.getBroadcast(this, (int) SystemClock.uptimeMillis(), toApp, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.musicTitle, toAppPI);
        builder = new Notification.Builder(this, channelId);
        // Each setContentIntent call replaces the previous one, so only toAppPI is kept as the tap
        // action for the whole notification. The buttons in remoteViews keep their own intents.
        builder.setSmallIcon(R.drawable.logo)
                .setContent(remoteViews)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentTitle("Title")
                .setContentIntent(prevPI)
                .setContentIntent(playPI)
                .setContentIntent(pausePI)
                .setContentIntent(nextPI)
                .setContentIntent(toAppPI)
                .setShowWhen(false)
                .setContentText("Content")    //显示通知内容
                .setAutoCancel(false)   //将AutoCancel设为true后，当你点击通知栏的notification后，它会自动被取消消失
                .setDefaults(256);
        // 构建通知
        Notification notification = builder.build();
        return notification;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy : " + this.toString());
    }

    /**
     * 判断当前手机版本sdk是否不低于26，是则通过createChanel（）创建NotificationChannel，并返回CHANNEL_ID,版本低于26则直接返回CHANNEL_ID
     *
     * @return CHANNEL_ID
     */
    private String getChannel() {
        String CHANNEL_ID = "";
        // Channels exist only from API 26. Below that, the id is returned unregistered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CHANNEL_ID = createChanel();
        } else {
            CHANNEL_ID = CHANNEL;
        }
        return CHANNEL_ID;
    }

    /**
     * 26 + 必须要创建NotificationChannel
     * 创建notification NotificationChannel 设定必要权限参数
     *
     * @return CHANNEL_ID
     */
    private String createChanel() {
        // The channel is built as high importance but lowered to low before it is registered, so
        // it registers as low importance. Registering the same id on later notifications keeps a
        // single channel.
        NotificationChannel chan = new NotificationChannel(CHANNEL, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        chan.setImportance(NotificationManager.IMPORTANCE_LOW);
        chan.enableLights(true);
        chan.setLightColor(Color.RED);
        chan.setShowBadge(true);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        //获取系统的通知管理
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //创建通道
        manager.createNotificationChannel(chan);
        return CHANNEL;
    }
}
