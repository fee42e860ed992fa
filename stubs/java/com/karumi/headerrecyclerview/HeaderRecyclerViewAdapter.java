// Stand-in for Karumi HeaderRecyclerView's HeaderRecyclerViewAdapter (library not served by Maven Central here): a RecyclerView adapter with an optional header row before its items.
package com.karumi.headerrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/**
 * Rows are the header (position 0, when a header is set) followed by the items. Positions handed
 * to the subclass hooks and to getItem are adapter positions: getItem skips the header row, so
 * with a header, position 1 is item 0.
 *
 * View types: the header row is TYPE_HEADER and every other row TYPE_ITEM (-1); subclasses may
 * return their own non-negative types for item rows, and every type other than TYPE_HEADER is
 * created by onCreateItemViewHolder.
 *
 * No caller sets a footer, so there is never a footer row; the footer hooks exist because the
 * subclasses override them.
 */
public abstract class HeaderRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, H, T, F>
        extends RecyclerView.Adapter<VH> {

    private static final int TYPE_HEADER = -2;
    private static final int TYPE_ITEM = -1;

    private H mHeader;
    private List<T> mItems = Collections.emptyList();

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (isHeaderPosition(position)) {
            onBindHeaderViewHolder(holder, position);
        } else {
            onBindItemViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderPosition(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mItems.size() + (hasHeader() ? 1 : 0);
    }

    /**
     * Keeps the given list itself, not a copy. Callers notify the change themselves.
     */
    public void setItems(List<T> items) {
        mItems = items;
    }

    /**
     * The item shown at this adapter position.
     */
    protected T getItem(int position) {
        return mItems.get(hasHeader() ? position - 1 : position);
    }

    public H getHeader() {
        return mHeader;
    }

    /**
     * Callers notify the change themselves.
     */
    public void setHeader(H header) {
        mHeader = header;
    }

    protected boolean hasHeader() {
        return mHeader != null;
    }

    protected boolean hasFooter() {
        return false;
    }

    private boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    protected abstract VH onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindHeaderViewHolder(VH holder, int position);

    protected abstract void onBindItemViewHolder(VH holder, int position);

    protected abstract void onBindFooterViewHolder(VH holder, int position);
}
