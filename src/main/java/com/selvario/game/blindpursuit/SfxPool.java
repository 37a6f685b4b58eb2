/*
 * Loads six optional raw sounds by name into a SoundPool of at most six streams and plays them
 * through one method per game event. A missing resource is logged and kept as id 0, which play
 * skips silently. Footsteps alternate between two samples, and steps and punches get a random rate
 * of 0.96 to 1.04.
 */
package com.selvario.game.blindpursuit;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;

/**
 * 音效素材 SoundPool：脚步/出拳/格挡/落点/受击等环境细节。
 * 全部可选（素材缺失仅记录警告并跳过播放）。
 */
public class SfxPool {

    private static final String TAG = "SfxPool";
    private final SoundPool pool;
    private int stepA, stepB, punch, block, fall, hurt;
    private boolean alt = false;
    private final String pkg;

    public SfxPool(Context ctx) {
        Context app = ctx.getApplicationContext();
        pkg = app.getPackageName();
        pool = new SoundPool.Builder().setMaxStreams(6)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
        stepA = load(app, "sfx_step1");
        stepB = load(app, "sfx_step2");
        punch = load(app, "sfx_punch");
        block = load(app, "sfx_block");
        fall = load(app, "sfx_fall");
        hurt = load(app, "sfx_hurt");
    }

    private int load(Context ctx, String name) {
        // getIdentifier returns 0 when no raw resource has this name.
        int id = ctx.getResources().getIdentifier(name, "raw", pkg);
        if (id == 0) { Log.w(TAG, "缺少音效素材：" + name); return 0; }
        return pool.load(ctx, id, 1);
    }

    private void play(int id, float vol, float rate) {
        if (id == 0) return;
        // Equal left and right volume, priority 1, loop 0 so the sound plays once.
        try { pool.play(id, vol, vol, 1, 0, rate); } catch (Exception e) { Log.w(TAG, "音效播放失败", e); }
    }

    /**
     * Flipping alt before playing means the first call uses stepA.
     */
    public void step() { alt = !alt; play(alt ? stepA : stepB, 0.9f, 0.96f + (float)Math.random() * 0.08f); }
    public void punch() { play(punch, 1f, 0.96f + (float)Math.random() * 0.08f); }
    public void block() { play(block, 0.95f, 1f); }
    public void fall() { play(fall, 1f, 1f); }
    /**
     * Without a hurt sample, the punch sound stands in at lower volume and a 0.9 rate, which
     * lowers its pitch.
     */
    public void hurt() { if (hurt != 0) play(hurt, 1f, 1f); else play(punch, 0.9f, 0.9f); }

    public void release() { try { pool.release(); } catch (Exception ignore) {} }
}
