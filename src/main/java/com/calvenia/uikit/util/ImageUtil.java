package com.calvenia.uikit.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

/**
 * Image loading through Glide, guarded against contexts Glide refuses (finished or destroyed
 * activities).
 */
public final class ImageUtil {
    private static volatile ImageUtil instance;

    /**
     * Turns an image address from the server into the address that is loaded. By default the
     * address is used as it is; the app may install its own converter.
     */
    public UrlConverter urlConverter = new UrlConverter() {
        @Override
        public String convert(String url) {
            return url;
        }
    };

    private ImageUtil() {
    }

    public static ImageUtil getInstance() {
        if (instance == null) {
            synchronized (ImageUtil.class) {
                if (instance == null) {
                    instance = new ImageUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Whether Glide may load for this context: false for null and for an activity (also one
     * wrapped in a ContextWrapper) that is finishing or destroyed.
     */
    public static boolean isValidContext(Context context) {
        if (context == null) {
            return false;
        }
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                Activity activity = (Activity) current;
                return !activity.isFinishing() && !activity.isDestroyed();
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return true;
    }

    /**
     * Cancels any load into the view and frees its image.
     */
    public static void clear(Context context, View view) {
        if (!isValidContext(context)) {
            return;
        }
        Glide.with(context).clear(view);
    }

    /**
     * Loads the image at url into the view. The placeholder (a drawable resource, 0 for none) is
     * shown while loading and when loading fails.
     */
    public void load(Context context, String url, ImageView view, int placeholder) {
        if (!isValidContext(context)) {
            return;
        }
        RequestBuilder<?> request = Glide.with(context).load(urlConverter.convert(url));
        if (placeholder != 0) {
            request = request.apply(new RequestOptions().placeholder(placeholder).error(placeholder));
        }
        request.into(view);
    }

    public interface UrlConverter {
        String convert(String url);
    }
}
