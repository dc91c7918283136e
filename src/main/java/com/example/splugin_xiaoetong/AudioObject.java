/*
 * Carries one song for the foreground service. The url, JS callback, Activity and type are fixed
 * by the constructor, since they have no setters. Name, songId and the three further urls start
 * null and are filled in afterwards through setters.
 */
package com.example.splugin_xiaoetong;

import android.app.Activity;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * The song that initAudio or changeAudioFile hands to ForeGroundService, with the JS callback and
 * the Activity it came from.
 */
public class AudioObject {

    private String url;
    private String name;
    private String songId;
    private String mainUrl;
    private String renshengUrl;
    private String gudianUrl;
    private int type;
    private UniJSCallback callback;
    private Activity activity;

    /**
     * Name and songId stay null until setName and setSongId are called.
     */
    public AudioObject(String url, UniJSCallback callback, Activity activity, int type){
        this.url = url;
        this.callback = callback;
        this.activity = activity;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public void setRenshengUrl(String renshengUrl) {
        this.renshengUrl = renshengUrl;
    }

    public void setGudianUrl(String gudianUrl) {
        this.gudianUrl = gudianUrl;
    }

    public int getType() {
        return type;
    }

    public UniJSCallback getCallback() {
        return callback;
    }

    public Activity getActivity() {
        return activity;
    }
}
