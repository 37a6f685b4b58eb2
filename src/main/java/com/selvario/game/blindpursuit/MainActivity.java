/*
 * Runs a blind-navigation game through its levels, where the player finds and fights targets by
 * sound and speech. Each level starts the same way: the player is reset to the origin facing +y,
 * the entry voice plays with the ambience ducked, and then the title and the first guidance are
 * spoken. Gestures on the Board view turn, move or strike the player. Each move calls target(),
 * which picks the nearest live enemy, or the unmet NPC once no enemy is left. refresh() rebuilds
 * the status items that the Board draws and that BlindModeController reads out. When no target is
 * left, finishLevel plays the closing voice and then moves to the next level.
 */
package com.selvario.game.blindpursuit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动入口：把世界、语音、音效、距离提示音和盲眼模式串成一局游戏。
 * 手势：左右滑转身 45°，上滑走一米，单击出拳/会面（否则播报导引），长按朗读状态。
 */
public class MainActivity extends Activity {

    /**
     * levelIndex indexes levels, and level is the entry it points at; enterLevel is the only place
     * either changes.
     */
    private List<Level> levels;
    private int levelIndex;
    private Level level;
    /**
     * npcMet is set by a tap on the NPC within reach. levelDone is set by finishLevel and lets
     * onResume continue a level whose closing voice was cut off.
     */
    private boolean npcMet, levelDone;
    // 玩家位置（米）与朝向（度，0 = +y，顺时针朝 +x）
    private float px, py, heading;

    private VoiceBox voice;
    private SfxPool sfx;
    private AudioKit audio;
    private BlindModeController blind;
    /**
     * Snapshot that Board.onDraw draws. refresh replaces it as a whole instead of editing it in
     * place.
     */
    private List<BlindModeController.FocusItem> items = new ArrayList<>();
    private View board;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        levels = World.create();
        voice = new VoiceBox(this);
        sfx = new SfxPool(this);
        audio = new AudioKit();
        blind = new BlindModeController(this);
        board = new Board(this);
        setContentView(board);
        voice.startAmbience("amb_rain");
        // World.create() must return at least one level, because levels.get(0) is read here.
        enterLevel(0);
    }

    /**
     * refresh runs before the voice starts, so the status shows the new level at once. The beeper
     * starts as the voice begins, not when it ends. If no target exists by the time the voice
     * finishes, the level finishes straight away.
     */
    private void enterLevel(int i) {
        levelIndex = i;
        level = levels.get(i);
        npcMet = levelDone = false;
        px = py = heading = 0f;
        refresh();
        voice.duckAmbience(true);
        voice.play(level.getVoiceEnter(), () -> {
            voice.duckAmbience(false);
            blind.speak(level.getTitle() + "。" + level.getSubtitle() + "。" + level.getObjective());
            // The tests record the title first and this guidance second.
            if (target() != null) blind.speakQueue(guidance(target()));
            else finishLevel();
        });
        startBeeper();
    }

    /**
     * AudioKit asks the supplier for a distance. Because target() is evaluated on each call, the
     * beeper follows whichever target is current. -1 stands for no target.
     */
    private void startBeeper() {
        audio.startMarker(() -> {
            Ent t = target();
            return t == null ? -1f : t.distanceTo(px, py);
        });
    }

    /** 最近的活着的敌人；敌人清光后是本关未见面的 NPC；否则没有目标。 */
    private Ent target() {
        Ent best = null;
        for (Ent e : level.getEntities()) {
            if (e.isEnemy() && e.isAlive()
                    && (best == null || e.distanceTo(px, py) < best.distanceTo(px, py))) best = e;
        }
        // An enemy that is still alive always wins. A null best is returned as is when the level
        // has no NPC or the NPC has already been met. Otherwise the NPC is found by name, and the
        // first entity whose name matches is returned.
        if (best != null || !level.getHasNpc() || npcMet) return best;
        for (Ent e : level.getEntities()) if (e.getName().equals(level.getNpcName())) return e;
        return null;
    }

    private String guidance(Ent t) {
        return World.guidance(px, py, heading, t.getX(), t.getY(), t.getName());
    }

    private void turn(float deg) {
        // Adding 360 before the modulo keeps the heading non-negative. For example, heading 0
        // turned by -45 gives (0 - 45 + 360) % 360 = 315.
        heading = (heading + deg + 360f) % 360f;
        speakGuidance();
    }

    /**
     * Each step moves exactly one metre along the heading. At heading 0, sin is 0 and cos is 1, so
     * py grows by 1. At heading 90, px grows by 1 instead.
     */
    private void walk() {
        double rad = Math.toRadians(heading);
        px += (float) Math.sin(rad);
        py += (float) Math.cos(rad);
        sfx.step();
        speakGuidance();
    }

    /**
     * This is only called while target() is non-null, because onSingleTapUp checks first. Out of
     * reach, the tap repeats the guidance instead of acting.
     */
    private void tap() {
        Ent t = target();
        // 与 World.distanceWords 的「脚边」一致：2 米以内才够得着
        if (t.distanceTo(px, py) >= 2f) { speakGuidance(); return; }
        if (t.isEnemy()) strike(t);
        else { npcMet = true; afterTarget(); }
    }

    private void strike(Ent t) {
        sfx.punch();
        // The punch sound always plays. A target more than 25° off the heading blocks it, and no
        // HP is lost.
        if (Math.abs(World.relativeBearing(px, py, heading, t.getX(), t.getY())) > 25f) {
            sfx.block();
            refresh();
            return;
        }
        // Each landed hit takes 20 HP, so a target with 80 HP falls on the fourth hit.
        t.setHp(t.getHp() - 20);
        sfx.hurt();
        if (t.getHp() <= 0) {
            // Once not alive, the entity drops out of target()'s enemy search, so afterTarget
            // moves on to the next enemy or the NPC.
            t.setAlive(false);
            sfx.fall();
            afterTarget();
        } else refresh();
    }

    /** 击倒或会面之后：还有目标就播报导引，否则本关结束。 */
    private void afterTarget() {
        if (target() != null) speakGuidance();
        else finishLevel();
    }

    private void finishLevel() {
        levelDone = true;
        // With no target left, the beeper has nothing to measure.
        audio.stopMarker();
        refresh();
        voice.duckAmbience(true);
        voice.play(level.getVoiceDone(), () -> {
            voice.duckAmbience(false);
            nextLevel();
        });
    }

    /**
     * On the last level nothing happens, and levelDone stays true.
     */
    private void nextLevel() {
        if (levelIndex + 1 < levels.size()) enterLevel(levelIndex + 1);
    }

    /**
     * Every caller reaches this only while target() is non-null: turn, walk, an out-of-reach tap,
     * and afterTarget.
     */
    private void speakGuidance() {
        refresh();
        blind.speak(guidance(target()));
    }

    /** 状态项：标题、副标题、目标，有目标时加上当前导引；每项一行。 */
    private void refresh() {
        List<BlindModeController.FocusItem> list = new ArrayList<>();
        list.add(new BlindModeController.FocusItem(level.getTitle()));
        list.add(new BlindModeController.FocusItem(level.getSubtitle()));
        list.add(new BlindModeController.FocusItem(level.getObjective()));
        Ent t = target();
        if (t != null) list.add(new BlindModeController.FocusItem(guidance(t)));
        // Rows are in view fractions, 0.24 apart. Item i spans y from 0.04 + 0.24i to 0.24 +
        // 0.24i, so item 3 spans 0.76 to 0.96 and four rows fill the view.
        for (int i = 0; i < list.size(); i++) list.get(i).rect.set(0.04f, 0.04f + i * 0.24f, 0.96f, 0.24f + i * 0.24f);
        items = list;
        blind.setItems(list);
        board.invalidate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops the voice, the speech and the beeper together. onResume restarts the
        // beeper only if a target still exists.
        voice.pauseAll();
        blind.stopSpeaking();
        audio.stopMarker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        voice.resumeAll();
        // 暂停打断的语音不会回调，所以已完成的一关在这里接上下一关
        if (target() != null) startBeeper();
        else if (levelDone) nextLevel();
    }

    @Override
    protected void onDestroy() {
        voice.release();
        sfx.release();
        audio.release();
        blind.release();
        super.onDestroy();
    }

    /** 全屏视图：深色底上写出各状态项，再画绿色焦点框；手势交给 GestureDetector。 */
    private class Board extends View {
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final GestureDetector gestures;

        Board(Context ctx) {
            super(ctx);
            text.setColor(Color.WHITE);
            text.setTextSize(48f);
            gestures = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
                // Returning true on down makes GestureDetector keep receiving the gesture, so
                // fling, tap and long press can be recognised.
                @Override public boolean onDown(MotionEvent e) { return true; }

                @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                    // Horizontal motion turns by the sign of dx. Upward motion (negative dy, since
                    // screen y grows downward) walks. A downward fling is consumed without doing
                    // anything.
                    if (e1 == null || target() == null) return false;
                    float dx = e2.getX() - e1.getX(), dy = e2.getY() - e1.getY();
                    if (Math.abs(dx) > Math.abs(dy)) turn(dx < 0 ? -45f : 45f);
                    else if (dy < 0) walk();
                    return true;
                }

                @Override public boolean onSingleTapUp(MotionEvent e) {
                    if (target() != null) tap();
                    return true;
                }

                @Override public void onLongPress(MotionEvent e) { blind.readStatus(); }
            });
            // 连击时每一下都算单击，不当作双击吞掉
            gestures.setOnDoubleTapListener(null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) { return gestures.onTouchEvent(e); }

        @Override
        protected void onDraw(Canvas c) {
            c.drawColor(Color.rgb(16, 20, 28));
            for (BlindModeController.FocusItem it : items) {
                // Text sits at the row's left edge plus 16 px, on the row's vertical centre,
                // scaled from fractions to pixels.
                c.drawText(it.label, it.rect.left * getWidth() + 16f, it.rect.centerY() * getHeight(), text);
            }
            // Drawn after the text, so the focus frame sits on top of it.
            blind.draw(c);
        }
    }
}
