/*
 * Holds the card shown when a list has no items and fills it with a message and an icon above the
 * text.
 */
package com.bramelix.bramelix.ui.viewholder;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bramelix.bramelix.R;

public class EmptyListViewHolder extends RecyclerView.ViewHolder {

    CardView mTvContainer;
    TextView mTvMessage;

    public EmptyListViewHolder(View itemView) {
        super(itemView);
        mTvContainer = (CardView) itemView.findViewById(R.id.tv_empty_list);
        mTvMessage = (TextView) itemView.findViewById(R.id.tv_empty_message_textview);
    }

    /**
     * drawable is a resource id drawn above the text, and 0 shows no icon. The container is made
     * visible if it was hidden, but this holder never hides it again.
     */
    public void bindMessage(String message, int drawable) {
        if(mTvContainer.getVisibility() == View.GONE || mTvContainer.getVisibility() == View.INVISIBLE) {
            mTvContainer.setVisibility(View.VISIBLE);
        }
        mTvMessage.setText(message);
        mTvMessage.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
    }
}
