/*
 * Handles the notification's button broadcasts by their action string. Prev and next clicks send
 * "goPrev" or "goNext" to the JS callback kept in MyAudio, but only if one has been registered.
 * Play and pause clicks swap the visible button on the shared RemoteViews, call the service's
 * MyAudio and repost the notification. The toApp action opens the host app's launch activity and
 * collapses the status bar.
 */
package com.example.splugin_xiaoetong;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.example.splugin_xiaoetong.service8.ForeGroundService;

import java.lang.reflect.Method;

public class MyBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        RemoteViews remote = ForeGroundService.remoteViews;
        if (action.equals("action.prev")) {
            if (MyAudio.notificationNextAndPrevClickListener != null) {
                XiaoETongTest.goCallbackKeepAlive("goPrev", MyAudio.notificationNextAndPrevClickListener);
            }
        } else if (action.equals("action.play")) {
            remote.setViewVisibility(R.id.play, View.GONE);
            remote.setViewVisibility(R.id.pause, View.VISIBLE);
            ForeGroundService.builder.setContent(remote);
            
            // MyAudio.play sets the title again to the current song's name before it notifies, so
            // the notification ends up showing the song name.
            remote.setTextViewText(R.id.musicTitle, "播放啦");
            ForeGroundService.audio.play();
            ForeGroundService.manager.notify(-1127793430, ForeGroundService.builder.build());
        } else if (action.equals("action.pause")) {
            remote.setViewVisibility(R.id.play, View.VISIBLE);
            remote.setViewVisibility(R.id.pause, View.GONE);
            ForeGroundService.builder.setContent(remote);

            remote.setTextViewText(R.id.musicTitle, "暂停啦啦啦");
            ForeGroundService.audio.pause();
            ForeGroundService.manager.notify(-1127793430, ForeGroundService.builder.build());
        } else if (action.equals("action.next")) {
            if (MyAudio.notificationNextAndPrevClickListener != null) {
                XiaoETongTest.goCallbackKeepAlive("goNext", MyAudio.notificationNextAndPrevClickListener);
            }
        } else if (action.equals("action.toApp")) {

            PackageManager pm = context.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage("com.sourceDance.interaction");
            // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK, and
            // RESET_TASK_IF_NEEDED brings the app's existing task forward.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(launchIntent, new Bundle());
            collapseStatusBar(context);
        }
    }

    // 通过反射收起通知栏
    private void collapseStatusBar(Context context) {
        try {
            @SuppressLint("WrongConstant") Object statusBarService = context.getSystemService("statusbar");
            Method collapse;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusBarService.getClass().getMethod("collapse");
            } else {
                collapse = statusBarService.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
