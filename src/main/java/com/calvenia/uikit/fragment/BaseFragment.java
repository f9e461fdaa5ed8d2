package com.calvenia.uikit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;

import com.calvenia.uikit.activity.BaseActivity;

/**
 * Base of the app's fragments: inflates {@link #getLayoutId()}, sizes the status bar and
 * navigation bar spacers of the layout like {@link BaseActivity} does, and, while resumed,
 * applies {@link #lightStatusBar} (when set) to the status bar of the window.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Whether this fragment wants dark status bar icons; null leaves the bar as it is.
     */
    public Boolean lightStatusBar;
    /**
     * Controller of the window's system bars; set once the view exists.
     */
    public WindowInsetsControllerCompat insetsController;

    public abstract int getLayoutId();

    /**
     * Id of the status bar spacer in the layout, 0 for none.
     */
    public int getStatusViewId() {
        return 0;
    }

    /**
     * Id of the navigation bar spacer in the layout, 0 for none.
     */
    public int getNaviViewId() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        insetsController = WindowCompat.getInsetsController(requireActivity().getWindow(), view);
        BaseActivity.applySystemBarSpacers(view, getStatusViewId(), getNaviViewId());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lightStatusBar != null && insetsController != null) {
            insetsController.setAppearanceLightStatusBars(lightStatusBar);
        }
    }

    @Override
    public void onDestroyView() {
        insetsController = null;
        super.onDestroyView();
    }

    /**
     * Finds a view of this fragment's layout.
     */
    public View findView(int id) {
        return requireView().findViewById(id);
    }
}
