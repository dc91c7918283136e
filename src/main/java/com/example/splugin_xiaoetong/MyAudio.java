/*
 * Wraps one MediaPlayer that streams from a URL, and mirrors its play or pause state into the
 * notification views that ForeGroundService holds in static fields. initAudio must run before
 * stop, pause, play, seekTo, changeSpeed and the progress timer, since all of them use mediaPlayer
 * directly. clear releases the player and sets it to null, so another initAudio is needed before
 * further use. onListener starts a ticker that sends duration, position, play state and the
 * current song's fields as JSON to a JS callback that stays alive across calls. The static
 * notificationNextAndPrevClickListener lets MyBroadCastReceiver reach the callback registered
 * here.
 */
package com.example.splugin_xiaoetong;

import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONObject;
import com.example.splugin_xiaoetong.service8.ForeGroundService;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MyAudio {

    private String url;

    /**
     * State codes for type; the shown code reads and writes type only through getType and setType,
     * and XiaoETongTest passes TYPE_INIT when it builds an AudioObject.
     */
    public static final int TYPE_PLAY = 0;
    public static final int TYPE_PAUSE = 1;
    public static final int TYPE_STOP = 2;
    public static final int TYPE_BUFFER = 3;
    public static final int TYPE_INIT = 4;


    private int type = TYPE_STOP;
    private MediaPlayer mediaPlayer;
    private UniJSCallback jinduCallback;
    /**
     * Each instance has its own Timer, so clear() ends only its own ticks. A cancelled Timer cannot
     * schedule again, which is why onListener builds a new one each time.
     */
    private Timer mTimer;

    private int currentDuration;
    private int duration;
    private TimerTask mTimerTask;

    /**
     * Static, so it is shared by every instance; onNotificationNextAndPrevClickListener sets it
     * and MyBroadCastReceiver reads it on prev and next clicks.
     */
    public static UniJSCallback notificationNextAndPrevClickListener;

    public MyAudio(){

    }
    public MyAudio(String url){
        this.url = url;
    }


    /**
     * Synchronized on the same lock as clear and the timer task, so a tick never reads a player
     * that is being released and replaced. Any earlier player is stopped and released first, so
     * each instance holds at most one. prepareAsync returns at once, and playback starts later in
     * onPrepared when autoPlay is true.
     */
    public synchronized void initAudio(Boolean autoPlay){
        if(mediaPlayer != null ){
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        mediaPlayer = new MediaPlayer();
        try{
            // If setDataSource throws IOException, the catch only prints it and mediaPlayer stays
            // a new, unprepared player.
            mediaPlayer.setDataSource(url);

            mediaPlayer.prepareAsync(); //异步执行
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    int totalDuration = mp.getDuration() / 1000;
                }
            });

            // With autoPlay true, onPrepared calls play(), which also switches the notification to
            // show the pause button.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    int totalDuration = mp.getDuration() / 1000;
                    if(autoPlay){
                        play();
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
        }catch (IOException e){
            e.printStackTrace();
        }
    }


    // 停止播放，先跳转到开头，停止
    public void stop(){
        // Uses pause plus seekTo(0) instead of MediaPlayer.stop, so the player stays prepared and
        // a later play() can call start without preparing again.
        mediaPlayer.pause();
        mediaPlayer.seekTo(0);
        hidePlay();
    }
    // 暂停播放，进度暂停，停止
    public void pause(){
        mediaPlayer.pause();
        hidePlay();
    }

    private void hidePlay(){
        // Shows the play button, hides pause and reposts under the same notification id that
        // play() and MyBroadCastReceiver use, so the existing notification is replaced. This
        // relies on ForeGroundService's static views, builder, manager and audioObject already
        // being set.
        RemoteViews remote =    ForeGroundService.remoteViews ;
        remote.setTextViewText(R.id.musicTitle, ForeGroundService.audioObject.getName());
        remote.setViewVisibility(R.id.play, View.VISIBLE);
        remote.setViewVisibility(R.id.pause, View.GONE);

        ForeGroundService.builder.setContent(remote);
        ForeGroundService.manager.notify(-1127793430, ForeGroundService.builder.build());
    }

    // 继续播放，开始
    public void play(){
        mediaPlayer.start();

        RemoteViews remote = ForeGroundService.remoteViews;
        remote.setTextViewText(R.id.musicTitle, ForeGroundService.audioObject.getName());
        remote.setViewVisibility(R.id.play, View.GONE);
        remote.setViewVisibility(R.id.pause, View.VISIBLE);

        ForeGroundService.builder.setContent(remote);
        ForeGroundService.manager.notify(-1127793430, ForeGroundService.builder.build());
    }

    /**
     * Sets mediaPlayer to null after release, and the timer task checks for that null. mTimer and
     * mTimerTask are cancelled together because onListener always sets both.
     */
    public synchronized void clear(){
        mediaPlayer.release();
        mediaPlayer = null;
        if (mTimerTask != null) {
            mTimer.cancel();
            mTimer = null;
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    public void changeUrl(String url){
        this.url = url;
        // Starts playback again once the new URL has been prepared, because autoPlay is true.
        initAudio(true);
    }

    //改变播放速度
    public void changeSpeed(float speed){
        // setPlaybackParams needs API 23; below that the speed is left unchanged.
        // A non-zero speed starts a paused player, so one that was not playing is paused again.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean playing = mediaPlayer.isPlaying();
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            if(!playing && mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }
        }
    }

    //监听播放时回调
    public void onListener(UniJSCallback jinduCallback){
        this.jinduCallback = jinduCallback;

        // Cancels any earlier ticker first, so each instance runs at most one and only the newest
        // callback gets progress.
        if (mTimerTask != null) {
            mTimer.cancel();
            mTimer = null;
            mTimerTask.cancel();
            mTimerTask = null;
        }

        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread, so it holds the lock that initAudio and clear take before
                // they release the player; this check covers ticks that arrive after clear().
                synchronized (MyAudio.this) {
                    if(mediaPlayer == null) return ;
                    if(MyAudio.this.jinduCallback != null){
                        XiaoETongTest.goCallbackKeepAlive(getAudioInfo().toJSONString(), MyAudio.this.jinduCallback);
                    }
                }
            }
        };
        // No delay and a 500 ms period: the first report goes out at once, then two each second.
        mTimer.schedule(mTimerTask, 0, 500);
    }

    //监听点击通知栏时上一首和下一首的回调
    public void  onNotificationNextAndPrevClickListener(UniJSCallback callback){
        notificationNextAndPrevClickListener = callback;
    }

    /**
     * Duration and position come from MediaPlayer in milliseconds, for example 90000 for a
     * 90-second track, and the song fields come from ForeGroundService.audioObject.
     */
    private JSONObject getAudioInfo(){
        JSONObject object = new JSONObject();
        object.put("duration",mediaPlayer.getDuration());
        object.put("currentDuration",mediaPlayer.getCurrentPosition());
        object.put("isPlay",mediaPlayer.isPlaying());
        object.put("songName", ForeGroundService.audioObject.getName());
        object.put("songUrl", ForeGroundService.audioObject.getUrl());
        object.put("songId", ForeGroundService.audioObject.getSongId());
        return object;
    }
    // 切换进度条，传入参数，单位s
    public void seekTo(int duration){
        // Converts seconds to milliseconds, for example 75 becomes 75000; inputs above 2147483
        // seconds overflow the int product.
        mediaPlayer.seekTo(duration * 1000) ;
    }
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public int getCurrentDuration() {
        return currentDuration;
    }

    public void setCurrentDuration(int currentDuration) {
        this.currentDuration = currentDuration;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
