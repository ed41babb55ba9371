/*
 * Holds the row, message and URL one image request was made for. Each callback can then name that
 * load in the log by message timestamp and URL.
 */
package ui.adapter;

import android.util.Log;

import coil.request.ImageRequest;
import coil.request.ImageResult;

import com.dorvorix.qotfxj1.model.ChatMessage;

/**
 * Logs how a chat image load ended; the error drawable is set by the request itself.
 */
public final class ImageLoadListener implements ImageRequest.Listener {
    public final ChatMessageViewHolder holder;
    public final ChatMessage message;
    public final String url;

    public ImageLoadListener(ChatMessageViewHolder holder, ChatMessage message, String url) {
        this.holder = holder;
        this.message = message;
        this.url = url;
    }

    /**
     * Start and cancel log nothing, so only a load that ends in error or success leaves a line.
     */
    @Override
    public void onStart(ImageRequest request) {
    }

    @Override
    public void onCancel(ImageRequest request) {
    }

    @Override
    public void onError(ImageRequest request, Throwable throwable) {
        // Logged at warning level with the throwable attached, so the stack trace lands in the log
        // as well.
        Log.w("ChatMessageAdapter", "image load failed: ts=" + message.getTimestamp() + " url=" + url, throwable);
    }

    @Override
    public void onSuccess(ImageRequest request, ImageResult.Metadata metadata) {
        Log.d("ChatMessageAdapter", "image loaded: ts=" + message.getTimestamp() + " url=" + url);
    }
}
