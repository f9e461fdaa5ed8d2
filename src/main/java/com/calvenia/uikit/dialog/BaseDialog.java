package com.calvenia.uikit.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * Base of the app's dialogs: a borderless dialog showing {@link #getLayoutId()} over a dimmed
 * screen, with {@link #initView(Bundle)} to bind its views.
 *
 * <p>The dialog is its own lifecycle owner: created when first built, started and resumed while
 * shown, destroyed when it stops (dismissed or its window hidden); a later show starts a new
 * lifecycle. Work tied to {@link #getLifecycleOwner()} ends with the dialog.
 */
public abstract class BaseDialog extends AppCompatDialog implements LifecycleOwner {
    /**
     * The activity the dialog is shown over.
     */
    public final Activity context;
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    public BaseDialog(Activity activity) {
        super(activity);
        this.context = activity;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public abstract int getLayoutId();

    /**
     * Binds the views of the layout; runs once, when the dialog is first built.
     */
    public void initView(@Nullable Bundle savedInstanceState) {
    }

    /**
     * Window animation style of the dialog, 0 for none.
     */
    public int getAnimationStyle() {
        return android.R.style.Animation_Dialog;
    }

    /**
     * The owner whose lifecycle scopes the dialog's work: the dialog itself.
     */
    public LifecycleOwner getLifecycleOwner() {
        return this;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(getAnimationStyle());
        }
        initView(savedInstanceState);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (lifecycleRegistry.getCurrentState() == Lifecycle.State.DESTROYED) {
            lifecycleRegistry = new LifecycleRegistry(this);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onStop();
    }
}
