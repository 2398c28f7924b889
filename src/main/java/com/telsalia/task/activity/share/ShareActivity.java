/*
 * Hosts a swipeable pager with two tabs, ShareFragment then RankingFragment, labelled by a
 * ViewPagerIndicator whose titles follow the same order as mFragments. The "page" extra of the
 * starting intent picks the tab shown first: "ranking" opens the ranking tab, and any other value
 * or no extra opens the invite tab.
 */
package com.telsalia.task.activity.share;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.telsalia.task.R;
import com.telsalia.task.adapter.AddFragmentAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*分享有赚*/
public class ShareActivity extends AppCompatActivity {

    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        Function.setStatusBarColor(this, "FULLSCREEN");
        ImageView mGoBack = (ImageView) findViewById(R.id.goBack);
        mGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mFragments.add(new ShareFragment());
        mFragments.add(new RankingFragment());
        ViewPager mVPager = (ViewPager) findViewById(R.id.sharePager);
        mVPager.setAdapter(new AddFragmentAdapter(getSupportFragmentManager(), mFragments));
        // Title i labels mFragments entry i, so reordering one list means reordering the other.
        List<String> titles = Arrays.asList("邀请好友", "推广排行");
        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
        indicator.setTitles(titles);

        String pageName = getIntent().getStringExtra("page");
        // Index 1 is RankingFragment because it was added second above.
        if (pageName != null && pageName.equals("ranking"))
            indicator.setViewPager(mVPager, 1);
        else
            indicator.setViewPager(mVPager, 0);
    }

}
