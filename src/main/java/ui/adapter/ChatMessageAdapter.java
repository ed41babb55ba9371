/*
 * Binds chat messages to rows of a RecyclerView list, turning each row into either a text bubble
 * or an image pane according to the message type. onCreateViewHolder inflates the row layout and
 * gathers its child views into a ChatMessageBinding. onBindViewHolder then fills that binding from
 * the item at the given position. Image rows load their picture through Coil and show an
 * uploading, failed or plain state from the message status, with the progress figure taken from
 * the uploadProgressProvider callback keyed by timestamp. Because rows are reused, each branch
 * hides or clears views that another branch may have shown.
 */
package ui.adapter;

import coil.Coil;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.RetryImageAction;
import app.room.ActionClickListener;

import com.dorvorix.qotfxj1.model.ChatMessage;
import com.x0wp0xk.yt7esb4.R;

import telrenix.UrlConfig;

import databinding.ChatMessageBinding;

import androidx.recyclerview.widget.ListAdapter;
import util.CrashUtils;

import java.io.File;
import java.util.HashSet;

import kotlin.jvm.functions.Function1;

import coil.ImageLoader;

import kotlin.NoWhenBranchMatchedException;

import coil.request.ImageRequest;
import coil.target.ImageViewTarget;
import coil.transition.CrossfadeTransition;

/**
 * 功能：聊天消息列表适配器，基于 ListAdapter。
 * 支持文本与图片消息；图片上传中时显示上传进度，上传失败后可点击重试。
 */
public final class ChatMessageAdapter extends ListAdapter {

    public final HashSet pendingMessageIds = new HashSet<>();

    /**
     * One shared diff callback is handed to ListAdapter, which uses it to work out which rows
     * changed when a new list is submitted.
     */
    public static final ChatMessageDiffCallback DIFF_CALLBACK = new ChatMessageDiffCallback();

    public final Function1 onRetryImage;

    // 进度查询回调：传入消息时间戳，返回当前上传进度，null 表示无进度。
    public final Function1 uploadProgressProvider;

    /**
     * Both arguments are RetryImageAction instances kept as Function1 fields. A null progress
     * provider is allowed: onBindViewHolder then hides the progress text on uploading rows.
     */
    public ChatMessageAdapter(RetryImageAction onRetryImageAction, RetryImageAction uploadProgressProvider) {
        super(DIFF_CALLBACK);
        this.onRetryImage = onRetryImageAction;
        this.uploadProgressProvider = uploadProgressProvider;
    }

    /**
     * Inflates item_chat_message without attaching it, since RecyclerView attaches rows itself,
     * then looks up eight child views in a fixed nested order. Each lookup first sets missingId,
     * so if iv_image is absent the nesting stops there and the thrown exception names iv_image
     * rather than any later view.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false);
        // 记录当前查找的控件 ID，缺失时用于报错
        int missingId = R.id.fl_image_container;
        FrameLayout flImageContainer = (FrameLayout) CrashUtils.findChildViewById(view, R.id.fl_image_container);
        if (flImageContainer != null) {
            missingId = R.id.iv_image;
            ImageView ivImage = (ImageView) CrashUtils.findChildViewById(view, R.id.iv_image);
            if (ivImage != null) {
                missingId = R.id.ll_upload_failed;
                LinearLayout llUploadFailed = (LinearLayout) CrashUtils.findChildViewById(view, R.id.ll_upload_failed);
                if (llUploadFailed != null) {
                    missingId = R.id.ll_uploading;
                    LinearLayout llUploading = (LinearLayout) CrashUtils.findChildViewById(view, R.id.ll_uploading);
                    if (llUploading != null) {
                        missingId = R.id.tv_message;
                        TextView tvMessage = (TextView) CrashUtils.findChildViewById(view, R.id.tv_message);
                        if (tvMessage != null) {
                            missingId = R.id.tv_sender;
                            TextView tvSender = (TextView) CrashUtils.findChildViewById(view, R.id.tv_sender);
                            if (tvSender != null) {
                                missingId = R.id.tv_upload_failed_text;
                                TextView tvUploadFailedText = (TextView) CrashUtils.findChildViewById(view, R.id.tv_upload_failed_text);
                                if (tvUploadFailedText != null) {
                                    missingId = R.id.tv_upload_progress;
                                    TextView tvUploadProgress = (TextView) CrashUtils.findChildViewById(view, R.id.tv_upload_progress);
                                    if (tvUploadProgress != null) {
                                        // Reached only when all eight lookups succeed. The root
                                        // view is cast to LinearLayout, so a row layout with
                                        // another root type fails here with a ClassCastException.
                                        ChatMessageBinding binding = new ChatMessageBinding((LinearLayout) view,
                                                flImageContainer, ivImage, llUploadFailed, llUploading,
                                                tvMessage, tvSender, tvUploadFailedText, tvUploadProgress);
                                        return new ChatMessageViewHolder(this, binding);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup returned null; getResourceName turns the last id tried into its
        // resource name for the message.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Fills a reused row from the message at position: first the sender label and row alignment,
     * then the type-specific views. Own messages get the fixed label 我 and align to the end;
     * others show getSender() and align to the start.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ChatMessageViewHolder holder = (ChatMessageViewHolder) viewHolder;
        final ChatMessage message = (ChatMessage) getItem(position);
        ChatMessageBinding binding = holder.binding;

        binding.tvSender.setText(message.isMe() ? "我" : message.getSender());
        binding.root.setGravity(message.isMe() ? Gravity.END : Gravity.START);

        // IMAGE and TEXT each hide the view the other one shows (tvMessage versus
        // flImageContainer), which keeps a reused row from showing a stale bubble or picture.
        switch (message.getType()) {
            case IMAGE:
                boolean isMe = message.isMe();
                Context context = binding.root.getContext();

                binding.flImageContainer.setVisibility(View.VISIBLE);
                binding.tvMessage.setVisibility(View.GONE);

                // 根据消息状态决定加载哪个图片地址
                String imageUrl;
                // Any status other than UPLOADING, FAILED or SUCCESS throws NoWhenBranchMatchedException before the image
                // load starts.
                switch (message.getStatus()) {
                    case UPLOADING:
                    case FAILED:
                        // 上传中/失败：优先加载本地 URI
                        imageUrl = message.getLocalUri();
                        if (imageUrl == null) {
                            // 没有本地 URI 时加载远程地址
                            imageUrl = UrlConfig.resolveUrl(message.getContent());
                        }
                        break;
                    case SUCCESS:
                        // 上传成功：加载远程地址
                        imageUrl = UrlConfig.resolveUrl(message.getContent());
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }

                // 加载图片
                ImageView iv = binding.ivImage;
                // Coil loads asynchronously: enqueue returns at once, and the ImageViewTarget puts
                // the result on ivImage when the load ends. While loading, the view shows the
                // other-bubble drawable, a failed load shows ic_image, and a successful result
                // fades in over 100 ms.
                ImageLoader imageLoader = Coil.imageLoader(iv.getContext());
                ImageRequest.Builder builder = new ImageRequest.Builder(iv.getContext());
                builder.data(imageUrl);
                builder.target(new ImageViewTarget(iv));
                builder.transition(new CrossfadeTransition(100));
                builder.placeholder(R.drawable.bg_message_bubble_other);
                builder.error(R.drawable.ic_image);
                builder.listener(new ImageLoadListener(holder, message, imageUrl));
                imageLoader.enqueue(builder.build());

                // The background is picked from isMe, as for text bubbles; CENTER_CROP scales the
                // picture to fill ivImage and crops whatever overflows.
                binding.ivImage.setBackgroundResource(
                        isMe ? R.drawable.bg_message_bubble_me : R.drawable.bg_message_bubble_other);

                binding.ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // ========== 上传状态处理 ==========
                switch (message.getStatus()) {
                    // While uploading, no tap does anything, and the percentage is asked from the
                    // provider on each bind. For example, a provider result of 42 is passed as the
                    // format argument of chat_image_uploading_percent, and a null result hides the
                    // label.
                    case UPLOADING:
                        binding.llUploading.setVisibility(View.VISIBLE);
                        binding.llUploadFailed.setVisibility(View.GONE);

                        Integer progress = uploadProgressProvider != null
                                ? (Integer) uploadProgressProvider.invoke(message.getTimestamp())
                                : null;

                        if (progress != null) {
                            binding.tvUploadProgress.setText(context.getString(R.string.chat_image_uploading_percent, progress));
                            binding.tvUploadProgress.setVisibility(View.VISIBLE);
                        } else {
                            binding.tvUploadProgress.setVisibility(View.GONE);
                        }

                        // Clearing both listeners and making ivImage non-clickable undoes whatever
                        // a FAILED or SUCCESS bind attached to this reused row.
                        binding.flImageContainer.setOnClickListener(null);
                        binding.ivImage.setOnClickListener(null);
                        binding.ivImage.setClickable(false);
                        break;

                    case FAILED:
                        binding.llUploading.setVisibility(View.GONE);
                        binding.llUploadFailed.setVisibility(View.VISIBLE);

                        // 判断本地源文件是否仍存在，决定提示文案
                        String localUri = message.getLocalUri();
                        boolean fileAlive = false;
                        if (localUri != null && localUri.startsWith("file://")) {
                            try {
                                String path = Uri.parse(localUri).getPath();
                                fileAlive = path != null && new File(path).exists();
                            } catch (Exception ex) {
                                fileAlive = false;
                            }
                        }

                        String hintText = context.getString(
                                fileAlive ? R.string.chat_image_tap_retry : R.string.chat_image_expired);
                        binding.tvUploadFailedText.setText(hintText);

                        // 点击图片容器重试
                        binding.flImageContainer.setOnClickListener(
                                new ActionClickListener(ChatMessageAdapter.this, 2, message));
                        // The retry handler sits on the container while ivImage is made
                        // non-clickable, so a tap on the image is not consumed by it and reaches
                        // the container's listener.
                        binding.ivImage.setOnClickListener(null);
                        binding.ivImage.setClickable(false);
                        break;

                    // On success, both status overlays are hidden and the open-image handler goes
                    // on ivImage itself. Setting a click listener makes the view clickable again,
                    // reversing setClickable(false) from an earlier uploading or failed bind, and
                    // the container's retry handler is removed.
                    case SUCCESS:
                        binding.llUploading.setVisibility(View.GONE);
                        binding.llUploadFailed.setVisibility(View.GONE);

                        // 上传成功：图片可点击
                        binding.ivImage.setOnClickListener(new OpenImageClickListener(holder, context, message));
                        binding.flImageContainer.setOnClickListener(null);
                        break;

                    default:
                        return;
                }
                break;

            // For text rows, the own bubble gets white text and the other bubble black. The image
            // container is hidden so that a row last bound as an image shows no leftover picture.
            case TEXT:
                String content = message.getContent();
                boolean isMeText = message.isMe();

                binding.tvMessage.setText(content);
                binding.tvMessage.setVisibility(View.VISIBLE);

                if (isMeText) {
                    binding.tvMessage.setBackgroundResource(R.drawable.bg_message_bubble_me);
                    binding.tvMessage.setTextColor(Color.WHITE);
                } else {
                    binding.tvMessage.setBackgroundResource(R.drawable.bg_message_bubble_other);
                    binding.tvMessage.setTextColor(Color.BLACK);
                }

                binding.flImageContainer.setVisibility(View.GONE);
                break;
        }
    }
}
