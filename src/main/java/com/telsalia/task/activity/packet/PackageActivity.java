/*
 * Builds a screen with a toolbar, a back button that closes the activity, and a swipeable pager
 * holding one PacketFragment per title, linked to a ViewPagerIndicator tab strip. The same titles
 * list drives both the fragments and the indicator, so page i and tab i always match.
 */
package com.telsalia.task.activity.packet;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.adapter.AddFragmentAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PackageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package);

        Function.setStatusBarColor(this, "#d85940"); // 设置状态栏颜色
        LinearLayout mToolBar = (LinearLayout)findViewById(R.id.mToolBar);
        // Uses the same hex color as the status bar above, so the status bar and toolbar read as
        // one colored band.
        mToolBar.setBackgroundColor(Color.parseColor("#d85940")); // toolBar
        TextView titleName = (TextView)findViewById(R.id.titleName);
        titleName.setText("红包大厅");

        // 返回按钮
        ImageView goBack = (ImageView)findViewById(R.id.goBack);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackageActivity.this.finish();
            }
        });

        ViewPager packetViewPager = (ViewPager) findViewById(R.id.packetPager);
        ViewPagerIndicator viewPagerIndicator = (ViewPagerIndicator) findViewById(R.id.indicator);
        // 页面
        List<String> titles = Arrays.asList("悬赏红包", "分享红包");
        List<Fragment> fragments = new ArrayList<>();
        // Fragments are created in the same order as the titles, so page index equals title index.
        // Adding a string to titles adds both a page and a tab.
        for (String title : titles) {
            PacketFragment mFragment = PacketFragment.newInstance(title);
            fragments.add(mFragment);
        }

        // The adapter is attached to the pager before the pager is handed to the indicator. The
        // indicator gets its titles first, then the pager, with 0 as the second argument.
        AddFragmentAdapter adapter = new AddFragmentAdapter(getSupportFragmentManager(), fragments);
        packetViewPager.setAdapter(adapter);
        viewPagerIndicator.setTitles(titles);
        viewPagerIndicator.setViewPager(packetViewPager,0);
    }
}
