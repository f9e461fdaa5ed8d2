/*
 * Resolves the screen's view model class from the type argument in its class hierarchy and gets
 * the view model from a ViewModelProvider before BaseActivity's setup hooks run.
 */
package com.calvenia.uikit.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A screen with a view model of the class given as its type argument, created (or kept across
 * configuration changes) before the setup hooks run.
 */
public abstract class ViewModelActivity<VM extends ViewModel> extends BaseActivity {
    public VM mViewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so initParams and initView can already use mViewModel.
        mViewModel = new ViewModelProvider(this).get(getViewModelClass());
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("unchecked")
    private Class<VM> getViewModelClass() {
        Class<?> type = getClass();
        // Climbs from the runtime class; e.g. LoginActivity extends ViewModelActivity<LoginVM>
        // yields LoginVM at the first step, while a type variable argument makes it climb on.
        while (type != null) {
            Type superType = type.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                ParameterizedType parameterized = (ParameterizedType) superType;
                if (parameterized.getRawType() instanceof Class
                        && ViewModelActivity.class.isAssignableFrom((Class<?>) parameterized.getRawType())) {
                    Type argument = parameterized.getActualTypeArguments()[0];
                    if (argument instanceof Class) {
                        return (Class<VM>) argument;
                    }
                }
            }
            type = type.getSuperclass();
        }
        // Reached when no level names a concrete class, such as a raw subclass.
        throw new IllegalStateException(getClass().getName() + " does not name its view model class");
    }
}
