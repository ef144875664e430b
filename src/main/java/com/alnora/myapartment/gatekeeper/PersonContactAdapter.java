/*
 * Turns a list of resident contacts into a flat list of rows for a RecyclerView, putting a letter
 * header before each run of names that share an uppercase first character. The constructor,
 * updateList and animateTo each build that row list in the same way. updateList swaps it in whole.
 * animateTo brings the current rows in line with the new ones by removing, then adding, then
 * moving rows, so each change can animate. Every row is bound with GridSLM layout parameters, and
 * header rows also read the header-display and fixed-margin fields, so changing those fields
 * refreshes only the header rows.
 */
package com.alnora.myapartment.gatekeeper;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.myapartment.R;
import com.alnora.myapartment.contact.ResidentContactItem;
import com.alnora.myapartment.sectionalrecyclerview.GridSLM;
import com.alnora.myapartment.sectionalrecyclerview.LinearSLM;

import java.util.ArrayList;
import java.util.List;

public class PersonContactAdapter extends RecyclerView.Adapter<ResidentContactItemViewHolder> {

	private static final int LINEAR = 0;


	/**
	 * The view type comes from LineItem.isHeader in getItemViewType and picks the layout in
	 * onCreateViewHolder.
	 */
	private static final int VIEW_TYPE_CONTENT = 0;

	private static final int VIEW_TYPE_HEADER  = 1;

	/**
	 * Headers and contacts in display order; every adapter position is an index into this list.
	 */
	private final ArrayList<LineItem> mItems;

	private final Context mContext;

	private boolean mMarginsFixed;

	private int mHeaderDisplay;

	private FragmentActivity activity;

	private ResidentContactItemViewHolder.GetPersonDetails getPersonDetails;

	public PersonContactAdapter(Context context, int headerDisplay, List<ResidentContactItem> items,
								FragmentActivity activity,
								ResidentContactItemViewHolder.GetPersonDetails getPersonDetails) {
		mContext = context;
		this.activity = activity;
		mHeaderDisplay = headerDisplay;
		mItems     = new ArrayList<>();
		this.getPersonDetails = getPersonDetails;

		int mSectionHeaderCount = 0;
		int mSectionFirstPosition = 0;
		int mSectionManager = -1;

		String title, dummy="";

		// Insert a header item before each group of names sharing the same first letter
		for (int i = 0; i < items.size(); i++) {

			// A name must have at least one character or substring throws. Each title is compared
			// only with the previous one, so unsorted input such as Amy, Bob, Al gets two A
			// headers.
			title = items.get(i).getName().toUpperCase().substring(0,1);

			if (!TextUtils.equals(dummy, title)) {
				dummy = title;
				// Alternates 0, 1, 0 across sections; the first section gets 0 because the counter
				// starts at -1.
				mSectionManager++;
				mSectionManager = mSectionManager % 2;
				// Position of this section's header in the row list. For Amy, Ann, Bob: i=0 gives
				// 0 (header at 0, Amy at 1, Ann at 2), then i=2 with one header so far gives 3
				// (header at 3, Bob at 4).
				mSectionFirstPosition = i + mSectionHeaderCount;
				mSectionHeaderCount++;
				mItems.add(new LineItem(dummy, true, mSectionManager, mSectionFirstPosition,null));
			}
			mItems.add(new LineItem(items.get(i).getName(), false, mSectionManager, mSectionFirstPosition,items.get(i)));
		}

	}

	@Override
	public int getItemViewType(int position) {
		return mItems.get(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	@Override
	public ResidentContactItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final boolean isHeader = viewType == VIEW_TYPE_HEADER;

		// Inflating with attachToRoot false lets the parent supply layout params while
		// RecyclerView does the attaching itself.
		final int layout = isHeader ? R.layout.header_item_resident : R.layout.contact_row;
		final View view  = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

		return new ResidentContactItemViewHolder(view, isHeader, activity, getPersonDetails);
	}

	@Override
	public void onBindViewHolder(ResidentContactItemViewHolder holder, int position) {

		final LineItem  item    = mItems.get(position);
		final View      view    = holder.itemView;

		// contactItem is null for header rows.
		holder.bind(item.text, item.contactItem,item.isHeader);

		final GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(view.getLayoutParams());

		if (item.isHeader) {
			lp.headerDisplay    = mHeaderDisplay;
			// An inline header, or fixed margins without overlay, takes the full width; any other
			// header wraps its content.
			lp.width            = lp.isHeaderInline()
									|| (mMarginsFixed && !lp.isHeaderOverlay())
										? ViewGroup.LayoutParams.MATCH_PARENT
										: ViewGroup.LayoutParams.WRAP_CONTENT;

			lp.headerEndMarginIsAuto   = !mMarginsFixed;
			lp.headerStartMarginIsAuto = !mMarginsFixed;

		}

		lp.setSlm(LinearSLM.ID);
		lp.setColumnWidth(mContext.getResources().getDimensionPixelSize(R.dimen.grid_column_width));
		// Links each row, header included, to the position of its section's header.
		lp.setFirstPosition(item.sectionFirstPosition);

		view.setLayoutParams(lp);

	}

	public void setHeaderDisplay(int headerDisplayMode) {
		mHeaderDisplay = headerDisplayMode;
		notifyHeaderChanges();
	}

	public void setMarginsFixed(boolean fixed) {
		mMarginsFixed = fixed;
		notifyHeaderChanges();
	}

	/**
	 * Only header rows read mHeaderDisplay and mMarginsFixed while binding, so only they are
	 * rebound.
	 */
	private void notifyHeaderChanges() {
		for (int i = 0; i < mItems.size(); i++) {
			final LineItem item = mItems.get(i);

			if (item.isHeader) {
				notifyItemChanged(i);
			}
		}
	}

	private static class LineItem {
		public int sectionManager;
		public int sectionFirstPosition;
		public boolean isHeader;
		public String text ;

		public ResidentContactItem contactItem ;

		public LineItem(String text, boolean isHeader, int sectionManager, int sectionFirstPosition, ResidentContactItem contactItem) {
			this.isHeader           = isHeader;
			this.text               = text;
			this.sectionManager     = sectionManager;
			this.sectionFirstPosition   = sectionFirstPosition;
			this.contactItem = contactItem;
		}

		/**
		 * animateTo finds rows with contains and indexOf, which use this method. A contact whose
		 * section start shifts therefore counts as a different row and is removed and added again
		 * rather than moved.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof LineItem)) {
				return false;
			}
			final LineItem other = (LineItem) o;
			return isHeader == other.isHeader
					&& sectionManager == other.sectionManager
					&& sectionFirstPosition == other.sectionFirstPosition
					&& TextUtils.equals(text, other.text)
					&& (contactItem == null ? other.contactItem == null : contactItem.equals(other.contactItem));
		}

		@Override
		public int hashCode() {
			int result = text != null ? text.hashCode() : 0;
			result = 31 * result + (isHeader ? 1 : 0);
			result = 31 * result + sectionManager;
			result = 31 * result + sectionFirstPosition;
			result = 31 * result + (contactItem != null ? contactItem.hashCode() : 0);
			return result;
		}

	}

	/**
	 * Rebuilds the rows as the constructor does and then refreshes everything at once, without
	 * per-row animation.
	 */
	public void updateList(List<ResidentContactItem> items) {
		mItems.clear();

		String title, dummy="";

		int mSectionHeaderCount = 0;

		int mSectionFirstPosition = 0;

		int mSectionManager = -1;

		for (int i = 0; i < items.size(); i++) {

			title = items.get(i).getName().toUpperCase().substring(0,1);

			if (!TextUtils.equals(dummy, title)) {
				dummy = title;
				mSectionManager++;
				mSectionManager = mSectionManager % 2;
				mSectionFirstPosition = i + mSectionHeaderCount;
				mSectionHeaderCount++;
				mItems.add(new LineItem(dummy, true, mSectionManager, mSectionFirstPosition,null));
			}
			mItems.add(new LineItem(items.get(i).getName(), false, mSectionManager, mSectionFirstPosition,items.get(i)));
		}

		notifyDataSetChanged();


	}

	public void animateTo(List<ResidentContactItem> models) {
		// Our new list
		List<LineItem> items = new ArrayList<>();

		String title, dummy="";

		int mSectionHeaderCount = 0;

		int mSectionFirstPosition = 0;

		int mSectionManager = -1;

		for (int i = 0; i < models.size(); i++) {

			title = models.get(i).getName().toUpperCase().substring(0,1);

			if (!TextUtils.equals(dummy, title)) {
				dummy = title;
				mSectionManager++;
				mSectionManager = mSectionManager % 2;
				mSectionFirstPosition = i + mSectionHeaderCount;
				mSectionHeaderCount++;
				items.add(new LineItem(dummy, true, mSectionManager, mSectionFirstPosition,null));
			}
			items.add(new LineItem(models.get(i).getName(), false, mSectionManager, mSectionFirstPosition,models.get(i)));
		}

		// Removals come first so later indexes refer only to surviving rows. Additions then fill
		// in missing rows at their new indexes, and moves last fix the order.
		applyAndAnimateRemovals(items);
		applyAndAnimateAdditions(items);
		applyAndAnimateMovedItems(items);
	}

	private void applyAndAnimateRemovals(List<LineItem> newModels) {
		// Walks backwards so each removal does not shift indexes that are still to be visited.
		for (int i = mItems.size() - 1; i >= 0; i--) {
			final LineItem line = mItems.get(i);
			if (!newModels.contains(line)) {
				removeItem(i);
			}
		}
	}

	private void applyAndAnimateAdditions(List<LineItem> newModels) {
		for (int i = 0, count = newModels.size(); i < count; i++) {
			final LineItem line = newModels.get(i);
			// A row counts as present only if every field matches; a missing row is inserted at
			// its index in the new list.
			if (!mItems.contains(line)) {
				addItem(i, line);
			}
		}
	}

	private void applyAndAnimateMovedItems(List<LineItem> newModels) {
		for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
			final LineItem line = newModels.get(toPosition);
			// indexOf returns the first equal row, so among identical rows the earliest one is
			// moved.
			final int fromPosition = mItems.indexOf(line);
			if (fromPosition >= 0 && fromPosition != toPosition) {
				moveItem(fromPosition, toPosition);
			}
		}
	}

	/**
	 * Each of these mutators changes mItems and then notifies with the same indexes, keeping
	 * RecyclerView's positions in step with the list.
	 */
	public LineItem removeItem(int position) {
		final LineItem line = mItems.remove(position);
		notifyItemRemoved(position);
		return line;
	}

	public void addItem(int position, LineItem line) {
		mItems.add(position, line);
		notifyItemInserted(position);
	}

	public void moveItem(int fromPosition, int toPosition) {
		// toPosition is an index into the list after the removal, which matches what
		// notifyItemMoved expects.
		final LineItem line = mItems.remove(fromPosition);
		mItems.add(toPosition, line);
		notifyItemMoved(fromPosition, toPosition);
	}

	public boolean isItemHeader(int position)
	{
		return mItems.get(position).isHeader;
	}

	/**
	 * Returns the section letter for a header row and the full name for a contact row.
	 */
	public String  itemToString(int position)
	{
		return mItems.get(position).text;
	}
}
