/*
 * Lists today's notices from the JSON array cached in pref "noticeBoardInfo". onCreate builds an
 * inline adapter over the notices list and starts a GetNoticeList fetch. onResume and a successful
 * fetch both call showCachedNotices, which rebuilds the list from the cache, so whichever runs
 * last decides what is shown. Each row shows the title, the interested and going counts and, when
 * the notice names one, a picture from the selected server.
 */
package com.alnora.myapartment.noticeboard;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnora.myapartment.R;
import com.alnora.myapartment.utility.Utility;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Today's notices. The list is the cached array in pref "noticeBoardInfo": shown at once, replaced
 * by the server's list, and shown again on return, since the notice pages write their interested
 * and going counts into it. A tap opens NoticeBoardActivity at that notice.
 */
public class NoticeListActivity extends AppCompatActivity {

    /**
     * Shared by the adapter, the row holders and the fetch; it is only refilled in
     * showCachedNotices.
     */
    private final ArrayList<NoticeBoardItem> notices = new ArrayList<>();
    private RecyclerView.Adapter<NoticeViewHolder> adapter;
    private TextView noNoticeText;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Notice Board");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        noNoticeText = (TextView) findViewById(R.id.no_notice_text);
        RecyclerView list = (RecyclerView) findViewById(R.id.notice_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<NoticeViewHolder>() {
            @Override
            public NoticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new NoticeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_list_item, parent, false));
            }

            @Override
            public void onBindViewHolder(NoticeViewHolder holder, int position) {
                holder.bind(position);
            }

            @Override
            public int getItemCount() {
                return notices.size();
            }
        };
        list.setAdapter(adapter);
        // GetNoticeList is abstract, so an empty anonymous subclass is created to run it.
        new GetNoticeList() {
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the cached list appears before the server answers.
        showCachedNotices();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showCachedNotices() {
        notices.clear();
        try {
            // A missing pref reads as "[]", which gives an empty list and shows the no-notice
            // text.
            JSONArray noticeArray = new JSONArray(sharedPreferences.getString("noticeBoardInfo", "[]"));
            // If one element fails to parse, the notices added before it stay and the rest are
            // dropped, since the catch ends the loop.
            for (int i = 0; i < noticeArray.length(); i++)
                notices.add(NoticeBoardItem.fromJson(noticeArray.getJSONObject(i)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure, so the adapter always matches the notices field.
        adapter.notifyDataSetChanged();
        noNoticeText.setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    class NoticeViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView image;
        private final TextView title, counts;

        NoticeViewHolder(View itemView) {
            super(itemView);
            image = (AppCompatImageView) itemView.findViewById(R.id.notice_list_image);
            title = (TextView) itemView.findViewById(R.id.notice_list_title);
            counts = (TextView) itemView.findViewById(R.id.notice_list_counts);
        }

        void bind(final int position) {
            NoticeBoardItem notice = notices.get(position);
            title.setText(notice.getTitle());
            counts.setText("Interested ( " + notice.getTotalInterested() + " )   Going ( " + notice.getTotalGoing() + " )");
            // Reset to the placeholder first because holders are reused; without it, a notice
            // without a picture would keep the previous row's image.
            image.setImageResource(R.drawable.material_flat);
            if (!notice.getNoticeImage().equalsIgnoreCase("")) {
                // The URL is the selected server's base plus the download path, with the picture's
                // name as the "name" query value.
                String imageURL = Utility.URLList[sharedPreferences.getInt("selectedUrlPosition", 0)] + Utility.downloadNotificationImageURL();
                Glide.with(NoticeListActivity.this).load(imageURL + "?name=" + notice.getNoticeImage()).placeholder(R.drawable.material_flat).into(image);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes a copy of the list and the tapped position, so the other screen
                    // cannot change which rows this adapter holds.
                    NoticeBoardActivity.launch(NoticeListActivity.this, new ArrayList<>(notices), position);
                }
            });
        }
    }

    /** Fetches today's notices into the cache. */
    abstract class GetNoticeList extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... voids) {
            return Utility.post(NoticeListActivity.this, Utility.getNoticeListForTodayURL(), new ContentValues());
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                if (Utility.isSuccess(NoticeListActivity.this, result)) {
                    // Only the "data" array is cached; showCachedNotices then rebuilds the rows
                    // from it.
                    sharedPreferences.edit().putString("noticeBoardInfo", result.getJSONArray("data").toString()).apply();
                    showCachedNotices();
                } else if (result != null && !result.getString("response").equalsIgnoreCase("logout")) {
                    Snackbar.make(findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
