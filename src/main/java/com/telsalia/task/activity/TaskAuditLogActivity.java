/*
 * Shows task records as swipeable tabs, one TaskAuditLogFragment per title, with an indicator
 * bound to the pager. The "action" extra "finish" yields a single completed-list tab; otherwise
 * there are three tabs for in progress, passed and failed. The "page" extra picks the starting
 * tab: "pass" is index 1, "fail" index 2, anything else 0. The deposit and riskUser extras are
 * exposed through getters.
 */
package com.telsalia.task.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.telsalia.task.R;
import com.telsalia.task.adapter.AddFragmentAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.fragment.TaskAuditLogFragment;
import com.telsalia.task.view.CommonToolbar;
import com.telsalia.task.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskAuditLogActivity extends AppCompatActivity {

    private String deposit;
    private String riskUser;
    /**
     * Filled once in onCreate in title order, so each tab index matches its fragment index.
     */
    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_audit_log);
        Function.setStatusBarColor(TaskAuditLogActivity.this, "FULLSCREEN");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("任务记录");

        ViewPager auditLogPager = (ViewPager) findViewById(R.id.auditLogPager);
        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.indicator);

        deposit = getIntent().getStringExtra("deposit");

        String action = getIntent().getStringExtra("action");
        List<String> titles;
        if (action != null && action.equals("finish")) {
            titles = Arrays.asList("完成列表");
        } else {
            titles = Arrays.asList("进行中", "已通过", "未通过");
        }

        for (String title : titles) {
            TaskAuditLogFragment auditLogFragment = TaskAuditLogFragment.newInstance(title);
            mFragments.add(auditLogFragment);
        }
        auditLogPager.setAdapter(new AddFragmentAdapter(getSupportFragmentManager(), mFragments));
        indicator.setTitles(titles);

        // For example, page "fail" with the default titles opens the third tab, for failed
        // records.
        String page = getIntent().getStringExtra("page");
        if (page == null) {
            indicator.setViewPager(auditLogPager, 0);
        } else {
            switch (page) {
                case "pass":
                    indicator.setViewPager(auditLogPager, 1);
                    break;
                case "fail":
                    indicator.setViewPager(auditLogPager, 2);
                    break;
                default:
                    indicator.setViewPager(auditLogPager, 0);
                    break;
            }
        }
    }

    /**
     * Read from the intent on every call rather than cached in a field.
     */
    public String getRiskUser() {
        return getIntent().getStringExtra("riskUser");
    }

    /**
     * Value of the deposit extra captured in onCreate; null if the caller did not pass it.
     */
    public String getDeposit() {
        return deposit;
    }
}
