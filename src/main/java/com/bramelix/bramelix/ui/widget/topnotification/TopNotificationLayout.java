/*
 * Base layout for notifications that have a title and an icon. Subclasses override inflateLayout
 * to supply their own include, and onFinishInflate looks up the title and icon views.
 */
package com.bramelix.bramelix.ui.widget.topnotification;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramelix.bramelix.R;

public class TopNotificationLayout extends TopNotificationLayoutBase {

    private ImageView mIconView;
    private TextView mTitleView;

    public TopNotificationLayout(Context context) {
        this(context, null);
    }

    public TopNotificationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Because inflateLayout is called from the constructor, a subclass override runs before
        // that subclass's field initializers and constructor body. Overrides should therefore only
        // inflate.
        inflateLayout(context);
    }

    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.top_notification_layout_include, this);
    }

    /**
     * These getters return null until onFinishInflate has run, which happens when the view is
     * inflated from XML and not when it is created with new.
     */
    TextView getTitleView() {
        return mTitleView;
    }

    ImageView getIconView() {
        return mIconView;
    }

    @Override
    protected void onFinishInflate() {
        // Runs after inflation from XML has added the children, so the ids from the include can be
        // found.
        super.onFinishInflate();

        mTitleView = (TextView) findViewById(R.id.snackbar_title);
        mIconView = (ImageView) findViewById(R.id.iv_snackbar_icon);
    }
}
