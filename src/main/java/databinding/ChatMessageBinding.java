/*
 * Carries one chat row's views as public final fields passed in by the caller. It does no
 * inflation or lookup, so the caller decides which view each field is.
 */
package databinding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of item_chat_message.xml.
 */
public final class ChatMessageBinding {
    public final LinearLayout root;
    public final FrameLayout flImageContainer;
    public final ImageView ivImage;
    public final LinearLayout llUploadFailed;
    public final LinearLayout llUploading;
    public final TextView tvMessage;
    public final TextView tvSender;
    public final TextView tvUploadFailedText;
    public final TextView tvUploadProgress;

    /**
     * Several parameters share a type (two LinearLayouts, three TextViews after tvMessage), so
     * passing them in the wrong order compiles but routes views to the wrong fields.
     */
    public ChatMessageBinding(LinearLayout root, FrameLayout flImageContainer, ImageView ivImage,
                              LinearLayout llUploadFailed, LinearLayout llUploading, TextView tvMessage,
                              TextView tvSender, TextView tvUploadFailedText, TextView tvUploadProgress) {
        this.root = root;
        this.flImageContainer = flImageContainer;
        this.ivImage = ivImage;
        this.llUploadFailed = llUploadFailed;
        this.llUploading = llUploading;
        this.tvMessage = tvMessage;
        this.tvSender = tvSender;
        this.tvUploadFailedText = tvUploadFailedText;
        this.tvUploadProgress = tvUploadProgress;
    }
}
