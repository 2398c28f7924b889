/*
 * Hosts a single BrowseTxtFragment in a ViewPager and routes the title-bar clicks. Back finishes
 * the activity, the post button calls the fragment's postBrowseAction, and the more button opens
 * another instance of this activity in mine mode. The mode comes from the launching intent and is
 * exposed through getMode.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.adapter.ChangeFragmentAdapter;
import com.telsalia.task.fragment.BrowseTxtFragment;

import java.util.ArrayList;
import java.util.List;

public class BrowseActivity extends AppCompatActivity implements View.OnClickListener{

    private ViewPager browsePager;
    private List<Fragment> mFragments = new ArrayList<>();
    private BrowseTxtFragment browseTxtFragment;

    private String mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);

        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        TextView browsePost = (TextView) findViewById(R.id.browsePost);
        TextView titleMore = (TextView) findViewById(R.id.titleMore);

        goBack.setOnClickListener(this);
        browsePost.setOnClickListener(this);
        titleMore.setOnClickListener(this);

        mode = getIntent().getStringExtra("mode");
        // Launches without a mode extra default to all.
        if (mode == null) {
            mode = "all";
        }

        browsePager = (ViewPager) findViewById(R.id.browsePager);

        browseTxtFragment = new BrowseTxtFragment();

        // The pager holds only this fragment, so browsePost always acts on the page on screen.
        mFragments.add(browseTxtFragment);
        browsePager.setAdapter(new ChangeFragmentAdapter(getSupportFragmentManager(), mFragments));
    }

    public String getMode() {
        return mode;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.browsePost:
                browseTxtFragment.postBrowseAction();
                break;
            case R.id.titleMore:
                // Starts a new instance on top instead of changing this one, so pressing back
                // returns to the current mode.
                Intent intent = new Intent(BrowseActivity.this, BrowseActivity.class);
                intent.putExtra("mode", "mine");
                startActivity(intent);
                break;
        }
    }

}
