/*
 * Hosts the group screens in a ViewPager, with a title indicator above it. A "share" intent extra
 * switches to a single "my groups" page built from that value, with the indicator, top link and
 * search hidden. Without it there are three pages: all groups, my groups and create group. Child
 * fragments call toPage to switch pages and, when asked, reload the "my groups" list.
 */
package com.telsalia.task.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.activity.AboutActivity;
import com.telsalia.task.adapter.AddFragmentAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupListActivity extends AppCompatActivity implements View.OnClickListener {
    private ViewPager storePager;
    /**
     * Page order matches the titles list. In three-page mode, index 1 is the GroupMineFragment
     * that toPage casts to.
     */
    private List<Fragment> mFragments = new ArrayList<>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        Function.setStatusBarColor(this, "#f1f1f1");

        ImageView goMore = findViewById(R.id.goMore);
        ImageView goBack = findViewById(R.id.goBack);
        TextView groupTop = findViewById(R.id.groupTop);
        ImageView arrowLeft = findViewById(R.id.arrowLeft);
        LinearLayout searchGroup = findViewById(R.id.searchGroup);
        goMore.setOnClickListener(this);
        goBack.setOnClickListener(this);
        groupTop.setOnClickListener(this);
        arrowLeft.setOnClickListener(this);
        searchGroup.setOnClickListener(this);

        ViewPagerIndicator indicator = findViewById(R.id.indicator);

        //分享进来的直接进我的群
        List<String> titles;
        // Any non-null "share" value selects single-page mode. Its value is passed on to
        // GroupMineFragment.newInstance.
        String share = getIntent().getStringExtra("share");
        if (share != null) {
            TextView title = findViewById(R.id.title);
            title.setText("我的群");
            titles = Arrays.asList("我的群");
            groupTop.setVisibility(View.GONE);
            searchGroup.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);

            GroupMineFragment mineFragment = GroupMineFragment.newInstance(share);
            mFragments.add(mineFragment);
        } else {
            titles = Arrays.asList("群大厅", "我的群", "创建群");

            /* 添加fragment */
            GroupListFragment allGroupFragment = new GroupListFragment();
            GroupMineFragment mineFragment = new GroupMineFragment();
            GroupCreateFragment createFragment = new GroupCreateFragment();
            mFragments.add(allGroupFragment);
            mFragments.add(mineFragment);
            mFragments.add(createFragment);
        }

        storePager = findViewById(R.id.storePager);
        // The adapter is created after mFragments is filled, so it sees every page for the chosen
        // mode.
        AddFragmentAdapter fragmentAdapter = new AddFragmentAdapter(getSupportFragmentManager(), mFragments);
        storePager.setAdapter(fragmentAdapter);

        indicator.setTitles(titles);
        // The indicator is bound to the pager after its titles are set, and it starts on page 0.
        indicator.setViewPager(storePager, 0);
    }

    /* 跳转标签栏 */
    public void toPage(int pageIndex, boolean refresh) {
        // Indices at or beyond the page count are ignored. In share mode only index 0 exists, so a
        // call such as toPage(1, true) does nothing.
        if (mFragments.size() > pageIndex) {
            storePager.setCurrentItem(pageIndex);
            if (refresh) {
                Log.d("tips", "GroupListActivity: refresh");
                // With refresh true, the page at pageIndex must be a GroupMineFragment or this
                // cast throws. Callers in this package pass index 1.
                GroupMineFragment fragment = ((GroupMineFragment) mFragments.get(pageIndex));
                fragment.getTeamList();
            }
        }
    }

    /* 单击事件 */
    @Override public void onClick(View v) {
        // goBack and arrowLeft both close the screen.
        switch (v.getId()) {
            case R.id.goMore:
                Function.toast(this, "商务合作？");
                Intent intent = new Intent(this, AboutActivity.class);
                intent.putExtra("mode", "about");
                startActivity(intent);
                break;
            case R.id.goBack:
            case R.id.arrowLeft:
                finish();
                break;
            case R.id.searchGroup:
                startActivity(new Intent(this, GroupSearchActivity.class));
                break;
            case R.id.groupTop:
                Function.toast(this, "进入你的群，右上角点设置置顶！");
                // The pin hint is followed by a jump to "my groups" without reloading it.
                toPage(1, false);
                break;
            default:
                break;
        }
    }
}
