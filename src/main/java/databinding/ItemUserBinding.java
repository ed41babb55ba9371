/*
 * Carries one user-list row's views, supplied by the caller, as public final fields.
 */
package databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of item_user.xml, one row of the user list.
 */
public final class ItemUserBinding {
    public final LinearLayout root;
    public final TextView btnKick;
    public final ImageView ivAvatar;
    public final TextView tvName;

    /**
     * Does no checks, so a null view is stored and fails only when used.
     */
    public ItemUserBinding(LinearLayout root, TextView btnKick, ImageView ivAvatar, TextView tvName) {
        this.root = root;
        this.btnKick = btnKick;
        this.ivAvatar = ivAvatar;
        this.tvName = tvName;
    }
}
