/*
 * Opens the red-packet hall. It colours the status bar and toolbar, then shows two PacketFragment
 * pages in a ViewPager with a tab indicator bound to it. The same titles list both creates each
 * fragment and labels the tabs, so tab i always matches page i.
 */
package com.telsalia.task.activity;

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
import com.telsalia.task.fragment.PacketFragment;
import com.telsalia.task.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PackageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package);

        Function.setStatusBarColor(this, "#d85940");
        LinearLayout mToolBar = (LinearLayout) findViewById(R.id.mToolBar);
        mToolBar.setBackgroundColor(Color.parseColor("#d85940"));

        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("红包大厅");

        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewPager pager = (ViewPager) findViewById(R.id.packetPager);
        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.indicator);

        // Order matters here: each title is passed to its fragment and used again as the
        // indicator's tab label at the same index.
        List<String> titles = Arrays.asList("悬赏红包", "分享红包");
        List<Fragment> fragments = new ArrayList<Fragment>();
        for (String title : titles) {
            Fragment fragment = PacketFragment.newInstance(title);
            fragments.add(fragment);
        }
        AddFragmentAdapter fragmentAdapter = new AddFragmentAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(fragmentAdapter);

        //配置指示器
        indicator.setTabItemTitles(titles);
        // The indicator starts on tab 0, which is the first title in the list.
        indicator.setViewPager(pager, 0);
    }

}
