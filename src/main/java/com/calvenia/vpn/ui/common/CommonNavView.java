/*
 * A title bar view with a back icon and a title, configured from layout attributes and switchable
 * between two color styles. The constructor inflates the layout, reads the attributes, releases
 * them, and then routes back-icon clicks through CommonClickListener with this view. Listener
 * holds the onBack callback, and setListener accepts null. The style field caches the applied
 * style so setStyle does work only on a change.
 */
package com.calvenia.vpn.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.jsdata.phase.app.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CommonNavView extends ConstraintLayout {
    public final ImageView backIcon;
    public Listener listener;
    public int style = 0;
    public final TextView titleView;

    public interface Listener {
        void onBack();
    }

    public CommonNavView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        View.inflate(context, R.layout.app_common_nav, this);
        this.backIcon = findViewById(R.id.iv_return);
        this.titleView = findViewById(R.id.tv_title);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, com.calvenia.vpn.R.styleable.CommonNavView, 0, 0);
        try {
            // Attribute index 0 toggles the back icon and defaults to shown; index 2 sets the
            // title only when present, otherwise the layout's own text stays; index 1 picks the
            // style, defaulting to 0.
            this.backIcon.setVisibility(obtainStyledAttributes.getBoolean(com.calvenia.vpn.R.styleable.CommonNavView_backVisible, true) ? View.VISIBLE : View.GONE);
            if (obtainStyledAttributes.hasValue(com.calvenia.vpn.R.styleable.CommonNavView_title)) {
                setTitle(obtainStyledAttributes.getString(com.calvenia.vpn.R.styleable.CommonNavView_title));
            }
            setStyle(obtainStyledAttributes.getInt(com.calvenia.vpn.R.styleable.CommonNavView_navStyle, 0));
        } finally {
            // The attributes are released exactly once, on the normal path and when an error is
            // thrown.
            obtainStyledAttributes.recycle();
        }
        this.backIcon.setOnClickListener(new CommonClickListener(this, 0));
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public void setStyle(int style) {
        // Since style starts at 0, a layout that leaves the style at 0 returns here and keeps the
        // icon and title color from the inflated layout.
        if (this.style == style) {
            return;
        }
        this.style = style;
        if (style == 0) {
            this.backIcon.setImageResource(R.drawable.app_arrow_left);
            this.titleView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.uikit_color_text, null));
            return;
        }
        // Any nonzero value, not only 1, selects the white icon and white title.
        this.backIcon.setImageResource(R.drawable.app_arrow_left_white);
        this.titleView.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
    }

    public void setTitle(CharSequence charSequence) {
        this.titleView.setText(charSequence);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Style {}
}
