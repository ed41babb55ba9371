/*
 * Shows meeting users in a RecyclerView list backed by ListAdapter and a shared diff callback.
 * onCreateViewHolder inflates item_user and wraps its views in an ItemUserBinding held by a
 * MeetingUserViewHolder. onBindViewHolder writes the display name and sets up the kick button from
 * kickEnabled and hostUid. Kick clicks go through KickClickListener to kickListener.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;

import app.room.MeetingUserDiffCallback;

import com.dorvorix.qotfxj1.model.MeetingUser;
import com.x0wp0xk.yt7esb4.R;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import util.CrashUtils;

import databinding.ItemUserBinding;

/**
 * 功能：会议室用户列表适配器。
 * 支持踢人功能：开启后，除自己和主持人外的用户条目显示踢人按钮。
 */
public final class MeetingUserAdapter extends ListAdapter<MeetingUser, MeetingUserViewHolder> {

    // 踢人回调
    public Function1 kickListener;

    // 是否允许踢人
    public boolean kickEnabled = false;

    // 主持人 UID，主持人条目不显示踢人按钮
    public String hostUid;

    public static final MeetingUserDiffCallback DIFF_CALLBACK = new MeetingUserDiffCallback(1);

    public MeetingUserAdapter() {
        super(DIFF_CALLBACK);
    }

    /**
     * Checks four views in order, setting missingId before each one so the exception names the
     * first view that is absent. tv_role_host must exist but is not kept in the binding, so no
     * bind code here can change it.
     */
    @Override
    public final MeetingUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
        // 记录当前查找的控件 ID，缺失时用于报错
        int missingId = R.id.btn_kick;
        TextView btnKick = (TextView) CrashUtils.findChildViewById(view, R.id.btn_kick);
        if (btnKick != null) {
            missingId = R.id.iv_avatar;
            ImageView ivAvatar = (ImageView) CrashUtils.findChildViewById(view, R.id.iv_avatar);
            if (ivAvatar != null) {
                missingId = R.id.tv_name;
                TextView tvName = (TextView) CrashUtils.findChildViewById(view, R.id.tv_name);
                if (tvName != null) {
                    missingId = R.id.tv_role_host;
                    if (CrashUtils.findChildViewById(view, R.id.tv_role_host) != null) {
                        ItemUserBinding binding = new ItemUserBinding((LinearLayout) view, btnKick, ivAvatar, tvName);
                        return new MeetingUserViewHolder(this, binding);
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * The kick button shows only if kickEnabled is set, the user is not local, and uid is not
     * hostUid. The listener is attached even while the button is hidden, and it rechecks
     * canKick. A change to kickEnabled or hostUid affects only rows bound afterwards.
     */
    @Override
    public final void onBindViewHolder(MeetingUserViewHolder holder, int position) {
        final MeetingUser user = getItem(position);
        ItemUserBinding binding = holder.binding;

        binding.tvName.setText(user.isLocal() ? "我" : user.getNickname());

        // 踢人按钮：允许踢人时，除自己和主持人外显示
        boolean canKick = kickEnabled && !user.isLocal() && !Intrinsics.areEqual(user.getUid(), hostUid);
        // Intrinsics.areEqual is null-safe, so while hostUid is null, only a user whose uid is
        // also null is treated as host. Example: kickEnabled true, a remote user with uid u1 and
        // hostUid u2 give canKick true and a visible button.
        binding.btnKick.setVisibility(canKick ? View.VISIBLE : View.GONE);
        binding.btnKick.setOnClickListener(new KickClickListener(canKick, this, user));
    }
}
