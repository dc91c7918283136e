/*
 * Exposes audio control to uni-app JS as a module, with each @UniJSMethod passing the call to the
 * MyAudio held statically in ForeGroundService.audio. initAudio must be called first: it stops and
 * clears any earlier player, builds an AudioObject from the JSON parameters and creates the
 * foreground service on API 26 and up. Apart from isPlaying, the methods use
 * ForeGroundService.audio without a null check. goCallback replies once, and goCallbackKeepAlive
 * keeps the JS callback open for repeated timer and notification events.
 */
package com.example.splugin_xiaoetong;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.example.splugin_xiaoetong.service8.ForeGroundService;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class XiaoETongTest extends UniModule {
    private AudioObject audioObject;
    /**
     * Reads each field with getString, which gives null for a missing key. The Activity comes from
     * the uni-app instance's context, and the AudioObject starts with TYPE_INIT.
     */
    private AudioObject getAudioObjectByJson(JSONObject params,UniJSCallback updateCallback){
        Activity activity=(Activity) mWXSDKInstance.getContext();
        String url = params.getString("url");
        String name = params.getString("name");
        String mainUrl = params.getString("mainUrl");
        String renshengUrl = params.getString("renshengUrl");
        String gudianUrl = params.getString("gudianUrl");
        String songId = params.getString("songId");

        AudioObject audioObject = new AudioObject(url,updateCallback,activity,MyAudio.TYPE_INIT);
        audioObject.setSongId(songId);
        audioObject.setName(name);
        audioObject.setMainUrl(mainUrl);
        audioObject.setRenshengUrl(renshengUrl);
        audioObject.setGudianUrl(gudianUrl);
        return audioObject;
    }

    @UniJSMethod
    public void initAudio(JSONObject params,UniJSCallback updateCallback){
        //停止之前的播放
        if(ForeGroundService.audio != null && ForeGroundService.audio.getMediaPlayer() != null){
            // stop switches the notification to its paused look, then clear releases the player
            // and cancels the progress timer.
            ForeGroundService.audio.stop();
            ForeGroundService.audio.clear();
        }

        Activity activity=(Activity) mWXSDKInstance.getContext();
        audioObject = getAudioObjectByJson(params,updateCallback);
        // The service is created only on API 26 and up; below that no service or player is set up
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ForeGroundService.create(activity,audioObject);
        }
    }

    @UniJSMethod
    public int isPlaying(UniJSCallback updateCallback){
        if(ForeGroundService.audio != null){
            MediaPlayer mediaPlayer = ForeGroundService.audio.getMediaPlayer();
            if(mediaPlayer != null){
                if(mediaPlayer.isPlaying()){
                    return 1;
                }
                return 0;
            }
        }
        return 0;
    }

    @UniJSMethod
    public void stop(UniJSCallback updateCallback){
        ForeGroundService.audio.stop();
        goCallback("", updateCallback);
    }

    @UniJSMethod
    public void clear(UniJSCallback updateCallback){
        ForeGroundService.audio.clear();
        // Stops the service through the Activity stored by this module's last initAudio.
        ForeGroundService.stop(audioObject.getActivity());
        goCallback("", updateCallback);
    }

    @UniJSMethod
    public void pause(UniJSCallback updateCallback){
        ForeGroundService.audio.pause();
        goCallback("", updateCallback);
    }

    @UniJSMethod
    public void play(UniJSCallback updateCallback){
        ForeGroundService.audio.play();
        goCallback("", updateCallback);
    }

    @UniJSMethod
    public void changeUrl(String url,UniJSCallback updateCallback){
        ForeGroundService.audio.changeUrl(url);
        ForeGroundService.audio.play();
        goCallback("", updateCallback);
    }

    @UniJSMethod
    public void changeAudioFile(JSONObject params,UniJSCallback updateCallback){
        // Replaces the static audioObject before changing the URL, so the notification title and
        // the timer's song fields show the new track. The module's own audioObject is not changed.
        ForeGroundService.audioObject =  getAudioObjectByJson(params,updateCallback);
        ForeGroundService.audio.changeUrl(ForeGroundService.audioObject.getUrl());
        goCallback("",updateCallback);
    }

    @UniJSMethod
    public void seekTo(int duration,UniJSCallback updateCallback){
        ForeGroundService.audio.seekTo(duration);
        goCallback("", updateCallback);
    }

    @UniJSMethod
    public void changeSpeed(float speed){
        ForeGroundService.audio.changeSpeed(speed);
    }

    @UniJSMethod
    public void onListener(UniJSCallback updateCallback){
        ForeGroundService.audio.onListener(updateCallback);
    }

    @UniJSMethod
    public void onNotificationNextAndPrevClickListener(UniJSCallback updateCallback){
        ForeGroundService.audio.onNotificationNextAndPrevClickListener(updateCallback);
    }


    public static void goCallback(String data, UniJSCallback updateCallback) {
        JSONObject objectMessage = new JSONObject() {
            {
                // Compares references: callers here pass the literal "", which is interned, so
                // they send data 0, while any other string is sent as it is.
                put("data", data == "" ? 0 : data);
            }
        };

        updateCallback.invoke(objectMessage);
    }

    /**
     * invokeAndKeepAlive leaves the JS callback usable, so the 500 ms ticker and the notification
     * clicks can call it many times.
     */
    public static void goCallbackKeepAlive(String data, UniJSCallback updateCallback) {
        JSONObject objectMessage = new JSONObject() {
            {
                put("data", data == "" ? 0 : data);
            }
        };

        updateCallback.invokeAndKeepAlive(objectMessage);
    }
}
