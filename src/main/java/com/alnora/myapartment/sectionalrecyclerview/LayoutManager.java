package com.alnora.myapartment.sectionalrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list in sections, laid out from the GridSLM.LayoutParams that the adapter gives each
 * row (see there). The rows of a section lie one below the other (LinearSLM). Only the rows on
 * screen are bound: the list is laid out from an anchor row down to the bottom edge.
 */
public class LayoutManager extends RecyclerView.LayoutManager {

    /** Where a section starts when that is above the rows laid out. */
    private static final int ABOVE = Integer.MIN_VALUE / 4;

    /** The first row laid out and how far its top lies below the list's top edge (not above 0). */
    private int mAnchorPosition;
    private int mAnchorOffset;
    /** What the last pass found: how far the list would have gone past its top, where the last row laid out ends, whether that was the adapter's last row, and the first row on screen. */
    private int mTopGap;
    private int mLaidBottom;
    private boolean mReachedEnd;
    private int mFirstVisiblePosition = RecyclerView.NO_POSITION;
    private int mLaidRows;

    public LayoutManager(Context context) {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new GridSLM.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return GridSLM.LayoutParams.from(lp);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new GridSLM.LayoutParams(c, attrs);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof GridSLM.LayoutParams;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            mAnchorPosition = 0;
            mAnchorOffset = 0;
            mFirstVisiblePosition = RecyclerView.NO_POSITION;
            return;
        }
        fill(recycler, state);
        // a shorter list than before may leave a gap at the bottom: pull the rows down into it
        int gap = bottomGap();
        if (gap > 0) {
            mAnchorOffset += gap;
            fill(recycler, state);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }
        mAnchorOffset -= dy;
        fill(recycler, state);
        int consumed = dy;
        if (dy < 0) {
            consumed += mTopGap;
        } else {
            int back = Math.min(bottomGap(), dy);
            if (back > 0) {
                mAnchorOffset += back;
                consumed -= back;
                fill(recycler, state);
            }
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        mAnchorPosition = position;
        mAnchorOffset = 0;
        requestLayout();
    }

    /** The first row on screen, headers shown at their own place included. */
    public int findFirstVisibleItemPosition() {
        return mFirstVisiblePosition;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return getChildCount() == 0 ? 0 : mAnchorPosition * averageRowHeight() - mAnchorOffset;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getChildCount() == 0 ? 0 : bottomEdge() - getPaddingTop();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        int end = computeVerticalScrollOffset(state) + computeVerticalScrollExtent(state);
        if (mReachedEnd && mLaidBottom <= bottomEdge()) {
            return end;
        }
        return Math.max(end + 1, state.getItemCount() * averageRowHeight());
    }

    private int averageRowHeight() {
        return Math.max(1, (mLaidBottom - getPaddingTop() - mAnchorOffset) / Math.max(1, mLaidRows));
    }

    private int bottomEdge() {
        return getHeight() - getPaddingBottom();
    }

    /** The room left below the last row while rows are scrolled off the top. */
    private int bottomGap() {
        if (!mReachedEnd || (mAnchorPosition == 0 && mAnchorOffset >= 0)) {
            return 0;
        }
        return Math.max(0, bottomEdge() - mLaidBottom);
    }

    /**
     * Lays the rows out from the anchor down to the bottom edge. The anchor first moves up while
     * there is room above it (never past the top of the list), and afterwards down past the rows
     * that ended above the top edge.
     */
    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        int topEdge = getPaddingTop();
        mAnchorPosition = Math.max(0, Math.min(mAnchorPosition, count - 1));
        while (mAnchorOffset > 0 && mAnchorPosition > 0) {
            mAnchorPosition--;
            mAnchorOffset -= heightBefore(recycler, mAnchorPosition);
        }
        mTopGap = Math.max(0, mAnchorOffset);
        mAnchorOffset -= mTopGap;
        mFirstVisiblePosition = RecyclerView.NO_POSITION;
        mLaidRows = 0;

        int y = topEdge + mAnchorOffset;
        int position = mAnchorPosition;
        Section section = null;
        while (position < count && y < bottomEdge()) {
            View view = recycler.getViewForPosition(position);
            GridSLM.LayoutParams lp = (GridSLM.LayoutParams) view.getLayoutParams();
            int height;
            if (lp.getFirstPosition() == position) {
                if (section != null) {
                    section.place(recycler, y);
                }
                section = new Section(view, y);
                height = section.inline ? section.height : 0;
            } else {
                if (section == null) {
                    section = new Section(recycler.getViewForPosition(lp.getFirstPosition()), ABOVE);
                }
                height = section.measureRow(view);
                if (y + height > topEdge) {
                    addView(view);
                    layoutDecoratedWithMargins(view, getPaddingLeft() + section.startMargin, y,
                            getWidth() - getPaddingRight() - section.endMargin, y + height);
                } else {
                    recycler.recycleView(view);
                }
            }
            if ((height > 0 ? y + height <= topEdge : y < topEdge)
                    && (section.inline || section.sticky || section.top + section.height <= topEdge)) {
                if (position + 1 < count) {
                    mAnchorPosition = position + 1;
                    mAnchorOffset = y + height - topEdge;
                }
            } else if (mFirstVisiblePosition == RecyclerView.NO_POSITION) {
                mFirstVisiblePosition = position;
            }
            y += height;
            position++;
            mLaidRows++;
        }
        mReachedEnd = position == count;
        mLaidBottom = y;
        if (section != null) {
            section.place(recycler, mReachedEnd ? y : Integer.MAX_VALUE / 2);
        }
    }

    /** The height a row takes in the list; a header that is not inline takes none. */
    private int heightBefore(RecyclerView.Recycler recycler, int position) {
        View view = recycler.getViewForPosition(position);
        GridSLM.LayoutParams lp = (GridSLM.LayoutParams) view.getLayoutParams();
        List<View> used = new ArrayList<>();
        used.add(view);
        int height;
        if (lp.getFirstPosition() == position) {
            Section section = new Section(view, ABOVE);
            height = section.inline ? section.height : 0;
        } else {
            View header = recycler.getViewForPosition(lp.getFirstPosition());
            used.add(header);
            height = new Section(header, ABOVE).measureRow(view);
        }
        for (View v : used) {
            recycler.recycleView(v);
        }
        return height;
    }

    /** A section's header, measured, and the room its rows leave for it. */
    private class Section {
        final View header;
        final int top, height, width, startMargin, endMargin;
        final boolean inline, sticky, alignEnd;

        Section(View header, int top) {
            this.header = header;
            this.top = top;
            GridSLM.LayoutParams lp = (GridSLM.LayoutParams) header.getLayoutParams();
            measureChildWithMargins(header, 0, 0);
            height = getDecoratedMeasuredHeight(header) + lp.topMargin + lp.bottomMargin;
            width = getDecoratedMeasuredWidth(header) + lp.leftMargin + lp.rightMargin;
            inline = lp.isHeaderInline();
            sticky = lp.isHeaderSticky();
            alignEnd = lp.isHeaderAlignedToEnd();
            boolean beside = !inline && !lp.isHeaderOverlay();
            startMargin = beside && !alignEnd && lp.headerStartMarginIsAuto ? width : 0;
            endMargin = beside && alignEnd && lp.headerEndMarginIsAuto ? width : 0;
        }

        int measureRow(View row) {
            GridSLM.LayoutParams lp = (GridSLM.LayoutParams) row.getLayoutParams();
            measureChildWithMargins(row, startMargin + endMargin, 0);
            return getDecoratedMeasuredHeight(row) + lp.topMargin + lp.bottomMargin;
        }

        /**
         * Lays the header out where its section starts; a sticky one stays at the top edge while
         * its section (ending at bottom) is on screen, pushed up by the section below. Added after
         * the section's rows, it is drawn over them.
         */
        void place(RecyclerView.Recycler recycler, int bottom) {
            int y = top;
            if (sticky) {
                y = Math.max(top, Math.min(getPaddingTop(), bottom - height));
            }
            if (y >= bottomEdge() || y + height <= getPaddingTop()) {
                recycler.recycleView(header);
                return;
            }
            addView(header);
            int left = alignEnd ? getWidth() - getPaddingRight() - width : getPaddingLeft();
            layoutDecoratedWithMargins(header, left, y, left + width, y + height);
        }
    }
}
