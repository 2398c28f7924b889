/*
 * Hosts the browse-ad list screen as a pager of fragments, and the optional "mode" intent extra
 * decides which pages it holds. With no mode there are two pages: a text list created with "all"
 * and a video list, with the indicator shown. With any mode there is one text list created with
 * that mode, and the indicator and edit icon are hidden. The post icon forwards to the text
 * fragment's postBrowseAction, and the edit icon reopens this same activity in "mine" mode.
 */
package com.telsalia.task.activity.browse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.telsalia.task.R;
import com.telsalia.task.adapter.AddFragmentAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.view.CommonToolbar;
import com.telsalia.task.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrowseListActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Pages in adapter order; in the default case index 0 is the text list and index 1 the video
     * list, matching the indicator titles set below.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Kept so the post icon in onClick can call into the text list, which is created in both
     * branches of onCreate.
     */
    private BrowseFragmentTxt browse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_list);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        ViewPager mViewPager = (ViewPager) findViewById(R.id.browsePager);
        ViewPagerIndicator indicator = (ViewPagerIndicator)findViewById(R.id.indicator);

        final String mode = getIntent().getStringExtra("mode");
        // A missing extra means the full two-page list; any value, such as "mine" from the edit
        // icon, builds a single-page list and hides the indicator and the edit icon.
        if (mode == null) {
            toolbar.setTitle("浏览赚钱");
            indicator.setVisibility(View.VISIBLE);
            browse = BrowseFragmentTxt.newInstance("all");
            BrowseFragmentVideo video = new BrowseFragmentVideo();
            mFragments.add(browse);
            mFragments.add(video);
        } else {
            ((ImageView)findViewById(R.id.browseEdit)).setVisibility(View.GONE);
            toolbar.setTitle("管理浏览广告");
            indicator.setVisibility(View.GONE);
            browse = BrowseFragmentTxt.newInstance(mode);
            mFragments.add(browse);
        }
        AddFragmentAdapter adapter = new AddFragmentAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(adapter);

        // Titles are set for two pages in every case, but with a mode the indicator is hidden, so
        // only the default case shows them.
        indicator.setTitles(Arrays.asList("图文浏览", "视频浏览"));
        indicator.setViewPager(mViewPager, 0);

        ImageView browsePost = (ImageView)findViewById(R.id.browsePost);
        ImageView browseEdit = (ImageView)findViewById(R.id.browseEdit);
        browsePost.setOnClickListener(this);
        browseEdit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.browsePost:
                if (browse != null)
                    browse.postBrowseAction();
                break;
            case R.id.browseEdit:
                // A fresh copy with mode "mine" takes the else branch of onCreate and builds one
                // BrowseFragmentTxt with "mine".
                Intent intent = new Intent(this, BrowseListActivity.class);
                intent.putExtra("mode", "mine");
                startActivity(intent);
                break;
        }
    }
}
