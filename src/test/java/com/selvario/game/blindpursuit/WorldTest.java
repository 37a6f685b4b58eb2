/*
 * Checks the pieces of World that every guidance line is built from: the eight bearing names,
 * relative bearing wrapping, distance buckets, and the action words at their angle edges. It also
 * checks that AudioKit's beep interval is clamped and grows with distance.
 */
package com.selvario.game.blindpursuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The navigation words and the beeper's pace that every move of the game rests on. */
public class WorldTest {

    @Test
    public void bearingNameSectors() {
        assertEquals("正前方", World.bearingName(0f));
        assertEquals("正前方", World.bearingName(337.5f));
        assertEquals("右前方", World.bearingName(22.5f));
        assertEquals("右手边", World.bearingName(90f));
        assertEquals("右后方", World.bearingName(157f));
        assertEquals("正后方", World.bearingName(180f));
        assertEquals("左后方", World.bearingName(225f));
        assertEquals("左手边", World.bearingName(-90f));
        assertEquals("左前方", World.bearingName(-30f));
    }

    @Test
    public void relativeBearingWrapsPast180() {
        assertEquals(100f, World.relativeBearing(0f, 0f, 350f, 1f, 0f), 1e-4f);
        assertEquals(-100f, World.relativeBearing(0f, 0f, 10f, -1f, 0f), 1e-4f);
        assertEquals(90f, World.relativeBearing(2f, 3f, 270f, 2f, 9f), 1e-4f);
    }

    @Test
    public void distanceWordsBucketsAndRoundingPast18() {
        assertEquals("脚边", World.distanceWords(1.99f));
        assertEquals("不到四米", World.distanceWords(2f));
        assertEquals("五六米", World.distanceWords(4f));
        assertEquals("七八米", World.distanceWords(8f));
        assertEquals("十几米", World.distanceWords(12f));
        assertEquals("20米开外", World.distanceWords(18f));
        assertEquals("20米开外", World.distanceWords(22f));
        assertEquals("25米开外", World.distanceWords(23f));
    }

    /** The target stands 10 m along +y, so the heading alone sets the relative angle exactly. */
    private static String action(float heading) {
        return World.guidance(0f, 0f, heading, 0f, 10f, "X");
    }

    @Test
    public void guidanceActionsAtTheirEdges() {
        assertEquals("X在右前方，七八米，朝这个方向走", action(335f));
        assertTrue(action(25f).endsWith("朝这个方向走"));
        assertTrue(action(294f).endsWith("要往右转"));
        assertTrue(action(295f).endsWith("往右边偏一点"));
        assertTrue(action(65f).endsWith("往左边偏一点"));
        assertTrue(action(66f).endsWith("要往左转"));
        assertTrue(action(205f).endsWith("要往右转"));
        assertTrue(action(204f).endsWith("掉头，反起了"));
        assertTrue(action(155f).endsWith("要往左转"));
        assertTrue(action(156f).endsWith("掉头，反起了"));
    }

    @Test
    public void beepIntervalIsClamped() {
        assertEquals(0.08f, AudioKit.interval(-5f), 1e-6f);
        assertEquals(AudioKit.interval(36f), AudioKit.interval(100f), 1e-6f);
        assertTrue(AudioKit.interval(10f) < AudioKit.interval(20f));
    }
}
