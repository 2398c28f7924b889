/*
 * Task-management screen with three TaskManageFragment pages in a ViewPager under a tab indicator;
 * each page's title string is also the type given to its fragment. The toolbar's up arrow finishes
 * the screen, and the floating button opens the task type screen and then finishes this one. An
 * optional "page" extra can start on the second tab. The options menu opens one of three rule
 * pages in WebBrowserActivity, using paths taken from the application's CommonData.
 */
package com.telsalia.task.activity;

import android.animation.AnimatorInflater;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telsalia.task.R;
import com.telsalia.task.adapter.AddFragmentAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.fragment.TaskManageFragment;
import com.telsalia.task.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/* 自己的任务管理页面 */

public class TaskManageActivity extends AppCompatActivity {
    /**
     * Fragments are added in title order, so each list index matches its pager position.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private ViewPager taskManagePager;
    private FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_manage);

        Function.setStatusBarColor(this, "#7d96ff");

        AppBarLayout appBarLayout = findViewById(R.id.mAppBar);
        // State-list animators exist only from API 21, so older devices keep the default
        // elevation.
        if (Build.VERSION.SDK_INT >= 21) {
            appBarLayout.setStateListAnimator(AnimatorInflater.loadStateListAnimator(this, R.animator.appbar_elevation));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // The up arrow is shown, and its click is handled by the navigation listener, which simply
        // finishes this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView titleName = findViewById(R.id.titleName);
        titleName.setText("悬赏管理 ");

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen finishes after the new one starts, so back does not return here.
                Intent intent = new Intent(TaskManageActivity.this, TaskTypeActivity.class);
                startActivity(intent);
                finish();
            }
        });

        taskManagePager = findViewById(R.id.taskManagePager);
        ViewPagerIndicator indicator = findViewById(R.id.indicator);
        // 添加页面
        List<String> titles = Arrays.asList("进行中", "已暂停", "已结束");
        for (String type : titles) {
            TaskManageFragment fragment = TaskManageFragment.newInstance(type);
            mFragments.add(fragment);
        }
        taskManagePager.setAdapter(new AddFragmentAdapter(getSupportFragmentManager(), mFragments));
        indicator.setTabItemTitles(titles);
        indicator.setViewPager(taskManagePager, 0);

        // 如果指定了页面则跳转到对应页面
        String page = getIntent().getStringExtra("page");
        if (page != null) {
            // Only this one value moves the pager, to index 1; any other value, or none, leaves it
            // on the first tab.
            if (page.equals("待审核")) {
                taskManagePager.setCurrentItem(1);
            }
        }
    }

    /**
     * Moves to the given tab and reloads the fragment at index 1, whatever index is passed in.
     */
    public void toPage(int index) {
        taskManagePager.setCurrentItem(index);
        ((TaskManageFragment) mFragments.get(1)).getData(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_rule_manage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // These defaults apply when the item id matches no case: the fallback title with the bare
        // base address.
        String ruleUrl = "";
        String ruleWebTitle = "其 它";
        CommonData commonData = ((MyApplication) getApplication()).getCommonData();

        // CommonData can be null while it is still loading; in that case only a toast is shown.
        if (commonData != null) {
            switch (item.getItemId()) {
                case R.id.ruleCredit:
                    ruleUrl = commonData.getCommonUrl().getRuleCredit();
                    ruleWebTitle = "信誉规则";
                    break;
                case R.id.ruleJoin:
                    ruleUrl = commonData.getCommonUrl().getRuleJoin();
                    ruleWebTitle = "接单规则";
                    break;
                case R.id.rulePost:
                    ruleUrl = commonData.getCommonUrl().getRulePost();
                    ruleWebTitle = "发布规则";
                    break;
            }
            Intent intent = new Intent(this, WebBrowserActivity.class);
            intent.putExtra("browserType", "default");
            intent.putExtra("browserTitle", ruleWebTitle);
            // The rule path from CommonData is appended to a fixed base address.
            intent.putExtra("browserAddress", "https://task.taskhub.example/" + ruleUrl);
            startActivity(intent);
        } else {
            Toast.makeText(this, "菜单数据加载中...", Toast.LENGTH_SHORT).show();
        }
        // Every menu selection is reported as handled, including the null-data case.
        return true;
    }
}
