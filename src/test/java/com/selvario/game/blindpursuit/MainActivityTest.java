/*
 * Drives MainActivity under Robolectric the way a player would, with real touch events,
 * MediaPlayer voices and TextToSpeech output. Each MediaPlayer source is recorded in played and
 * lasts 400 ms, so playThrough's 450 ms of looper time finishes one voice and fires its callback.
 * Speech is checked through the last TextToSpeech shadow, which only speaks after engineReady.
 * Gestures are synthesised as down, move and up events. Sound effects are read from the activity's
 * SoundPool through reflection. The tests follow level 1 into level 2, tracing the player's
 * coordinates to reach each target.
 */
package com.selvario.game.blindpursuit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The game as Android starts it: gestures on the view, voices through MediaPlayer, speech through TTS. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class MainActivityTest {

    /**
     * Every data source MediaPlayer is asked about, in the order asked, including repeats.
     */
    private final List<DataSource> played = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowTextToSpeech tts;

    @Before
    public void start() {
        // Each voice is known by where its raw resource starts in the resource package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "@" + offset);
        // MediaInfo(400, 0) gives each voice a 400 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> { played.add(ds); return new ShadowMediaPlayer.MediaInfo(400, 0); });
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @After
    public void stop() { controller.pause().stop().destroy(); }

    /**
     * The shadow never runs init on its own, so each test decides when the engine becomes ready.
     */
    private void engineReady() { tts.getOnInitListener().onInit(TextToSpeech.SUCCESS); }

    private void playThrough() { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(450)); }

    /**
     * The source is built from the raw resource's offset through the same transform, so it
     * compares equal to what played recorded for that voice.
     */
    private DataSource voice(int rawId) throws Exception {
        try (AssetFileDescriptor afd = activity.getResources().openRawResourceFd(rawId)) {
            return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        }
    }

    /**
     * Title, subtitle and objective joined with "。", as enterLevel speaks them.
     */
    private static final String TITLE_1 = "第一段 黄葛巷口。雨夜 · 报案人在等。摸到巷子口，找到报案人老周";

    private String spoken() { return tts.getLastSpokenText(); }

    private View board() { return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0); }

    /**
     * The three events are 30 ms apart. With equal start and end points they make a tap; a long
     * span makes a fling. The looper is not advanced.
     */
    private void gesture(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        View v = board();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * A dx of -500 turns by -45°. turnRight turns by +45°. walk's upward dy of -600 takes one step
     * per loop.
     */
    private void turnLeft() { gesture(600, 500, 100, 500); }
    private void turnRight() { gesture(100, 500, 600, 500); }
    private void walk(int metres) { for (int i = 0; i < metres; i++) gesture(500, 900, 500, 300); }
    private void tap() { gesture(500, 500, 500, 500); }

    /** Level 1: 老周 stands at (4, 12); this ends one metre from him, facing him. */
    private void reachZhou() {
        walk(12);
        turnRight();
        turnRight();
        walk(3);
    }

    /**
     * Idling the looper past the long-press timeout while the finger is down fires onLongPress
     * before the up event.
     */
    private void longPress() {
        long t = SystemClock.uptimeMillis();
        board().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        board().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Reads the private sfx field, then its pool field.
     */
    private ShadowSoundPool sounds() {
        SfxPool sfx = ReflectionHelpers.getField(activity, "sfx");
        return shadowOf((SoundPool) ReflectionHelpers.getField(sfx, "pool"));
    }

    @Test
    public void startPlaysFirstVoiceThenSpeaksTitleAndSetsStatus() throws Exception {
        engineReady();
        assertTrue(played.contains(voice(R.raw.v_intro)));
        assertEquals(null, spoken());
        playThrough();
        assertEquals(TITLE_1, tts.getSpokenTextList().get(0));
        assertEquals("老周在正前方，十几米，朝这个方向走", spoken());
        longPress();
        assertEquals(TITLE_1 + "。老周在正前方，十几米，朝这个方向走。", spoken());
    }

    @Test
    public void turningAndWalkingSpeakTheGuidanceAndStep() {
        engineReady();
        playThrough();
        turnRight();
        assertEquals("老周在左前方，十几米，往左边偏一点", spoken());
        longPress();
        assertTrue(spoken().endsWith("。老周在左前方，十几米，往左边偏一点。"));
        walk(1);
        assertEquals("老周在左前方，七八米，往左边偏一点", spoken());
        assertTrue(sounds().wasResourcePlayed(R.raw.sfx_step1));
    }

    @Test
    public void meetingTheHelperEndsTheLevelAndTheNextVoicePlays() throws Exception {
        engineReady();
        playThrough();
        reachZhou();
        tap();
        assertTrue(played.contains(voice(R.raw.v_clue)));
        assertFalse(played.contains(voice(R.raw.v_battle)));
        playThrough();
        assertTrue(played.contains(voice(R.raw.v_battle)));
        playThrough();
        assertTrue(tts.getSpokenTextList().contains("第二段 地下车库。负二层 · 两个人。放倒车库里两个嫌疑人"));
    }

    @Test
    public void aStrikeOffTheHeadingIsBlockedAndStrikesOnItDownTheEnemy() {
        engineReady();
        playThrough();
        reachZhou();
        tap();
        playThrough();
        playThrough();
        // Level 2: 阿龙 at (-6, 17) is the nearest once the player stands at (0, 17).
        walk(17);
        turnLeft();
        turnLeft();
        walk(5);
        turnLeft();
        tap();
        assertTrue(sounds().wasResourcePlayed(R.raw.sfx_block));
        assertFalse(sounds().wasResourcePlayed(R.raw.sfx_hurt));
        turnRight();
        for (int i = 0; i < 3; i++) {
            tap();
            // Quick taps, well inside the double-tap window: each one is still a strike.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(150));
        }
        assertTrue(sounds().wasResourcePlayed(R.raw.sfx_hurt));
        assertFalse(sounds().wasResourcePlayed(R.raw.sfx_fall));
        tap();
        assertTrue(sounds().wasResourcePlayed(R.raw.sfx_fall));
        assertTrue(spoken().startsWith("阿飞在"));
    }

    @Test
    public void resumeEntersTheNextLevelWhenPauseCutTheDoneVoice() throws Exception {
        engineReady();
        playThrough();
        reachZhou();
        tap();
        controller.pause();
        assertTrue(tts.isStopped());
        controller.resume();
        assertTrue(played.contains(voice(R.raw.v_battle)));
    }

    @Test
    public void speechAskedForBeforeTheEngineIsReadyIsSpokenOnceItIs() {
        playThrough();
        assertEquals(null, spoken());
        engineReady();
        assertEquals(List.of(TITLE_1, "老周在正前方，十几米，朝这个方向走"), tts.getSpokenTextList());
    }
}
