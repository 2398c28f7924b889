/*
 * Hosts a two-page pager, with a deposit page built by BankFragment and a task list page, plus an
 * indicator for switching pages and a toolbar whose single menu action depends on the selected
 * page. The page-change listener keeps currentPosition and the menu label in step with the pager.
 * The menu click handler reads currentPosition to choose which screen to open: the deposit records
 * list on page 0, or the order posting screen on any other page.
 */
package com.telsalia.task.activity.bank;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.telsalia.task.R;
import com.telsalia.task.activity.PostOrderActivity;
import com.telsalia.task.activity.tasklist.TaskListFragment;
import com.telsalia.task.adapter.AddFragmentAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.view.CommonToolbar;
import com.telsalia.task.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BankActivity extends AppCompatActivity {

    private CommonToolbar toolbar;
    /**
     * Index of the selected pager page. It starts at 0 to match the indicator's initial page and
     * changes only in onPageSelected.
     */
    private int currentPosition = 0;
    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);
        Function.setStatusBarColor(this, "FULLSCREEN");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#1c180f");
        toolbar.setTitle("牛帮理财");
        toolbar.setMenu("取 款");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                // Page 0 (deposits) opens the records list, where deposits can be withdrawn. Any
                // other page opens order posting.
                if (currentPosition == 0) {
                    Intent bankLogIntent = new Intent(BankActivity.this, BankLogActivity.class);
                    startActivity(bankLogIntent);
                } else {
                    // 跳转到发布订单
                    Intent intent = new Intent(BankActivity.this, PostOrderActivity.class);
                    startActivity(intent);
                }
            }
        });

        ViewPagerIndicator indicator = findViewById(R.id.indicator);
        ViewPager viewPager = findViewById(R.id.bankPager);

        BankFragment bankFragment = BankFragment.newInstance("存 款");
        TaskListFragment taskListFragment = TaskListFragment.newInstance("提 现");
        // Insertion order sets the page indexes: 0 is the deposit fragment and 1 is the task list.
        // This must match the order of the indicator titles below and the index checks in both
        // listeners.
        mFragments.add(bankFragment);
        mFragments.add(taskListFragment);
        viewPager.setAdapter(new AddFragmentAdapter(getSupportFragmentManager(), mFragments));

        indicator.setTitles(Arrays.asList("存款任务", "转账任务"));
        // Starts on page 0 so that the initial menu label and currentPosition agree with the page
        // shown.
        indicator.setViewPager(viewPager, 0);
        indicator.setOnPageChangeListener(new ViewPagerIndicator.PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Stored before the label changes so that the next menu click routes by the page
                // now shown.
                currentPosition = position;
                if (position == 1) {
                    toolbar.setMenu("提 现"); 
                } else {
                    toolbar.setMenu("取 款");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }
}
