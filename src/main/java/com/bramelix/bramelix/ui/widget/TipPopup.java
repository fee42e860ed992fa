package com.bramelix.bramelix.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bramelix.bramelix.R;

/**
 * Tip bubble shown next to the view it explains. A tap on the tip or anywhere outside it closes it,
 * which fires the dismiss listener.
 */
public class TipPopup extends PopupWindow {

    private boolean mFromComments;
    private boolean mPhotoUpdateTip;

    public TipPopup(Context context, String message) {
        this(context, message, R.layout.layout_popup_tip, false);
    }

    /**
     * @param layoutResId Content layout; it must hold the TextView tv_tip_message.
     * @param focusable   As for PopupWindow: a focusable tip also takes the back key.
     */
    public TipPopup(Context context, String message, @LayoutRes int layoutResId, boolean focusable) {
        super(LayoutInflater.from(context).inflate(layoutResId, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
        ((TextView) getContentView().findViewById(R.id.tv_tip_message)).setText(message);
        // Outside touches reach the popup only when it has a background.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Tips on the comment field go above it, since the field sits at the bottom of the screen.
     */
    public void setFromComments(boolean fromComments) {
        mFromComments = fromComments;
    }

    /**
     * The tip about the profile photo is laid over the middle of the photo.
     */
    public void setPhotoUpdateTip(boolean photoUpdateTip) {
        mPhotoUpdateTip = photoUpdateTip;
    }

    /**
     * Shows the tip centred on the anchor horizontally, below it unless set otherwise. The window
     * keeps the tip on screen.
     */
    public void show(View anchor) {
        View content = getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(anchor.getRootView().getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int xOffset = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
        int yOffset = 0;
        if (mFromComments) {
            yOffset = -(anchor.getHeight() + content.getMeasuredHeight());
        } else if (mPhotoUpdateTip) {
            yOffset = -(anchor.getHeight() + content.getMeasuredHeight()) / 2;
        }
        showAsDropDown(anchor, xOffset, yOffset);
    }
}
