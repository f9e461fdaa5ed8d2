package com.calvenia.uikit.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

/**
 * A view model screen that starts observing its view model through {@link #observeViewModel()}
 * once its views are bound.
 */
public abstract class ToastViewModelActivity<VM extends ViewModel> extends ViewModelActivity<VM> {

    /**
     * Subscribes the screen to the view model's live data; runs once, after initView.
     */
    public void observeViewModel() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (initialized) {
            observeViewModel();
        }
    }
}
