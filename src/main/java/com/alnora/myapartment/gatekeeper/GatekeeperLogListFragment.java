/*
 * Shows the gatekeeper's visitor log as a paged, searchable list. When the view is created, a
 * CursorLoader reads the local visitor table, and its first non-empty result fills the list. At
 * the same time, page 1 is requested from the server. A successful first page replaces the list
 * and, when no search is active, rewrites the local table. Scrolling to the end fetches the next
 * page, pull-to-refresh and the refresh button reload page 1, and search either queries the server
 * or, without Wi-Fi, filters the loaded items in memory. The host GatekeeperActivity passes back
 * results of visitor screens through onVisitorDataUpdate, which inserts, replaces or reloads
 * entries, and all of these paths share the list, page counter, search text and loading flags.
 */
package com.alnora.myapartment.gatekeeper;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.myapartment.R;
import com.alnora.myapartment.data.ApartmentContract;
import com.alnora.myapartment.sectionalrecyclerview.LayoutManager;
import com.alnora.myapartment.sync.LogOut;
import com.alnora.myapartment.utility.ArrayHelper;
import com.alnora.myapartment.utility.Utility;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four callback interfaces, so the fragment itself handles the refresh button, search
 * box input, local cursor loading and data updates pushed from the host activity.
 */
public class GatekeeperLogListFragment extends Fragment implements
										View.OnClickListener,
										SearchView.OnQueryTextListener, 
										LoaderManager.LoaderCallbacks<Cursor>, GatekeeperActivity.VisitorListDataUpdateListener{


	//---------------------------------------------------------------------------
	private List<VisitorListItem> mVisitorList;
	/**
	 * Header display flags passed to the adapter; onViewCreated computes the value.
	 */
	private int mHeaderDisplay;
	//---------------------------------------------------------------------------
	private ViewHolder mViews;
	private LayoutManager layoutManager;

	/**
	 * Adapter built over mVisitorList; after each change to that list the code calls updateList so
	 * the view follows.
	 */
	private NewVisitorAdapter mAdapter;
	private BroadcastReceiver mBroadcastReceiver;

	private boolean isLoading = false;
	/**
	 * Request codes compared in onVisitorDataUpdate to tell a new-visitor result from a
	 * visitor-detail result.
	 */
	private static final int  ACTION_START_NEW_VISITOR_ACTIVITY = 1;
	private static final int  ACTION_START_VISITOR_DETAIL_ACTIVITY = 2;

	private SwipeRefreshLayout swipeRefreshLayout;
	private RelativeLayout noItemLayout;
	private TextView defualt_message_txt;
	private AppCompatButton refresh_btn;

	private RecyclerView recyclerview;
	/**
	 * Read from the layout manager on each downward scroll to decide when the last item is on
	 * screen.
	 */
	private int pastVisibleItems, visibleItemCount, totalItemCount;
	SharedPreferences sharedPreferences;
	private int workerType;
	private int setNotificationIschecked;
	/**
	 * Gate for infinite scroll. A page is requested only while this is true. It is cleared before
	 * each request and set back to true only when a response body arrives in onPostExecute, so
	 * scrolling starts at most one page request until that response comes.
	 */
	private boolean loading = true;
	private boolean localDbHasData = false;
	/**
	 * True until either the first non-empty cursor has been copied into the list or a server page
	 * 1 has arrived; after that, cursor deliveries leave the list alone.
	 */
	private boolean isFirstTimeLoadingDataLocally = true;

	/**
	 * Last page number requested. A page 1 response resets it to 1, and each scroll to the end
	 * adds one.
	 */
	private int pageCounter = 1;
	private int visitor_pagerefresh = 1;
	/**
	 * True while a non-empty search is shown; pull-to-refresh then only stops its spinner instead
	 * of reloading, so the search result is not replaced by the full list.
	 */
	private boolean  swiperefresh=false;
	/**
	 * Current search text. It is sent with scroll-triggered page requests and, when not empty,
	 * keeps page 1 results out of the local cache.
	 */
	private String searchtext="";
	private static final int VISITOR_LIST_LOADER = 1;
	private int notificationList_postion;
	/**
	 * Projection for the CursorLoader. onLoadFinished looks each column up by name, so every name
	 * read there must appear here.
	 */
	private static final String[] VISITOR_LIST_COLUMNS = {
		"visitor_id",
		"visitor_type_id",
		"visitor_current_state",
		"visitor_name",
		"visitor_type_name",
		"visitor_current_state_name",
		"visitor_mobile",
		"visitor_photo",
		"visitor_vehicle",
		"visitor_request_time",
		"visitor_authorized_time",
		"visitor_in_time",
		"visitor_out_time",
		"visiting_id",
		"visiting_person_name",
		"visiting_flat",
		"visitor_request_progress",
		"visitor_request_duration",
		"visitor_request_descrition",
		"visitorAccompaniedNo",
		"visitor_id_proof"
	};
	/**
	 * Handle the layouts
	 *
	 */
	private static class ViewHolder {

		private final RecyclerView mRecyclerView;

		/**
		 * Wraps the same RecyclerView that onCreateView also keeps in recyclerview; both are found
		 * by one id in the inflated layout.
		 */
		public ViewHolder(View rootView) {

			mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_visitorList);
		}

		//Initialize the recycler view.

		public void initViews(LayoutManager layoutManager) {

			mRecyclerView.setLayoutManager(layoutManager);
		}

		//Scroll to the specified position.
		public void scrollToPosition(int position) {

			mRecyclerView.scrollToPosition(position);
		}


		//Set the adapter for the recycler view.
		public void setAdapter(RecyclerView.Adapter<?> adapter) {

			mRecyclerView.setAdapter(adapter);
		}

		//Scroll smoothly to the specified adapter position.
		public void smoothScrollToPosition(int position) {

			mRecyclerView.smoothScrollToPosition(position);
		}

	}

	/**
	 * Enables the options menu so onCreateOptionsMenu installs the search action.
	 */
	public GatekeeperLogListFragment()
	{
		setHasOptionsMenu(true);

	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView;
		rootView = inflater.inflate(R.layout.activity_visitors_list,container,false);
		
		// Kept in a field because doInBackground reads the selected server index from it.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		visitor_pagerefresh=1;
		noItemLayout = (RelativeLayout) rootView.findViewById(R.id.noItemLayout);
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
		recyclerview=(RecyclerView) rootView.findViewById(R.id.recyclerView_visitorList);
		refresh_btn=(AppCompatButton)rootView.findViewById(R.id.refresh_btn);
		refresh_btn.setOnClickListener(this);
		defualt_message_txt=(TextView)rootView.findViewById(R.id.defualt_message_txt);
		// Starts with the list visible and the empty-state layout hidden; onLoadFinished and
		// onPostExecute decide later whether the empty state shows.
		noItemLayout.setVisibility(View.GONE);
		swipeRefreshLayout.setVisibility(View.VISIBLE);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			// Pull-to-refresh asks for page 1 with no search text.
			String refreshingPageNo = String.valueOf(1);
			@Override
			public void onRefresh() {
				if(!swiperefresh)
				{
					// Cleared so a scroll during the reload does not start a second page request.
					loading = false;
					// GetVisitorList is abstract, so each call site runs it through an empty
					// anonymous subclass.
					new GetVisitorList() {}.execute(refreshingPageNo,"");
				}
				else
				{
					swipeRefreshLayout.setRefreshing(false);
					swipeRefreshLayout.setClickable(false);
				}
			}
		});

		// Runs on every view creation, so opening the list clears the visitor notifications and
		// the stored notification lists.
		removeVisitorNotification();//on the Visitor list activity all pending visitentry notification and entry NotificationList remove

		return rootView;
	}
	@Override
	public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		// Created before the adapter so the adapter starts with this same list; later steps change
		// it in place and hand it to updateList.
		mVisitorList = new ArrayList<>();

		// Worked value: 18 already has the 0x10 bit, so the OR keeps 18, and (18 & 0x10) | 1 gives
		// 16 | 1 = 17, the value passed to the adapter twice below.
		mHeaderDisplay = 18;
		mHeaderDisplay |= 0x10;
		mHeaderDisplay = (mHeaderDisplay & 0x10) | 1;

		mViews = new ViewHolder(rootView);
		layoutManager = new LayoutManager(this.getActivity());
		mViews.initViews(layoutManager);
		mAdapter = new NewVisitorAdapter(this.getActivity(),mHeaderDisplay,mVisitorList,getActivity());
		mAdapter.setMarginsFixed(false);
		mAdapter.setHeaderDisplay(mHeaderDisplay);
		mViews.setAdapter(mAdapter);

		// The pagination listener is attached only from Honeycomb up; below that API level,
		// scrolling never requests more pages.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);

					// Only downward scrolls can reach the end of the list, so upward ones are
					// ignored.
					if (dy > 0){
						try {
							visibleItemCount = layoutManager.getChildCount();
							totalItemCount = layoutManager.getItemCount();
							pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

							if (loading) {
								// Example: 5 rows on screen starting at position 15, with 20 items
								// in total, gives 5 + 15 = 20 >= 20, so page pageCounter + 1 is
								// requested with the current search text.
								if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
									loading = false;

									Log.e("...", "Last Item Wow !");
									pageCounter = pageCounter + 1;
									//Do pagination.. i.e. fetch new data
									new GetVisitorList() {}.execute(String.valueOf(pageCounter),searchtext);
								}
							}
						} catch (IndexOutOfBoundsException e) {
							// If any of these queries throws this exception, the trace is printed
							// and no page is requested for this event.
							e.printStackTrace();
						}
					}
				}

			});

		}

		// Starts the local cursor load. Its result may arrive before or after the server response
		// started on the next line, and isFirstTimeLoadingDataLocally decides whether it still
		// fills the list.
		getLoaderManager().initLoader(VISITOR_LIST_LOADER, null, this);

		new GetVisitorList() {}.execute(String.valueOf(1),"");
	}

	/**
	 * Cancels the notifications with ids 8, 1, 12 and 5 and empties the three lists read through
	 * ArrayHelper, saving each back as an empty list.
	 */
	private void removeVisitorNotification() {
		ArrayHelper arrayHelper = new ArrayHelper(getActivity());
		NotificationManager nManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

		nManager.cancel(8);
		nManager.cancel(1);

		ArrayList<String> arrayListVisitorRequestId = arrayHelper.getArray("NOTIFICATION_NEW_VISITOR_REQUEST", getActivity());
		arrayListVisitorRequestId.clear();
		arrayHelper.saveArray("NOTIFICATION_NEW_VISITOR_REQUEST", arrayListVisitorRequestId);

		nManager.cancel(8);
		nManager.cancel(12);
		nManager.cancel(5);
		//Clear Visitor Entry Notifications

		ArrayList<String> arrayList = arrayHelper.getArray("arrayListVisitorRequest", getActivity());
		ArrayList<String> arrayList1 = arrayHelper.getArray("visitorRequestmessage", getActivity());
		arrayList1.clear();
		arrayHelper.saveArray("visitorRequestmessage", arrayList1);
		arrayList.clear();
		arrayHelper.saveArray("arrayListVisitorRequest", arrayList);
	}
	/**
	 * Clears the scroll gate and, only when the list is empty, appends one null entry and reports
	 * that single insertion to the adapter.
	 */
	private void resetVisitorList(){

		loading = false;
		if (mVisitorList.size() == 0) {
			mVisitorList.add(null);
			mAdapter.notifyItemInserted(mVisitorList.size() - 1);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	/**
	 * Sets the empty-state text and refresh button from Wi-Fi availability alone. With Wi-Fi it
	 * says no visitor was found and hides the button; otherwise it shows the connection message
	 * and the button. It does not change the visibility of noItemLayout itself.
	 */
	private void checkNetConnection() {
		if (Utility.isWifiAvailable(getActivity())) {
			refresh_btn.setVisibility(View.GONE);
			defualt_message_txt.setText("No visitor found");
		} else {
			refresh_btn.setVisibility(View.VISIBLE);
			defualt_message_txt.setText("No Internet connection.Make sure that Wi-Fi or cellular mobile data is turned on,then try again.");
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The refresh button clears the scroll gate and reloads page 1 without search text.
		if (id == R.id.refresh_btn) {
			loading = false;
			new GetVisitorList() {}.execute(String.valueOf(1),"");
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Queries every row of the visitor table with the fixed projection, no selection and no
		// sort order, so rows come in the provider's default order.
		Uri contentUri = ApartmentContract.VisitorListEntry.CONTENT_URI;
		return new CursorLoader(getActivity(),
				contentUri,
				VISITOR_LIST_COLUMNS,
				null,
				null,
				null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		visitor_pagerefresh = 1;
		// Copies the cursor into mVisitorList only on the first delivery that has rows, and only
		// while no server page 1 has arrived. An empty cursor leaves the flag set, so a later
		// non-empty one can still fill the list.
		if (isFirstTimeLoadingDataLocally) {
			if (data.moveToFirst()) {
				isFirstTimeLoadingDataLocally = false;
				mVisitorList.clear();
				localDbHasData = true;
				do {
					int visitor_id = data.getInt(data.getColumnIndex("visitor_id"));
					int visitor_type_id = data.getInt(data.getColumnIndex("visitor_type_id"));
					int visitor_current_state_id = data.getInt(data.getColumnIndex("visitor_current_state"));
					int visiting_person_id = data.getInt(data.getColumnIndex("visiting_id"));
					String visitor_name = data.getString(data.getColumnIndex("visitor_name"));
					String visitor_type_name = data.getString(data.getColumnIndex("visitor_type_name"));
					String visitor_current_state_name = data.getString(data.getColumnIndex("visitor_current_state_name"));
					String visitor_mobile = data.getString(data.getColumnIndex("visitor_mobile"));
					String visitor_photo = data.getString(data.getColumnIndex("visitor_photo"));
					String visitor_vehicle_number = data.getString(data.getColumnIndex("visitor_vehicle"));
					String visiting_flat_no = data.getString(data.getColumnIndex("visiting_flat"));
					// Cached rows carry visitor_request_progress into the item, while server rows
					// pass null in that place.
					String visitor_request_progress = data.getString(data.getColumnIndex("visitor_request_progress"));
					String visiting_person_name = data.getString(data.getColumnIndex("visiting_person_name"));
					Long request_time = data.getLong(data.getColumnIndex("visitor_request_time"));
					Long authorized_time = data.getLong(data.getColumnIndex("visitor_authorized_time"));
					Long in_time = data.getLong(data.getColumnIndex("visitor_in_time"));
					Long out_time = data.getLong(data.getColumnIndex("visitor_out_time"));
					String request_description = data.getString(data.getColumnIndex("visitor_request_descrition"));
					String request_duration = data.getString(data.getColumnIndex("visitor_request_duration"));
					String visitor_accompainedNumber = data.getString(data.getColumnIndex("visitorAccompaniedNo"));
					String visitor_id_proof = data.getString(data.getColumnIndex("visitor_id_proof"));

					VisitorListItem visitorListItem = new VisitorListItem(visitor_id,
							visitor_type_id,
							visitor_current_state_id,
							visiting_person_id,
							visitor_name,
							visitor_type_name,
							visitor_current_state_name,
							visitor_mobile,
							visitor_photo,
							visiting_flat_no,
							visitor_request_progress,
							request_time,
							authorized_time,
							in_time,
							out_time,
							visitor_vehicle_number,
							visiting_person_name,
							request_duration,
							request_description,
							visitor_id_proof, visitor_accompainedNumber);


					mVisitorList.add(visitorListItem);
				} while (data.moveToNext());
				mAdapter.updateList(mVisitorList);
			}
		}
		// With no items, only the empty-state text and button are updated for the connection
		// state; noItemLayout's visibility is not changed here.
		if (mVisitorList.size() != 0) {
			noItemLayout.setVisibility(View.GONE);
		} else {
			checkNetConnection();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}


	// Posts the page and search text to the server in the background,
	// then updates the list and the local cache in onPostExecute()

	abstract class GetVisitorList extends AsyncTask<String, Void, String> {
		private String result = null;

		private InputStream inputStream = null;
		private StringBuilder stringBuilder = null;
		/**
		 * Created only when a response body arrives, and dismissed at the end of onPostExecute.
		 */
		private ProgressDialog progressDialog = null;
		/**
		 * Page number parsed from the first argument in doInBackground; onPostExecute uses it to
		 * decide whether the response replaces the list and the cache.
		 */
		private int pageNo;
		private Long timestamp;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Hides the empty state before the request. A NullPointerException here is ignored,
			// and the request still runs.
			try	{
				noItemLayout.setVisibility(View.GONE);
				swipeRefreshLayout.setVisibility(View.VISIBLE);
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
				timestamp = sharedPreferences.getLong("visitorListTimestamp", -1);
			}
			catch (NullPointerException npe) {

			}
		}

		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection client = null;
			result = null;
			// Arguments are the page number and the search text, both as strings. The base URL is
			// the entry of Utility.URLList at the saved index, with the visitor list path
			// appended.
			int selectedUrl = sharedPreferences.getInt("selectedUrlPosition", 0);

			String visitorListUrlMain = Utility.URLList[selectedUrl];
			String visitorListUrl=visitorListUrlMain.concat(Utility.getVisitorListUrl());

			try {

				pageNo=Integer.parseInt(params[0]);
				String sessionId = Utility.getPreferredSessionId(getActivity());
				String roleId = String.valueOf(Utility.getRoleId(getActivity()));


				URL url = new URL(visitorListUrl);
				client = (HttpURLConnection) url.openConnection();
				client.setReadTimeout(10000 /* milliseconds */);
				client.setConnectTimeout(15000 /* milliseconds */);
				client.setRequestMethod("POST");
				// The session id is sent both in the Cookie header and as a form field.
				client.setRequestProperty("Cookie", sessionId);
				client.setDoInput(true);
				client.setDoOutput(true);
				// Form body: page, role id, session id, searchingType fixed at 1 and the search
				// text, encoded by Utility.getQuery and written as UTF-8 before the response is
				// read.
				ContentValues values = new ContentValues();
				values.put("page", params[0]);
				values.put("roleId", roleId);
				values.put("sessionId", sessionId);
				values.put("searchingType",1);
				values.put("searchingText",params[1]);
				OutputStream outputStream = client.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
				writer.write(Utility.getQuery(values));
				writer.flush();
				writer.close();
				outputStream.close();

				client.connect();
				inputStream = new BufferedInputStream(client.getInputStream());

				//Converting the input stream to a string
				try {
					// Reads the whole body line by line, adding a newline after each line; a read
					// or decode failure is logged and leaves result null.
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
					stringBuilder = new StringBuilder();

					stringBuilder.append(reader.readLine() + "\n");
					String line = "0";
					// Read String until the end of the data
					while ((line = reader.readLine()) != null) {
						stringBuilder.append(line + "\n");
					}
					inputStream.close();
					result = stringBuilder.toString();
				} catch (Exception e) {
					Log.e("log_tag", "Error converting result " + e.toString());
				}

			} catch (MalformedURLException e) {
				// result stays null
			} catch (IOException e) {
				// Network failures leave result null, and onPostExecute then shows the
				// unreachable-server snackbar.
				e.printStackTrace();
			} catch (NullPointerException e) {
				// result stays null
			} finally {
				// The connection is released on every path, including those that leave result
				// null.
				if (client != null) {
					client.disconnect();
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Expected body: an object whose result value, taken as text, is parsed again as an
			// object holding response and, on success, optionally timestamp, data and roleId.
			if (result != null) {
				try {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setIndeterminate(true);
					progressDialog.setMessage("Loading...");
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
					// Reopens the scroll gate as soon as any body arrives, even if parsing below
					// fails.
					loading=true;
					JSONObject jsonObject = new JSONObject(result);
					String jsonResult = jsonObject.getString("result");
					jsonObject = new JSONObject(jsonResult);
					String response = jsonObject.getString("response");
					if (response.equalsIgnoreCase("success")) {
						visitor_pagerefresh = 2;

						// The server timestamp is stored under visitorListTimestamp, which
						// onPreExecute reads back into timestamp before the next request.
						if(jsonObject.has("timestamp")) {
							SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
							SharedPreferences.Editor editor=sharedPreferences.edit();
							editor.putLong("visitorListTimestamp",jsonObject.getLong("timestamp"));
							editor.apply();
						}

						if(jsonObject.has("data")) {
							JSONArray data = jsonObject.getJSONArray("data");

							// A first page replaces the list and restarts pagination from 1. This
							// applies to a pull-to-refresh, a new search or a reload. Cached rows
							// that arrive after it no longer replace it.
							if(pageNo==1) {
								isFirstTimeLoadingDataLocally = false;
								mVisitorList.clear();
								pageCounter=pageNo;
								mVisitorList.clear();
								noItemLayout.setVisibility(View.GONE);
								swipeRefreshLayout.setVisibility(View.VISIBLE);
							}
							// Rows for the local table, built alongside the list items so a first
							// page can be cached in one bulk insert.
							Vector<ContentValues> cVVector = new Vector<ContentValues>(data.length());
							for (int i = 0; i < data.length(); i++) {
								noItemLayout.setVisibility(View.GONE);
								swipeRefreshLayout.setVisibility(View.VISIBLE);

								// Every key read here with getInt, getString or getLong is
								// required. A missing one throws JSONException, which skips the
								// rest of the page: items added before it stay in the list, but
								// updateList and the cache write do not run.
								int visitor_id = data.getJSONObject(i).getInt("visitorId");
								int visitor_type_id = data.getJSONObject(i).getInt("visitorTypeId");
								int visitor_current_status_id = data.getJSONObject(i).getInt("visitorCurrentStateId");
								int visiting_person_id = data.getJSONObject(i).getInt("visitingPersonId");
								String visitor_name = data.getJSONObject(i).getString("visitorName");
								String visitor_type_name = data.getJSONObject(i).getString("visitorTypeName");
								String visitor_current_status_name = data.getJSONObject(i).getString("visitorCurrentStateName");
								String visitor_mobile = data.getJSONObject(i).getString("visitorMobile");
								String visitor_photo = data.getJSONObject(i).getString("visitorPhoto");
								String visitor_vehicle_number = data.getJSONObject(i).getString("visitorVehicleNumber");
								Long visitor_request_time = data.getJSONObject(i).getLong("requestTime");
								Long visitor_authorized_time = data.getJSONObject(i).getLong("authorizedTime");
								Long visitor_in_time = data.getJSONObject(i).getLong("inTime");
								Long visitor_out_time = data.getJSONObject(i).getLong("outTime");
								String visiting_flat_no = data.getJSONObject(i).getString("flatNo");
								String visiting_person_name = data.getJSONObject(i).getString("visitingPersonName");
								String visitor_request_duration = data.getJSONObject(i).getString("visitingDuration");
								String visitor_request_description = data.getJSONObject(i).getString("visitDescription");
								String visitorAccompaniedNo=data.getJSONObject(i).getString("visitorAccompaniedNo");
								// The id proof image is optional and becomes null when the key is
								// absent.
								String idProofImage=data.getJSONObject(i).has("visitoridProofImage")?data.getJSONObject(i).getString("visitoridProofImage"):null;


								// Server rows pass null for the request progress, matching the
								// null stored in the cache below.
								VisitorListItem newVisitorItem = new VisitorListItem(visitor_id, visitor_type_id,
										visitor_current_status_id,
										visiting_person_id,
										visitor_name,
										visitor_type_name,
										visitor_current_status_name,
										visitor_mobile,
										visitor_photo,
										visiting_flat_no,
										null,
										visitor_request_time,
										visitor_authorized_time,
										visitor_in_time,
										visitor_out_time,
										visitor_vehicle_number,
										visiting_person_name,
										visitor_request_duration,
										visitor_request_description,
										idProofImage,visitorAccompaniedNo);

								// An item is marked with setSetflag_readunread(true) when its
								// visitor id, as text and ignoring case, is in the stored
								// NOTIFICATION_TYPE_COMPLAIN list; that list is read again for
								// every row.
								ArrayHelper arrayHelper = new ArrayHelper(getActivity());
								ArrayList<String> arrayList_notificationComplain = arrayHelper.getArray("NOTIFICATION_TYPE_COMPLAIN", getActivity());
								for (int j = 0; j < arrayList_notificationComplain.size(); j++) {
									String temp = arrayList_notificationComplain.get(j);
									if (temp.equalsIgnoreCase(String.valueOf(visitor_id))) {
										newVisitorItem.setSetflag_readunread(true);
										break;

									}
								}
								mVisitorList.add(newVisitorItem);
								ContentValues visitorListValue = new ContentValues();
								visitorListValue.put("visitor_id", visitor_id);
								visitorListValue.put("visitor_type_id", visitor_type_id);
								visitorListValue.put("visitor_current_state", visitor_current_status_id);
								visitorListValue.put("visitor_name", visitor_name);
								visitorListValue.put("visitor_type_name", visitor_type_name);
								visitorListValue.put("visitor_current_state_name", visitor_current_status_name);
								visitorListValue.put("visitor_mobile", visitor_mobile);
								visitorListValue.put("visitor_photo", visitor_photo);
								visitorListValue.put("visitor_vehicle", visitor_vehicle_number);
								visitorListValue.put("visitor_request_time", visitor_request_time);
								visitorListValue.put("visitor_authorized_time", visitor_authorized_time);
								visitorListValue.put("visitor_in_time", visitor_in_time);
								visitorListValue.put("visitor_out_time", visitor_out_time);
								visitorListValue.put("visiting_id", visiting_person_id);
								visitorListValue.put("visiting_person_name", visiting_person_name);
								visitorListValue.put("visiting_flat", visiting_flat_no);
								visitorListValue.put("visitor_request_progress", (String) null);
								visitorListValue.put("visitor_request_descrition", visitor_request_description);
								visitorListValue.put("visitor_request_duration", visitor_request_duration);
								visitorListValue.put("visitorAccompaniedNo",visitorAccompaniedNo);
								visitorListValue.put("visitor_id_proof", idProofImage);

								cVVector.add(visitorListValue);
							}
							// Only an unfiltered first page rewrites the cache. All rows of the
							// visitor table are deleted and this page inserted, so the cache holds
							// page 1 alone, while later pages and search results stay in memory.
							if (pageNo == 1) {
								if (searchtext.equalsIgnoreCase("") ) {
									getActivity().getContentResolver().delete(ApartmentContract.VisitorListEntry.CONTENT_URI,
											null,
											null);

									ContentValues[] cvArray = new ContentValues[cVVector.size()];
									cVVector.toArray(cvArray);
									getActivity().getContentResolver().bulkInsert(ApartmentContract.VisitorListEntry.CONTENT_URI, cvArray);
								}
							}
							// Later pages are appended to the same list before this call, so the
							// adapter gets every page loaded since the last page 1.
							mAdapter.updateList(mVisitorList);
						}
						if(jsonObject.has("roleId"))
						{
							// A role id in the response that differs from the stored one creates a
							// LogOut with false; the object is not used further here.
							int newRoleId=jsonObject.getInt("roleId");
							int prevRoleId=Utility.getRoleId(getActivity());

							if(newRoleId!=prevRoleId)
							{
								LogOut logOut=new LogOut(getActivity(),false);
							}
						}
					} else if (response.equalsIgnoreCase("logout")) {
						// A logout response sets the stored user id and role id to -1, empties the
						// session id and user info, sets login status to 0 and marks the push
						// token as not sent; the list is left as it is.
						SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putInt(getResources().getString(R.string.user_id), -1);
						editor.putInt(getResources().getString(R.string.role_id), -1);
						editor.putString(getResources().getString(R.string.j_session_id), "");
						editor.putInt(getResources().getString(R.string.login_status), 0);
						editor.putString(getResources().getString(R.string.user_info), "");
						editor.putBoolean("sentTokenToServer", false);
						editor.apply();
					} else {
						// Any other response value shows the same unreachable-server snackbar as a
						// failed request.
						Snackbar.make(getActivity().findViewById(R.id.cordinatorLayout), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
								.setAction("Action", null).show();
					}
				}catch(JSONException e){
					e.printStackTrace();
				} catch(NullPointerException npe){
					npe.printStackTrace();
				}
			}else {
				try {
					// A null result, from any failure in doInBackground, shows a snackbar;
					// exceptions from a missing activity or view are ignored.
					Snackbar.make(getActivity().findViewById(R.id.cordinatorLayout), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
				} catch (NullPointerException npe) {

				} catch (IndexOutOfBoundsException oobe) {

				}
			}
			// Runs after every outcome: dismisses the dialog, stops the spinner and switches
			// between list and empty state by list size. For an empty list the refresh button is
			// hidden first, and checkNetConnection shows it again when Wi-Fi is unavailable.
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				swipeRefreshLayout.setRefreshing(false);
				if (mVisitorList.size()==0){
					noItemLayout.setVisibility(View.VISIBLE);
					swipeRefreshLayout.setVisibility(View.VISIBLE);
					refresh_btn.setVisibility(View.GONE);
					checkNetConnection();
				}
				else{
					noItemLayout.setVisibility(View.GONE);
					swipeRefreshLayout.setVisibility(View.VISIBLE);
				}
			} catch (NullPointerException npe) {

			}
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar home item finishes the hosting activity.
				getActivity().finish();

				return true;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		// Inflates the search menu and routes query events to this fragment. Collapsing the search
		// view animates the adapter back to mVisitorList, which holds the last server or cache
		// result rather than any in-memory filter.
		inflater.inflate(R.menu.menu_contacts, menu);

		final MenuItem item = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
		searchView.setOnQueryTextListener(this);
		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
		MenuItemCompat.setOnActionExpandListener(item,
				new MenuItemCompat.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						mAdapter.animateTo(mVisitorList);
						return true; // Return true to collapse action view
					}

					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						return true; // Return true to expand action view
					}
				});
	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		// Submitting searches the server only when Wi-Fi is available. Empty text reloads the
		// unfiltered page 1 and re-enables pull-to-refresh; non-empty text fetches page 1 of
		// matches and turns pull-to-refresh off. Without Wi-Fi only searchtext changes. Returning
		// false leaves the SearchView's default submit handling in place.
		searchtext=s;
		if (Utility.isWifiAvailable(getActivity())) {
			if (s.equalsIgnoreCase("")){
				swiperefresh=false;
				new GetVisitorList() {}.execute(String.valueOf(1), "");
			}
			else {
				swiperefresh=true;
				new GetVisitorList() {}.execute(String.valueOf(1), s);
			}
		}
		return false;
	}

	@Override
	public boolean onQueryTextChange(String s) {
		// Typing updates searchtext only when the text is cleared or Wi-Fi is off, so online
		// searches take effect on submit. Without Wi-Fi, each change filters mVisitorList in
		// memory and shows the result or the empty state; with Wi-Fi, only clearing the text
		// reloads page 1. Example: offline, typing "ra" with visitors named Ravi and Sara shows
		// both, since matching is by substring.
		if (s.equalsIgnoreCase("") || !Utility.isWifiAvailable(getActivity())) {
			searchtext=s;
		}
		if (!Utility.isWifiAvailable(getActivity())) {
			List<VisitorListItem> filterList = filter(mVisitorList, s);
			if (s.equalsIgnoreCase("")) {
				if (mVisitorList.size() == 0) {
					swiperefresh = false;
					mAdapter.updateList(mVisitorList);
					noItemLayout.setVisibility(View.VISIBLE);
					refresh_btn.setVisibility(View.VISIBLE);
				} else {
					swiperefresh = false;
					mAdapter.updateList(mVisitorList);
					noItemLayout.setVisibility(View.GONE);
					refresh_btn.setVisibility(View.GONE);
				}

			} else {
				if (filterList.size() != 0) {
					swiperefresh = true;
					mAdapter.updateList(filterList);
					noItemLayout.setVisibility(View.GONE);
				} else {
					mAdapter.updateList(filterList);
					noItemLayout.setVisibility(View.VISIBLE);
					refresh_btn.setVisibility(View.GONE);
					defualt_message_txt.setText("No Visitor Found");
				}

			}
		}
		else{
			if (s.equalsIgnoreCase("")) {
				swiperefresh = false;
				new GetVisitorList() {}.execute(String.valueOf(1), "");
			}
		}
		return true;
	}

	private List<VisitorListItem> filter(List<VisitorListItem> complainLogItemList, String searchText) {
		// Matches the search text as a case-insensitive substring of the visitor name, and as a
		// plain substring of the mobile value as text. It returns a new list and leaves the input
		// unchanged. An empty search text matches every item.
		searchText = searchText.toLowerCase();
		List<VisitorListItem> filterList = new ArrayList<>();

		for (VisitorListItem searchList : complainLogItemList) {

			String mobileNumber;
			String name = searchList.getVisitorName().toLowerCase();
			searchText = searchText.toLowerCase();
			if (name.contains(searchText)) {
				filterList.add(searchList);
			}
			 mobileNumber= String.valueOf(searchList.getVisitorMobile());
			if(mobileNumber.contains(searchText)){
				filterList.add(searchList);
			}
		}
		return filterList;
	}
	@Override
	public void onAttach(Activity activity) {
		// Registers for data updates from the host. The cast requires the fragment to be attached
		// to a GatekeeperActivity, and onDestroy removes the registration.
		super.onAttach(activity);

		((GatekeeperActivity)activity).registerDataUpdateListener(this);
	}

	@Override
	public void onDestroy() {
		// Unregisters through getActivity, which the fragment still has during onDestroy, before
		// it is detached.
		super.onDestroy();
		((GatekeeperActivity)getActivity()).unregisterDataUpdateListener(this);
	}

	@Override
	public void onVisitorDataUpdate(Intent data, int resultCode, int requestCode) {
		switch (requestCode) {
			case ACTION_START_NEW_VISITOR_ACTIVITY:
				// Result 20 from the new-visitor screen inserts a copy of the returned item at the
				// returned position, which must lie between 0 and the list size for List.add.
				if (resultCode == 20) {
					if (data != null) {
						Bundle bundle = data.getExtras();
						VisitorListItem visitorListItem = (VisitorListItem) bundle.getSerializable("item");
						int listPosition = bundle.getInt("position");
						if (visitorListItem != null) {
							int visitor_id = visitorListItem.getVisitorId();
							int visitor_type_id = visitorListItem.getVisitorTypeId();
							int visitor_current_status_id = visitorListItem.getVisitorCurrentState();
							int visiting_person_id = visitorListItem.getVisitingId();
							String visitor_name = visitorListItem.getVisitorName();
							String visitor_type_name = visitorListItem.getVisitorTypeName();
							String visitor_current_status_name = visitorListItem.getVisitorCurrentStateName();
							String visitor_mobile = visitorListItem.getVisitorMobile();
							String visitor_photo = visitorListItem.getVisitorPhoto();
							String visitor_vehicle_number = visitorListItem.getVisitorVehicleNumber();
							String visiting_flat_no = visitorListItem.getVisitingFlat();
							String visiting_person_name = visitorListItem.getVisitingPersonName();
							String visitor_request_progress = visitorListItem.getVisitorRequestProgress();
							Long visitor_request_time = visitorListItem.getVisitorRequestTime();
							Long visitor_authorized_time = visitorListItem.getVisitorAuthorizedTime();
							Long visitor_in_time = visitorListItem.getVisitorInTime();
							Long visitor_out_time = visitorListItem.getVisitorOutTime();
							String visitor_request_duration = visitorListItem.getVisitingDurationTime();
							String visitor_request_description = visitorListItem.getVisitingDescrition();
							String visitor_accompanied_number=visitorListItem.getVisitorAccompaniedNo();
							String visitor_id_proof = visitorListItem.getVisitorIdProof();
							// The item is rebuilt field by field through the constructor, so the
							// list holds a new object rather than the one read from the bundle.
							VisitorListItem newVisitorListitem = new VisitorListItem(visitor_id,
									visitor_type_id,
									visitor_current_status_id,
									visiting_person_id,
									visitor_name,
									visitor_type_name,
									visitor_current_status_name,
									visitor_mobile,
									visitor_photo,
									visiting_flat_no,
									visitor_request_progress,
									visitor_request_time,
									visitor_authorized_time,
									visitor_in_time,
									visitor_out_time,
									visitor_vehicle_number,
									visiting_person_name,
									visitor_request_duration,
									visitor_request_description,
									visitor_id_proof,
									visitor_accompanied_number);
							mVisitorList.add(listPosition, newVisitorListitem);
							mAdapter.updateList(mVisitorList);

							int mVisitorListSize = mVisitorList.size();
							if(mVisitorListSize > 0){
								noItemLayout.setVisibility(View.GONE);
								swipeRefreshLayout.setVisibility(View.VISIBLE);

							}
						}
					}
				}
				break;
			case ACTION_START_VISITOR_DETAIL_ACTIVITY:

				// Result 21 from the detail screen replaces the entry at the returned position
				// with a rebuilt copy; that position must already exist in the list.
				if (resultCode == 21) {
					if (data != null) {
						Bundle bundle = data.getExtras();
						VisitorListItem visitorListItem = (VisitorListItem) bundle.getSerializable("item");
						int listPosition = bundle.getInt("position");
						if (visitorListItem != null) {
							int visitor_id = visitorListItem.getVisitorId();
							int visitor_type_id = visitorListItem.getVisitorTypeId();
							int visitor_current_status_id = visitorListItem.getVisitorCurrentState();
							int visiting_person_id = visitorListItem.getVisitingId();
							String visitor_name = visitorListItem.getVisitorName();
							String visitor_type_name = visitorListItem.getVisitorTypeName();
							String visitor_current_status_name = visitorListItem.getVisitorCurrentStateName();
							String visitor_mobile = visitorListItem.getVisitorMobile();
							String visitor_photo = visitorListItem.getVisitorPhoto();
							String visitor_vehicle_number = visitorListItem.getVisitorVehicleNumber();
							String visiting_flat_no = visitorListItem.getVisitingFlat();
							String visiting_person_name = visitorListItem.getVisitingPersonName();
							String visitor_request_progress = visitorListItem.getVisitorRequestProgress();
							Long visitor_request_time = visitorListItem.getVisitorRequestTime();
							Long visitor_authorized_time = visitorListItem.getVisitorAuthorizedTime();
							Long visitor_in_time = visitorListItem.getVisitorInTime();
							Long visitor_out_time = visitorListItem.getVisitorOutTime();
							String visitor_request_duration = visitorListItem.getVisitingDurationTime();
							String visitor_request_description = visitorListItem.getVisitingDescrition();
							String visitor_id_proof = visitorListItem.getVisitorIdProof();
							String visitoraccompained_number=visitorListItem.getVisitorAccompaniedNo();
							VisitorListItem newVisitorListitem = new VisitorListItem(visitor_id,
									visitor_type_id,
									visitor_current_status_id,
									visiting_person_id,
									visitor_name,
									visitor_type_name,
									visitor_current_status_name,
									visitor_mobile,
									visitor_photo,
									visiting_flat_no,
									visitor_request_progress,
									visitor_request_time,
									visitor_authorized_time,
									visitor_in_time,
									visitor_out_time,
									visitor_vehicle_number,
									visiting_person_name,
									visitor_request_duration,
									visitor_request_description,
									visitor_id_proof,
									visitoraccompained_number);
							mVisitorList.set(listPosition, newVisitorListitem);
							mAdapter.updateList(mVisitorList);

						}
					}
				}
				else if(resultCode==22){
					// Result 22 reloads the unfiltered page 1, but only when an Intent was
					// delivered.
					if (data != null) {
						new GetVisitorList() {}.execute(String.valueOf(1),"");
					}
				}
				break;
		}
	}
}
