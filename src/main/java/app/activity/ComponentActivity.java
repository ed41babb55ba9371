/*
 * Activity base that gives KeyEventRouter the first chance at key and shortcut events through the
 * window's decor view before normal dispatch. It keeps a lifecycle registry tied to this activity
 * and calls CrashStore.attach once the superclass has created the activity.
 */
package app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.m0_2;
import androidx.lifecycle.w_2;
import androidx.lifecycle.y_2;

import checks.Intrinsics;
import containers.ArrayMap;
import input.KeyEventComponent;
import keydispatch.KeyEventRouter;
import reporting.CrashStore;

public abstract class ComponentActivity extends Activity implements w_2, KeyEventComponent {

    /**
     * Created in the constructor with this activity, so it exists before any lifecycle callback
     * runs.
     */
    public final y_2 lifecycleRegistry;

    public ComponentActivity() {
        new ArrayMap();
        lifecycleRegistry = new y_2(this);
    }

    @Override
    public final boolean superDispatchKeyEvent(KeyEvent event) {
        Intrinsics.checkParameterNotNull(event, "event");
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View decorView;
        Intrinsics.checkParameterNotNull(event, "event");
        decorView = getWindow().getDecorView();
        Intrinsics.checkExpressionNotNull(decorView, "window.decorView");
        // A true from the pre-hierarchy pass consumes the event and nothing else sees it;
        // otherwise the router dispatches it, with this activity passed in twice.
        return KeyEventRouter.dispatchBeforeHierarchy(decorView, event) ? true : KeyEventRouter.dispatchKeyEvent(this, decorView, this, event);
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
        View decorView;
        Intrinsics.checkParameterNotNull(event, "event");
        decorView = getWindow().getDecorView();
        Intrinsics.checkExpressionNotNull(decorView, "window.decorView");
        // Uses the same pre-check as key events, but falls back to the platform's shortcut
        // handling.
        return KeyEventRouter.dispatchBeforeHierarchy(decorView, event) ? true : super.dispatchKeyShortcutEvent(event);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        int i = m0_2.i;
        CrashStore.attach(this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        Intrinsics.checkParameterNotNull(bundle, "outState");
        // h() runs on the registry before the superclass writes its state into the bundle.
        lifecycleRegistry.h();
        super.onSaveInstanceState(bundle);
    }
}
