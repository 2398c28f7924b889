/*
 * Shows the user's tasks as three swipeable pages, one per status, switched by a radio-button tab
 * bar or by swiping. Each page is a TaskMineFragment that gets its own Bundle with a mineType of
 * "ING", "YES" or "NO". The tab bar and the ViewPager each drive the other, and the
 * tabGroupListener flag stops that loop. A toolbar menu opens rule pages, built from the
 * application's CommonData, in WebBrowserActivity, and a history row opens the task history
 * screen.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.telsalia.task.R;
import com.telsalia.task.activity.tasklist.TaskHistoryActivity;
import com.telsalia.task.adapter.AddFragmentAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.fragment.TaskMineFragment;
import com.telsalia.task.view.CommonToolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskMineActivity extends AppCompatActivity {

    /**
     * The list order sets the page index: 0, 1 and 2 must match the tab cases in both listeners
     * below.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private ViewPager taskMinePager;
    private RadioButton tabTaskING;
    private RadioButton tabTaskYES;
    private RadioButton tabTaskNO;

    //标记防止RadioButton重复选择
    private boolean tabGroupListener = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_mine);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("我的任务");

        //菜单点击处理
        final List<String> menuTitles = Arrays.asList("发布规则", "接单规则", "信誉规则");
        // The position passed back to the click listener indexes this same title list. That is why
        // the switch cases follow its order.
        toolbar.setMenu(menuTitles, 0);
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                // CommonData can still be null while it loads. In that case only a toast is shown
                // and no page opens.
                CommonData commonData = ((MyApplication) getApplication()).getCommonData();
                if (commonData != null) {
                    String url = "";
                    switch (position) {
                        case 0:
                            // Each case must line up with menuTitles: 0 is the posting rules, 1
                            // the order-taking rules and 2 the credit rules.
                            url = commonData.getCommonUrl().getRulePost();
                            break;
                        case 1:
                            url = commonData.getCommonUrl().getRuleJoin();
                            break;
                        case 2:
                            url = commonData.getCommonUrl().getRuleCredit();
                            break;
                        default:
                            break;
                    }
                    Intent intent = new Intent(TaskMineActivity.this, WebBrowserActivity.class);
                    intent.putExtra("browserType", "default");
                    intent.putExtra("browserTitle", menuTitles.get(position));
                    // The relative path from CommonData is appended to the site base. If the
                    // position matches no case, url stays empty and the base address alone is
                    // opened.
                    intent.putExtra("browserAddress", "https://task.taskapp.example/" + url);
                    startActivity(intent);
                } else {
                    Toast.makeText(TaskMineActivity.this, "菜单数据加载中...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        taskMinePager = findViewById(R.id.taskMinePager);
        tabTaskING = findViewById(R.id.tabTaskING);
        tabTaskYES = findViewById(R.id.tabTaskYES);
        tabTaskNO = findViewById(R.id.tabTaskNO);

        //准备待处理的Fragment
        Bundle bundle1 = new Bundle();
        Bundle bundle2 = new Bundle();
        Bundle bundle3 = new Bundle();
        bundle1.putString("mineType", "ING");
        bundle2.putString("mineType", "YES");
        bundle3.putString("mineType", "NO");
        // Fragment.instantiate attaches the bundle as the fragment's arguments, so all three pages
        // share one class and differ only in mineType.
        mFragments.add(Fragment.instantiate(this, TaskMineFragment.class.getName(), bundle1));
        mFragments.add(Fragment.instantiate(this, TaskMineFragment.class.getName(), bundle2));
        mFragments.add(Fragment.instantiate(this, TaskMineFragment.class.getName(), bundle3));

        AddFragmentAdapter mFragmentAdapter = new AddFragmentAdapter(getSupportFragmentManager(), mFragments);
        taskMinePager.setAdapter(mFragmentAdapter);

        RadioGroup tabTaskGroup = findViewById(R.id.tabTaskGroup);
        tabTaskGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
                // When false, the check change came from a swipe and the pager is already on the
                // right page.
                if (tabGroupListener) {
                    switch (id) {
                        case R.id.tabTaskING:
                            taskMinePager.setCurrentItem(0);
                            break;
                        case R.id.tabTaskYES:
                            taskMinePager.setCurrentItem(1);
                            break;
                        case R.id.tabTaskNO:
                            taskMinePager.setCurrentItem(2);
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // This runs before the page listener is registered, while the flag is true. It only calls
        // setCurrentItem(0) on a pager that starts at page 0.
        tabTaskING.setChecked(true);

        //监听ViewPager滑动事件
        taskMinePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The flag brackets the setChecked calls so the tab listener ignores the changes
                // they cause.
                tabGroupListener = false;
                switch (position) {
                    case 0:
                        tabTaskING.setChecked(true);
                        break;
                    case 1:
                        tabTaskYES.setChecked(true);
                        break;
                    case 2:
                        tabTaskNO.setChecked(true);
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

        //历史记录
        LinearLayout history = findViewById(R.id.history);
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history screen opens with no extras.
                Intent intent = new Intent(TaskMineActivity.this, TaskHistoryActivity.class);
                startActivity(intent);
            }
        });
    }
}
