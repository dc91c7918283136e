/*
 * Each test starts a new Host after resetting the plug-in's static player and listener, declares
 * two playable songs of 180 s and 240 s, and loads the first through initAudio. The tests call JS
 * methods by name through the host and tap views of the posted notification through the Phone.
 * They then check the callbacks heard, the shadow MediaPlayer's state and position, and the
 * notification's title and button visibility. Main-looper time is moved with ShadowLooper, but
 * progress ticks arrive in real time, so tickOf polls the heard list between sleeps.
 */
package com.example.splugin_xiaoetong;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.splugin_xiaoetong.example.Host;
import com.example.splugin_xiaoetong.phone.Phone;
import com.example.splugin_xiaoetong.service8.ForeGroundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The plug-in's jobs, driven through XiaoETongTest as the uni-app host calls it. */
@RunWith(RobolectricTestRunner.class)
public class XiaoETongTestTest {
    private static final String FIRST_URL = "http://music.example/first.mp3";
    /**
     * A single JSON object, which Host.call casts to the one non-callback parameter of initAudio
     * or changeAudioFile.
     */
    private static final String FIRST = "{\"url\":\"" + FIRST_URL + "\",\"name\":\"First song\",\"songId\":\"1\"}";
    private static final String SECOND_URL = "http://music.example/second.mp3";
    private static final String SECOND = "{\"url\":\"" + SECOND_URL + "\",\"name\":\"Second song\",\"songId\":\"2\"}";
    /**
     * A one-shot callback carrying {"data":0}, as Host writes it with JSON.toJSONString.
     */
    private static final String DATA_0 = "callback {\"data\":0}";

    private Host host;

    @Before
    public void startPlugin() throws Exception {
        // A new process: the plug-in's static state starts empty.
        ForeGroundService.audio = null;
        // Without this reset, a listener registered in an earlier test would hear the prev and
        // next taps that must go unheard.
        MyAudio.notificationNextAndPrevClickListener = null;
        // Declared before the Host exists, so the player initAudio makes can be prepared when
        // settle runs the main looper.
        Phone.declareMedia(FIRST_URL, 180000);
        Phone.declareMedia(SECOND_URL, 240000);
        host = new Host();
        // Checks isPlaying answers 0 before any player exists.
        assertEquals(0, host.call("isPlaying", ""));
        host.call("initAudio", FIRST);
    }

    private MediaPlayer player() {
        // Only valid after initAudio has set the service's static audio, which startPlugin does.
        return ForeGroundService.audio.getMediaPlayer();
    }

    /** Waits up to 5 s for a progress tick about the song of that id and returns its JSON. */
    private JSONObject tickOf(String songId) throws InterruptedException {
        // 100 rounds of 50 ms make the 5 s limit; each round drains everything, so other lines and
        // ticks of other songs are dropped.
        for (int i = 0; i < 100; i++) {
            for (String heard : host.drain()) {
                // A tick is a keepAlive whose data is a JSON string holding an object;
                // substring(10) cuts "keepAlive " and the inner string is parsed a second time.
                if (heard.startsWith("keepAlive {\"data\":\"{")) {
                    JSONObject tick = JSON.parseObject(JSON.parseObject(heard.substring(10)).getString("data"));
                    if (songId.equals(tick.getString("songId"))) {
                        return tick;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no progress tick of song " + songId + " within 5 s");
    }

    @Test
    public void initAudioStartsTheForegroundServiceWithAPreparedPlayer() throws Exception {
        // The callback line comes first because Host.settle appends the phone's lines after
        // whatever was heard during the call.
        assertEquals(asList("callback {\"code\":0}", "service started"), host.drain());
        assertEquals(-1127793430, shadowOf(host.phone.service(ForeGroundService.class)).getLastForegroundNotificationId());
        assertEquals("First song play=visible pause=gone", host.phone.notification());
        MediaPlayer first = player();
        // Prepared once the looper ran, yet initAudio does not start playback.
        assertEquals(State.PREPARED, shadowOf(first).getState());
        assertFalse(first.isPlaying());

        host.call("initAudio", SECOND);
        // No "service started" this time: Phone keeps the running service by class name and only
        // sends it another start command.
        assertEquals(singletonList("callback {\"code\":0}"), host.drain());
        // The first player was released and a different one took its place.
        assertEquals(State.END, shadowOf(first).getState());
        assertNotSame(first, player());
        assertEquals("Second song play=visible pause=gone", host.phone.notification());

        // The phone restarts the sticky service with no intent in a new process, without audioObject.
        ForeGroundService.audioObject = null;
        ForeGroundService restarted = Robolectric.buildService(ForeGroundService.class).create().get();
        restarted.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    @Test
    public void playPauseAndStopDriveThePlayerAndTheNotification() throws Exception {
        host.drain();
        host.call("play", "");
        assertEquals(singletonList(DATA_0), host.drain());
        assertEquals(1, host.call("isPlaying", ""));
        assertEquals("First song play=gone pause=visible", host.phone.notification());

        // Moves the main-looper clock 1 s while playing, so the position read after pause is 1000
        // ms.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        host.call("pause", "");
        assertEquals(singletonList(DATA_0), host.drain());
        assertEquals(0, host.call("isPlaying", ""));
        assertEquals(1000, player().getCurrentPosition());
        assertEquals("First song play=visible pause=gone", host.phone.notification());

        host.call("play", "");
        host.call("stop", "");
        assertEquals(asList(DATA_0, DATA_0), host.drain());
        assertEquals(0, host.call("isPlaying", ""));
        // Unlike pause, stop leaves the position back at 0.
        assertEquals(0, player().getCurrentPosition());
        assertEquals("First song play=visible pause=gone", host.phone.notification());
    }

    @Test
    public void seekToTakesSeconds() throws Exception {
        // The argument is seconds: 90 becomes 90000 ms on the player.
        host.call("seekTo", "90");
        assertEquals(90000, player().getCurrentPosition());
    }

    @Test
    public void changeSpeedSetsThePlayersSpeed() throws Exception {
        // ShadowSpeedMediaPlayer starts a prepared player on any non-zero speed, yet this player
        // must stay stopped with the play button shown.
        host.call("changeSpeed", "1.5");
        assertEquals(1.5f, player().getPlaybackParams().getSpeed(), 0f);
        assertFalse(player().isPlaying());
        assertEquals("First song play=visible pause=gone", host.phone.notification());

        host.call("play", "");
        // Changing speed while playing must keep it playing.
        host.call("changeSpeed", "2");
        assertTrue(player().isPlaying());
    }

    @Test
    public void changeUrlPlaysTheNewUrlOncePrepared() throws Exception {
        // The url is passed as a JSON string, hence the quotes.
        host.call("changeUrl", "\"" + SECOND_URL + "\"");
        assertEquals(DataSource.toDataSource(SECOND_URL), shadowOf(player()).getDataSource());
        // Playing with no play call: changeUrl starts the new source itself once it is prepared.
        assertTrue(player().isPlaying());
    }

    @Test
    public void changeAudioFileNamesTheNewSong() throws Exception {
        // Registered first so that a tick about the new song can be heard.
        host.call("onListener", "");
        host.call("changeAudioFile", SECOND);
        JSONObject tick = tickOf("2");
        assertEquals("Second song", tick.getString("songName"));
        assertEquals(SECOND_URL, tick.getString("songUrl"));
        assertEquals("Second song play=gone pause=visible", host.phone.notification());
        // Ends the ticks so they do not run into later tests.
        host.call("clear", "");
    }

    @Test
    public void onListenerTicksWithProgressUntilClear() throws Exception {
        host.call("play", "");
        // Two seconds on the main-looper clock, so the first tick reports 2000 of the declared
        // 180000 ms.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        host.call("onListener", "");
        JSONObject tick = tickOf("1");
        assertEquals(180000, tick.getIntValue("duration"));
        assertEquals(2000, tick.getIntValue("currentDuration"));
        assertTrue(tick.getBooleanValue("isPlay"));
        assertEquals("First song", tick.getString("songName"));
        assertEquals(FIRST_URL, tick.getString("songUrl"));

        // Another player's ticks outlive this clear, and its own clear ends them.
        List<Object> otherTicks = Collections.synchronizedList(new ArrayList<>());
        // A second player with its own listener shows that clear stops only the ticks of the
        // player it is called on.
        MyAudio other = new MyAudio(SECOND_URL);
        other.initAudio(false);
        ShadowLooper.idleMainLooper();
        other.onListener(new UniJSCallback() {
            @Override
            public void invoke(Object data) {
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                otherTicks.add(data);
            }
        });

        host.call("clear", "");
        // Waits out and drops any tick already under way when clear ran; after the longer sleep
        // the host must hear nothing while the other player still ticks.
        Thread.sleep(100);
        host.drain();
        int otherTicked = otherTicks.size();
        Thread.sleep(1200);
        assertEquals(emptyList(), host.drain());
        assertTrue(otherTicks.size() > otherTicked);
        // Ends the second player's ticks too.
        other.clear();
    }

    @Test
    public void notificationPrevAndNextReachTheRegisteredCallback() throws Exception {
        host.drain();
        // Taps before any listener is registered must produce nothing, not even an error.
        host.tap("prev");
        host.tap("next");
        assertEquals(emptyList(), host.drain());

        host.call("onNotificationNextAndPrevClickListener", "");
        host.tap("prev");
        host.tap("next");
        // Each tap becomes one keepAlive, "goPrev" or "goNext", in tap order.
        assertEquals(asList("keepAlive {\"data\":\"goPrev\"}", "keepAlive {\"data\":\"goNext\"}"), host.drain());
    }

    @Test
    public void notificationPlayAndPausePlayAndPause() throws Exception {
        // The notification's own play view starts the player and swaps the visible button.
        host.tap("play");
        assertTrue(player().isPlaying());
        assertEquals("First song play=gone pause=visible", host.phone.notification());
        host.tap("pause");
        assertFalse(player().isPlaying());
        assertEquals("First song play=visible pause=gone", host.phone.notification());
    }

    @Test
    public void notificationTitleOpensTheInteractionApp() throws Exception {
        host.drain();
        host.tap("musicTitle");
        // Phone.settle reports the started activity as "activity <intent>"; its component must
        // belong to Phone.INTERACTION_APP.
        String opened = host.drain().get(0);
        assertTrue(opened, opened.startsWith("activity ") && opened.contains("cmp=" + Phone.INTERACTION_APP + "/"));
    }

    @Test
    public void clearReleasesThePlayerAndStopsTheService() throws Exception {
        MediaPlayer player = player();
        host.drain();
        host.call("clear", "");
        // The callback comes before the stop that settle reports afterwards.
        assertEquals(asList(DATA_0, "service stopped"), host.drain());
        assertEquals(State.END, shadowOf(player).getState());
        // With the player released, isPlaying is back to 0.
        assertEquals(0, host.call("isPlaying", ""));
    }
}
