package com.bramelix.bramelix.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.bramelix.bramelix.R;

/**
 * Input field that can be marked as wrong: its background is then tinted with the error colour
 * until the mark is cleared, for example by InputFieldWatcher on the next edit.
 */
public class CustomEditText extends AppCompatEditText {

    private boolean mHasError;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHasError(boolean hasError) {
        if (mHasError != hasError) {
            mHasError = hasError;
            refreshDrawableState();
        }
    }

    /**
     * The background's own tint is re-applied by super on every state change (focus, press), so
     * the error colour is laid over it afterwards, and removed before it when the mark is gone.
     * The background is mutated first, so fields sharing a background drawable keep their own
     * colour.
     */
    @Override
    protected void drawableStateChanged() {
        Drawable background = getBackground();
        if (background != null) {
            background = background.mutate();
            background.clearColorFilter();
        }
        super.drawableStateChanged();
        if (mHasError && background != null) {
            background.setColorFilter(ContextCompat.getColor(getContext(), R.color.edit_text_error),
                    PorterDuff.Mode.SRC_ATOP);
        }
    }
}
