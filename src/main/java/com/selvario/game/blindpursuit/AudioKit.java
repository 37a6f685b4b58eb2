/*
 * Plays a repeating beep whose pitch rises and whose rhythm quickens as a distance value shrinks.
 * The beep is streamed through one 16-bit mono AudioTrack at 44100 Hz, which the constructor
 * builds and starts. startMarker starts a background loop that reads a DistanceSource, makes a
 * tone with genBeep, writes it to the track and then waits interval(d) seconds. The volatile
 * beepThread field is the only stop signal: each loop keeps running only while that field still
 * names its own thread. release ends the loop and frees the track.
 */
package com.selvario.game.blindpursuit;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.Log;

public class AudioKit {

    private static final String TAG = "AudioKit";
    private static final int SR = 44100;

    private AudioTrack beepTrack;
    private volatile Thread beepThread;

    public interface DistanceSource {
        float currentDistance();
    }

    public AudioKit() {
        // Any exception from initTrack is logged, not thrown. If the track was never built,
        // beepTrack stays null and writes are skipped.
        try { initTrack(); } catch (Exception e) {
            Log.w(TAG, "音频初始化失败，静音运行", e);
        }
    }

    private void initTrack() {
        int minBuf = AudioTrack.getMinBufferSize(SR, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        beepTrack = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                .setAudioFormat(new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(SR).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build())
                .setBufferSizeInBytes(Math.max(minBuf, 4096)).setTransferMode(AudioTrack.MODE_STREAM).build();
        beepTrack.play();
    }

    /**
     * 音源标记：距离越近节拍越密。距离为负时停止。
     */
    public void startMarker(final DistanceSource src) {
        // Replacing beepThread makes any earlier loop fail its next check and exit.
        stopMarker();
        Thread t = new Thread(() -> {
            while (beepThread == Thread.currentThread()) {
                float d = src.currentDistance();
                if (d < 0) break;
                short[] s = genBeep(d);
                try { if (beepTrack != null) beepTrack.write(s, 0, s.length); } catch (Exception e) { Log.w(TAG, "beep write failed", e); break; }
                // For example, d = 10 gives 0.363 s, which is 363 ms; d = 0 gives 80 ms.
                long iv = (long) (interval(d) * 1000);
                long start = SystemClock.uptimeMillis();
                // Waiting in 6 ms slices, rather than one long sleep, lets a stop take effect
                // within one slice.
                while (beepThread == Thread.currentThread() && SystemClock.uptimeMillis() - start < iv) {
                    SystemClock.sleep(6);
                }
            }
        }, "beep-loop");
        // The field is assigned before start(), so the loop's first check already sees its own
        // thread.
        beepThread = t;
        t.start();
    }

    /** 约 55ms 的单声道提示音，距离越近音调越高。 */
    private short[] genBeep(float dist) {
        // 44100 × 0.055 truncates to 2425 samples.
        int n = (int) (SR * 0.055f); short[] s = new short[n];
        // Distance is clamped to 0..36, so pitch runs from 880 Hz at 36 to 1096 Hz at 0.
        double freq = 880.0 + (36f - Math.min(36f, Math.max(0f, dist))) * 6.0;
        for (int i = 0; i < n; i++) {
            double t = (double) i / SR;
            // A 4 ms linear fade-in times an exponential decay; by the last sample the envelope is
            // about 0.1.
            double env = Math.exp(-t * 42.0) * Math.min(1.0, i / (SR * 0.004));
            // A peak of 15000 stays inside the short range, so the cast cannot wrap.
            s[i] = (short) (Math.sin(2 * Math.PI * freq * t) * env * 15000.0);
        }
        return s;
    }

    /**
     * The field is only cleared, with no join, so the thread finishes on its own shortly after.
     */
    public void stopMarker() { this.beepThread = null; }

    public void release() {
        stopMarker();
        try { if (beepTrack != null) { beepTrack.stop(); beepTrack.release(); beepTrack = null; } } catch (Exception ignore) {}
    }

    /** 根据距离给出节拍间隔（秒）。 */
    public static float interval(float d) {
        if (d < 0) d = 0; if (d > 36) d = 36;
        return 0.08f + 0.0283f * d;
    }
}
