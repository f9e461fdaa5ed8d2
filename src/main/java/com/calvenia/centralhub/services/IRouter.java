package com.calvenia.centralhub.services;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

/** Opens the app's screens and links. Every start passes the router's interceptors first. */
public interface IRouter {
    /**
     * Starts {@code intent} from {@code activity}; with a launcher, through the launcher so the
     * caller gets the result.
     */
    void startActivity(Activity activity, Intent intent, ActivityResultLauncher<Intent> launcher);

    /** Opens a link outside the app (browser or the app that handles its scheme). */
    void openUrl(String url);

    /** Opens a page inside the app under the given title. */
    void openWebView(String url, String title);

    /**
     * Looks at a start before it happens. Returns true when it takes the start over (it then
     * starts the intent itself, or drops it); false lets the start go on.
     */
    interface Interceptor {
        boolean intercept(Activity activity, Intent intent, ActivityResultLauncher<Intent> launcher);
    }
}
