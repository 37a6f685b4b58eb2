/*
 * Speaks Chinese text with TextToSpeech and draws a green outline around one focus item on a
 * Canvas. The engine starts asynchronously. Until onInit reports success, speak and speakQueue
 * store themselves in pending, and onInit replays them in order. Focus rectangles are fractions of
 * the canvas size that draw scales to pixels. index selects the drawn item, and setItems pulls it
 * back into range.
 */
package com.selvario.game.blindpursuit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 盲眼模式控制器：中文朗读 + 绿色焦点框。
 */
public class BlindModeController implements TextToSpeech.OnInitListener {

    /**
     * rect is read as fractions of canvas width and height, not pixels.
     */
    public static class FocusItem {
        public final RectF rect = new RectF();
        public final String label;
        public FocusItem(String l) { label = l; }
    }

    private final TextToSpeech tts;
    private final Handler ui = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Runnable> pending = new ArrayList<>();
    /**
     * This stays false if initialisation fails, so later calls keep being held under the 12-entry
     * cap.
     */
    private boolean ttsReady = false;

    private int index = 0;
    private List<FocusItem> items = new ArrayList<>();

    public BlindModeController(Context ctx) {
        // The listener is this object, so onInit arrives later.
        this.tts = new TextToSpeech(ctx.getApplicationContext(), this);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(Color.parseColor("#3DDC84"));
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int r = tts.setLanguage(Locale.SIMPLIFIED_CHINESE);
            // If simplified Chinese data is missing or unsupported, Chinese of any region is tried instead.
            if (r == TextToSpeech.LANG_MISSING_DATA || r == TextToSpeech.LANG_NOT_SUPPORTED) {
                tts.setLanguage(Locale.CHINESE);
            }
            tts.setSpeechRate(1.02f);
            tts.setPitch(0.96f);
            ttsReady = true;
            // Each held call re-enters speak or speakQueue with ttsReady now true. Because held
            // speak calls flush, a later one cuts off an earlier one.
            for (Runnable held : pending) held.run();
            pending.clear();
        } else {
            Log.w("Voice", "TTS 初始化失败：" + status);
        }
    }

    public void setItems(List<FocusItem> list) {
        this.items = list;
        // For example, index 5 with a new list of 3 becomes 2, and an empty list gives 0.
        if (index >= items.size()) index = Math.max(0, items.size() - 1);
    }

    /** 立即朗读（打断当前播报）。TTS 未就绪时暂存，最多保留 12 条。 */
    public void speak(String text) {
        if (text == null || text.isEmpty()) return;
        if (!ttsReady) {
            pending.add(() -> speak(text));
            // The 13th held call drops the oldest.
            if (pending.size() > 12) pending.remove(0);
            return;
        }
        // QUEUE_FLUSH drops whatever is playing or queued.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "bp");
    }

    /** 排队朗读（不打断，依次播完）。 */
    public void speakQueue(String text) {
        if (text == null || text.isEmpty()) return;
        if (!ttsReady) {
            pending.add(() -> speakQueue(text));
            if (pending.size() > 12) pending.remove(0);
            return;
        }
        tts.speak(text, TextToSpeech.QUEUE_ADD, null, "bpq");
    }

    /** 依次读出全部焦点项的标签。 */
    public void readStatus() {
        if (items.isEmpty()) { speak("暂无状态信息"); return; }
        StringBuilder sb = new StringBuilder();
        // All labels are joined into one flushing utterance, separated by Chinese full stops.
        for (FocusItem it : items) sb.append(it.label).append("。");
        speak(sb.toString());
    }

    /** 停止当前朗读并清空朗读队列。 */
    public void stopSpeaking() {
        // Before initialisation the calls still held in pending are dropped instead.
        if (ttsReady) tts.stop();
        else pending.clear();
    }

    public void draw(Canvas c) {
        if (items.isEmpty()) return;
        FocusItem it = items.get(index);
        // For example, left 0.1 on a 1000 px canvas becomes 100 px.
        RectF r = new RectF(
                it.rect.left * c.getWidth(), it.rect.top * c.getHeight(),
                it.rect.right * c.getWidth(), it.rect.bottom * c.getHeight());
        // Items whose rect is still empty or inverted draw nothing.
        if (r.width() > 0f && r.height() > 0f) c.drawRect(r, paint);
    }

    public void release() {
        try { tts.stop(); tts.shutdown(); } catch (Exception ignore) {}
    }
}
