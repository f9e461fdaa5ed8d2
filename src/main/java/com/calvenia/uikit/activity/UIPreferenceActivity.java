package com.calvenia.uikit.activity;

/**
 * A screen that chooses the look of its status bar through {@link #getTitleMode()}.
 */
public abstract class UIPreferenceActivity extends BaseActivity {
    /**
     * Dark status bar icons, for a light screen top.
     */
    public static final int TITLE_MODE_LIGHT = 0;
    /**
     * Light status bar icons, for a dark screen top.
     */
    public static final int TITLE_MODE_DARK = 1;

    /**
     * {@link #TITLE_MODE_LIGHT} or {@link #TITLE_MODE_DARK}.
     */
    public int getTitleMode() {
        return TITLE_MODE_LIGHT;
    }

    @Override
    protected boolean isLightStatusBar() {
        return getTitleMode() == TITLE_MODE_LIGHT;
    }
}
