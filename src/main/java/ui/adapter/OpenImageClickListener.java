package ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dorvorix.qotfxj1.model.ChatMessage;

import telrenix.UrlConfig;

/**
 * Tap on a sent image: opens it full size in the viewer app, through the active server line.
 */
public final class OpenImageClickListener implements View.OnClickListener {
    public final ChatMessageViewHolder holder;
    public final Context context;
    public final ChatMessage message;

    public OpenImageClickListener(ChatMessageViewHolder holder, Context context, ChatMessage message) {
        this.holder = holder;
        this.context = context;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(UrlConfig.resolveUrl(message.getContent())), "image/*");
        context.startActivity(intent);
    }
}
