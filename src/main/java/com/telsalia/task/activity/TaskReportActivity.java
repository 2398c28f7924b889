/*
 * Shows report disputes as two swipeable pages: reports against the user and reports the user
 * filed. Each page is a TaskReportFragment whose arguments carry a reportType of "BeReported" or
 * "Reporter". A two-button tab group and the ViewPager keep each other in sync, and the
 * tabGroupListener flag blocks the echo. The toolbar menu opens one of four rule pages from
 * CommonData in WebBrowserActivity.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.telsalia.task.R;
import com.telsalia.task.adapter.AddFragmentAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.fragment.TaskReportFragment;
import com.telsalia.task.view.CommonToolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskReportActivity extends AppCompatActivity {

    /**
     * Index 0 is the "BeReported" page and index 1 the "Reporter" page, matching both switch
     * statements.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private ViewPager taskReportPager;
    private RadioButton tabBeReported;
    private RadioButton tabReporter;

    //标记防止RadioButton重复选择
    private boolean tabGroupListener = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_report);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("举报维权");

        //菜单点击处理
        final List<String> menuTitles = Arrays.asList("举报规则", "信誉规则", "接单规则", "发布规则");
        // The menu order differs from TaskMineActivity, so this switch maps positions on its own
        // terms.
        toolbar.setMenu(menuTitles, 0);
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                // CommonData is null until loaded, and a tap then only shows a loading toast.
                CommonData commonData = ((MyApplication) getApplication()).getCommonData();
                if (commonData != null) {
                    String url = "";
                    switch (position) {
                        case 0:
                            // Position 0 is the report rules, 1 credit, 2 order-taking and 3
                            // posting, following menuTitles.
                            url = commonData.getCommonUrl().getRuleReport();
                            break;
                        case 1:
                            url = commonData.getCommonUrl().getRuleCredit();
                            break;
                        case 2:
                            url = commonData.getCommonUrl().getRuleJoin();
                            break;
                        case 3:
                            url = commonData.getCommonUrl().getRulePost();
                            break;
                        default:
                            break;
                    }
                    Intent intent = new Intent(TaskReportActivity.this, WebBrowserActivity.class);
                    intent.putExtra("browserType", "default");
                    intent.putExtra("browserTitle", menuTitles.get(position));
                    // The relative path is appended to the site base, and the matching menu title
                    // becomes the browser title.
                    intent.putExtra("browserAddress", "https://task.taskapp.example/" + url);
                    startActivity(intent);
                } else {
                    Toast.makeText(TaskReportActivity.this, "菜单数据加载中...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        taskReportPager = findViewById(R.id.taskReportPager);
        tabBeReported = findViewById(R.id.tabBeReported);
        tabReporter = findViewById(R.id.tabReporter);

        //准备待处理的Fragment
        Bundle bundle1 = new Bundle();
        Bundle bundle2 = new Bundle();
        bundle1.putString("reportType", "BeReported");
        bundle2.putString("reportType", "Reporter");
        // Both pages are the same fragment class, told apart only by the reportType argument.
        mFragments.add(Fragment.instantiate(this, TaskReportFragment.class.getName(), bundle1));
        mFragments.add(Fragment.instantiate(this, TaskReportFragment.class.getName(), bundle2));

        AddFragmentAdapter mFragmentAdapter = new AddFragmentAdapter(getSupportFragmentManager(), mFragments);
        taskReportPager.setAdapter(mFragmentAdapter);

        RadioGroup tabReportGroup = findViewById(R.id.tabReportGroup);
        tabReportGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
                if (tabGroupListener) {
                    switch (id) {
                        case R.id.tabBeReported:
                            taskReportPager.setCurrentItem(0);
                            break;
                        case R.id.tabReporter:
                            taskReportPager.setCurrentItem(1);
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // This runs while the flag is true and before the page listener exists, so it just sets
        // the pager to page 0, where it already is.
        tabBeReported.setChecked(true);

        //监听ViewPager滑动事件
        taskReportPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Turns the tab listener off while the matching button is checked, then turns it
                // back on.
                tabGroupListener = false;
                switch (position) {
                    case 0:
                        tabBeReported.setChecked(true);
                        break;
                    case 1:
                        tabReporter.setChecked(true);
                        break;
                    default:
                        break;
                }
                tabGroupListener = true;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
