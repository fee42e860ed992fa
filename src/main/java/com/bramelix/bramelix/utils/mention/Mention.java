package com.bramelix.bramelix.utils.mention;

/**
 * An @mention in an edited text: its text and its [start, end) range. Completed means a user was
 * picked for it, so it gets coloured. Two mentions are equal when text and range match, whatever
 * their completed state.
 */
public class Mention {

    private String mText;
    private int mStart;
    private int mEnd;
    private boolean mCompleted;

    public Mention(String text, int start, int end) {
        mText = text;
        mStart = start;
        mEnd = end;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    public void setEnd(int end) {
        mEnd = end;
    }

    public boolean isCompleted() {
        return mCompleted;
    }

    public void setCompleted(boolean completed) {
        mCompleted = completed;
    }

    /**
     * True when the cursor position lies within the mention or right after it.
     */
    public boolean intersects(int position) {
        return position >= mStart && position <= mEnd;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Mention mention = (Mention) o;
        return mStart == mention.mStart && mEnd == mention.mEnd
                && (mText == null ? mention.mText == null : mText.equals(mention.mText));
    }

    @Override
    public int hashCode() {
        int result = mText != null ? mText.hashCode() : 0;
        result = 31 * result + mStart;
        result = 31 * result + mEnd;
        return result;
    }
}
