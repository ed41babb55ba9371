package crash.handler;

import android.content.Context;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportActionModeWrapper;

/** A framework action mode over the support one, which it keeps as wrapped. */
public final class ActionModeWrapper extends SupportActionModeWrapper {
    public final ActionMode wrapped;

    public ActionModeWrapper(Context context, ActionMode wrapped) {
        super(context, wrapped);
        this.wrapped = wrapped;
    }
}
