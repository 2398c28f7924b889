/*
 * Shows daily tasks in a pager whose pages depend on the shared CommonData. When a store is
 * present, only the daily reward fragment is shown and the tab indicator is hidden. Otherwise two
 * tabs appear: the repeating task list first, then the daily reward fragment.
 */
package com.telsalia.task.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.telsalia.task.R;
import com.telsalia.task.activity.tasklist.TaskListFragment;
import com.telsalia.task.adapter.AddFragmentAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.fragment.TaskEverydayFragment;
import com.telsalia.task.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EverydayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_everyday);
        Function.setStatusBarColor(this, "FULLSCREEN");

        //返回按钮
        ImageView goBack = findViewById(R.id.goBack);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ViewPager everydayPager = findViewById(R.id.everydayPager);
        ViewPagerIndicator indicator = findViewById(R.id.indicator);

        List<Fragment> fragments = new ArrayList<>();
        TaskEverydayFragment everydayFragment = TaskEverydayFragment.newInstance("每日奖励");
        final CommonData commonData = ((MyApplication) getApplication()).getCommonData();
        // A null CommonData is treated like a missing store, so the two-tab layout is the
        // fallback.
        if (commonData != null && commonData.getStore() != null) {
            fragments.add(everydayFragment);
            indicator.setVisibility(View.GONE);
        } else {
            // The titles are given in the same order as the fragments added below, so tab 0 is the
            // repeating list.
            indicator.setTitles(Arrays.asList("每日重复", "每日奖励"));
            fragments.add(TaskListFragment.newInstance("每日重复"));
            fragments.add(everydayFragment);
        }

        AddFragmentAdapter adapter = new AddFragmentAdapter(getSupportFragmentManager(), fragments);
        everydayPager.setAdapter(adapter);
        // Bound after the adapter is set, starting on page 0.
        indicator.setViewPager(everydayPager, 0);
    }
}
