package com.alnora.myapartment.sectionalrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Holds the layout params with which an adapter tells LayoutManager how its rows form sections.
 */
public class GridSLM {

    private GridSLM() {
    }

    /**
     * A row's section data. firstPosition is the adapter position of the section's header, so the
     * header is the row whose own position it is. headerDisplay holds the header's flags: INLINE
     * (the header takes a line of its own above the rows), ALIGN_START or ALIGN_END (otherwise it
     * sits at that side of the section's first rows), OVERLAY (it lies over the rows) and STICKY
     * (it stays at the top while its section scrolls under it). Where a header sits beside the
     * rows, an "auto" margin makes the rows leave room for it; a fixed one leaves that to the
     * rows' own layout.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {

        static final int HEADER_INLINE = 0x01;
        static final int HEADER_ALIGN_END = 0x04;
        static final int HEADER_OVERLAY = 0x08;
        static final int HEADER_STICKY = 0x10;

        public int headerDisplay = HEADER_INLINE | HEADER_STICKY;
        public boolean headerStartMarginIsAuto = true;
        public boolean headerEndMarginIsAuto = true;
        private int firstPosition;
        private int slm = LinearSLM.ID;
        private int columnWidth;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        private LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        private LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /**
         * The row's params as section params: the same object when they already are, else a copy
         * of their size and margins.
         */
        public static LayoutParams from(ViewGroup.LayoutParams params) {
            if (params == null) {
                return new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            }
            if (params instanceof LayoutParams) {
                return (LayoutParams) params;
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                return new LayoutParams((ViewGroup.MarginLayoutParams) params);
            }
            return new LayoutParams(params);
        }

        public boolean isHeaderInline() {
            return (headerDisplay & HEADER_INLINE) != 0;
        }

        public boolean isHeaderOverlay() {
            return (headerDisplay & HEADER_OVERLAY) != 0;
        }

        boolean isHeaderSticky() {
            return (headerDisplay & HEADER_STICKY) != 0;
        }

        boolean isHeaderAlignedToEnd() {
            return (headerDisplay & HEADER_ALIGN_END) != 0;
        }

        /** The section kind; LinearSLM.ID is the one LayoutManager lays out. */
        public void setSlm(int slm) {
            this.slm = slm;
        }

        /** The column width a grid section would use; kept with the row's section data. */
        public void setColumnWidth(int columnWidth) {
            this.columnWidth = columnWidth;
        }

        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }

        int getFirstPosition() {
            return firstPosition;
        }
    }
}
