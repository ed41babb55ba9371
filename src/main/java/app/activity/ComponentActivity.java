package app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.view.KeyEventDispatcher;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ReportFragment;

import kotlin.jvm.internal.Intrinsics;
import androidx.collection.ArrayMap;

public abstract class ComponentActivity extends Activity implements LifecycleOwner, KeyEventDispatcher.Component {

    public final LifecycleRegistry lifecycleRegistry;

    public ComponentActivity() {
        new ArrayMap();
        lifecycleRegistry = new LifecycleRegistry(this);
    }

    @Override
    public final boolean superDispatchKeyEvent(KeyEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View decorView;
        Intrinsics.checkNotNullParameter(event, "event");
        decorView = getWindow().getDecorView();
        Intrinsics.checkNotNullExpressionValue(decorView, "window.decorView");
        // A key consumed before the view hierarchy never reaches the router's normal dispatch.
        return KeyEventDispatcher.dispatchBeforeHierarchy(decorView, event) ? true : KeyEventDispatcher.dispatchKeyEvent(this, decorView, this, event);
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
        View decorView;
        Intrinsics.checkNotNullParameter(event, "event");
        decorView = getWindow().getDecorView();
        Intrinsics.checkNotNullExpressionValue(decorView, "window.decorView");
        // Shortcut events not consumed early go straight to Activity's default handling.
        return KeyEventDispatcher.dispatchBeforeHierarchy(decorView, event) ? true : super.dispatchKeyShortcutEvent(event);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Attached only after the superclass has finished onCreate.
        ReportFragment.injectIfNeededIn(this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "outState");
        // Runs before the superclass writes the bundle.
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        super.onSaveInstanceState(bundle);
    }
}
