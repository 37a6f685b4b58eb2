/*
 * Plays named raw resources through two MediaPlayer slots. One holds a single voice line, and
 * starting a new line stops the old one. The other holds a looping ambience track at volume 0.45,
 * lowered to 0.18 while ducked. Missing resources and player errors are logged or swallowed. play
 * still runs its done callback on those paths, so a caller chaining lines keeps going. pauseAll
 * pauses ambience and discards the voice, and resumeAll restarts only the ambience.
 */
package com.selvario.game.blindpursuit;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * 音频引擎：
 *  - 环境音：循环播放
 *  - 语音：MediaPlayer 单例，新语音打断旧语音
 * 素材全缺也不影响游玩（每条 API 内置容错）。
 */
public class VoiceBox {

    private static final String TAG = "VoiceBox";

    private final Context ctx;
    private final String pkg;
    private MediaPlayer voice;   // 唯一语音通道
    private MediaPlayer amb;     // 环境循环

    public VoiceBox(Context ctx) {
        this.ctx = ctx.getApplicationContext();
        this.pkg = this.ctx.getPackageName();
    }

    private int idOf(String name) { return ctx.getResources().getIdentifier(name, "raw", pkg); }
    public boolean has(String name) { return idOf(name) != 0; }

    /** 播报语音 (res/raw/<name>)；播完或失败时回调。返回是否成功起播。 */
    public boolean play(String name, final Runnable done) {
        int id = idOf(name);
        // On a missing resource, done runs synchronously before false is returned.
        if (id == 0) { Log.w(TAG, "缺少语音素材：" + name); if (done != null) done.run(); return false; }
        stopVoice();
        try {
            voice = new MediaPlayer();
            voice.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
            final AssetFileDescriptor afd = ctx.getResources().openRawResourceFd(id);
            voice.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // The player releases itself on completion. It clears voice only if voice still points
            // to it, so a newer line started since is left alone.
            voice.setOnCompletionListener(mp -> {
                try { mp.release(); } catch (Exception ignore) {}
                if (voice == mp) voice = null;
                if (done != null) done.run();
            });
            // prepare() is synchronous, so playback starts right after it returns.
            voice.prepare();
            voice.start();
            return true;
        } catch (Exception e) {
            Log.w(TAG, "语音播放失败：" + name, e);
            // Failure also runs done, so callers are never left waiting.
            if (done != null) done.run();
            return false;
        }
    }

    /** 语音是否在播。 */
    public boolean isPlaying() {
        // A player in a bad state can throw here; that is reported as not playing.
        try { return voice != null && voice.isPlaying(); } catch (Exception e) { return false; }
    }

    public void stopVoice() {
        try { if (voice != null) { voice.stop(); voice.release(); } } catch (Exception ignore) {}
        // voice is cleared even if stop or release threw.
        voice = null;
    }

    /** 环境音循环播放。 */
    public void startAmbience(String name) {
        stopAmbience();
        int id = idOf(name);
        if (id == 0) return;
        try {
            // MediaPlayer.create returns an already prepared player, or null on failure.
            amb = MediaPlayer.create(ctx, id);
            if (amb == null) return;
            amb.setLooping(true);
            amb.setVolume(0.45f, 0.45f);
            amb.start();
        } catch (Exception e) { Log.w(TAG, "环境音失败", e); }
    }

    public void stopAmbience() {
        try { if (amb != null) { amb.stop(); amb.release(); } } catch (Exception ignore) {}
        amb = null;
    }

    /** 语音播报期间给环境音让道。 */
    public void duckAmbience(boolean duck) {
        try { if (amb != null) amb.setVolume(duck ? 0.18f : 0.45f, duck ? 0.18f : 0.45f); }
        catch (Exception ignore) {}
    }

    /** 暂停环境音并停止当前语音。 */
    public void pauseAll() {
        try { if (amb != null && amb.isPlaying()) amb.pause(); } catch (Exception ignore) {}
        stopVoice();
    }

    /** 恢复环境音；被停止的语音不会恢复。 */
    public void resumeAll() {
        // This only restarts ambience that still exists; it does nothing after stopAmbience.
        try { if (amb != null && !amb.isPlaying()) amb.start(); } catch (Exception ignore) {}
    }

    public void release() { stopVoice(); stopAmbience(); }
}
