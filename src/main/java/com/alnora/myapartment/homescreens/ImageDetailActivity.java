/*
 * Shows the image URLs passed by launch as full-screen pages in a ViewPager, opening on the page
 * at startIndex. launch puts the "urls" array and "startIndex" into the intent, onCreate reads
 * them back, and an inline PagerAdapter builds one ImageView per page, which Glide fills.
 */
package com.alnora.myapartment.homescreens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alnora.myapartment.R;
import com.bumptech.glide.Glide;

/**
 * Full-screen pictures: swipes through the given image URLs, starting at one of them.
 */
public class ImageDetailActivity extends AppCompatActivity {

    /**
     * The two extra keys written here must match the ones onCreate reads back.
     */
    public static void launch(Activity activity, String[] urls, int startIndex) {
        Intent intent = new Intent(activity, ImageDetailActivity.class);
        intent.putExtra("urls", urls);
        intent.putExtra("startIndex", startIndex);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        final String[] urls = getIntent().getStringArrayExtra("urls");
        ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the ImageView that instantiateItem returns, so
                // identity is the whole test.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImageDetailActivity.this);
                // Glide loads asynchronously, so the view joins the pager before its picture
                // arrives.
                Glide.with(ImageDetailActivity.this).load(urls[position]).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Called after setAdapter so the pager already knows the page count; a missing extra opens
        // the first page.
        pager.setCurrentItem(getIntent().getIntExtra("startIndex", 0));
    }
}
