package z0;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The view binding of one user list row (layout item_user), under the name the user list adapter
 * uses: h the row, i the kick button, j the avatar, k the name.
 */
public final class g_2 {
    public final LinearLayout h;
    public final TextView i;
    public final ImageView j;
    public final TextView k;

    public g_2(LinearLayout h, TextView i, ImageView j, TextView k) {
        this.h = h;
        this.i = i;
        this.j = j;
        this.k = k;
    }
}
