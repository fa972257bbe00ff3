/*
 * Makes icon bitmaps for text sticker widgets and shows them in ImageViews, caching them in
 * VideoEditBitmapManager under a key made of the text bean's prefix plus suffix. loadIcon tags the
 * view with that key and sends message 101 to a main-thread handler. On a cache miss, the handler
 * submits an IconDecodeTask to a single-thread executor, which captures the widget's content view
 * as a bitmap and sends it back as message 100. A result is shown only if the view's tag still
 * equals its key, so a view tagged again for another widget keeps its newer icon.
 */
package com.video.master.function.edit.sticker;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.video.master.function.edit.VideoEditBitmapManager;
import com.video.master.function.edit.text.view.TextEditStickerWidget;
import com.video.master.utils.BitmapUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 加载字体图层图标
 *
 */

public class TextIconLoader {
    /**
     * Held around the tag check and the view capture inside IconDecodeTask.
     */
    private final Object lock = new Object();
    protected ExecutorService executor = Executors.newSingleThreadExecutor(threadFactory);
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 100 carries a captured bitmap back from the executor to the main thread.
            if (msg.what == 100) {
                IconMessage message = (IconMessage) msg.obj;
                String tag = (String) message.view.getTag();
                String key = message.widget.getTextBean().getPrefix() + message.widget.getTextBean().getSuffix();
                if (message.bitmap != null && !message.bitmap.isRecycled() && message.view != null) {
                    // The bitmap is cached even when the view has moved on to another key, so a
                    // later request for this key is a cache hit.
                    if (key.equals(tag)) {
                        message.view.setImageBitmap(message.bitmap);
                    }
                    // The bitmap is cached under its widget's key (prefix plus suffix).
                    VideoEditBitmapManager.Instance.put(key, message.bitmap);
                }
            } else if (msg.what == 101) {
                IconMessage message = (IconMessage) msg.obj;
                ImageView icon = message.view;
                TextEditStickerWidget widget = message.widget;
                // The lookup key is built from the text bean's prefix plus suffix.
                String key = widget.getTextBean().getPrefix() + widget.getTextBean().getSuffix();
                Bitmap bitmap = VideoEditBitmapManager.Instance.get(key);
                // A recycled cached bitmap is treated as a miss and captured again.
                if (bitmap == null || bitmap.isRecycled()) {
                    // The Future returned by submit is not kept, so a queued capture cannot be
                    // cancelled from here.
                    executor.submit(new IconDecodeTask(icon, widget), Boolean.TRUE);
                } else {
                    icon.setImageBitmap(bitmap);
                }
            }
        }
    };

    public void loadIcon(ImageView icon, TextEditStickerWidget widget) {
        if (widget == null || icon == null) {
            return;
        }
        // The tag is set before the message is sent, so later checks compare against the most
        // recent widget for this view.
        icon.setTag(widget.getTextBean().getPrefix() + widget.getTextBean().getSuffix());
        Message message = Message.obtain(handler, 101);
        IconMessage iconMsg = new IconMessage();
        iconMsg.view = icon;
        iconMsg.widget = widget;
        message.obj = iconMsg;

        handler.sendMessage(message);
    }

    private class IconMessage {
        ImageView view;
        TextEditStickerWidget widget;
        Bitmap bitmap;
    }

    private class IconDecodeTask implements Runnable {

        private final WeakReference<ImageView> viewRef;
        private TextEditStickerWidget widget;

        private IconDecodeTask(ImageView imageView, TextEditStickerWidget widget) {
            this.viewRef = new WeakReference<>(imageView);
            this.widget = widget;
        }

        @Override
        public void run() {
            if (widget == null) {
                return;
            }
            ImageView imageView = viewRef.get();
            String imagekey = (String) imageView.getTag();
            synchronized (lock) {
                if (widget == null ||
                        !imagekey.endsWith(widget.getTextBean().getPrefix() + widget.getTextBean().getSuffix())) {
                    return;
                }
                // The capture runs on the executor thread; only setting the bitmap on the view
                // happens on the main thread.
                Bitmap bitmap = BitmapUtils.captureView(widget.getContentView());

                Message message = Message.obtain(handler, 100);

                IconMessage iconMsg = new IconMessage();
                iconMsg.view = imageView;
                iconMsg.bitmap = bitmap;
                iconMsg.widget = widget;
                 message.obj = iconMsg;

                handler.sendMessage(message);
            }
        }
    }

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        // Numbers the threads created by this factory, giving names such as "TextIconTask # 1",
        // then "# 2".
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "TextIconTask # " + counter.getAndIncrement());
        }
    };
}
