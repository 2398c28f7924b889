/*
 * Hosts a ViewPager of TaskManageFragment tabs, one per title, and a toolbar menu that opens rule
 * pages in WebBrowserActivity. The mode extra picks a single-tab selection mode without the post
 * button, or a three-tab management mode whose post button opens TaskTypeActivity and closes this
 * screen. The public toPage switches tabs and reloads the fragment at index 1. The public
 * toSelectTask turns a chosen task into a result for the caller, based on the from extra.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.ChatActivity;
import com.telsalia.task.adapter.AddFragmentAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.fragment.TaskManageFragment;
import com.telsalia.task.view.CommonToolbar;
import com.telsalia.task.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ManageTaskActivity extends AppCompatActivity {
	private ViewPager taskManagePager;
	/**
	 * Filled once in onCreate in the same order as the indicator titles, so a tab index maps
	 * straight to a fragment.
	 */
	private List<Fragment> mFragments = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_task);
		Function.setStatusBarColor(this, "FULLSCREEN");

		CommonToolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setFitsWindows(true);
		toolbar.setStyle("white", "");
		// Read once here for the store-user check below; the menu listener reads it again on each
		// click so it sees data that loads later.
		final CommonData commonData = ((MyApplication) getApplication()).getCommonData();
		final List<String> titles = Arrays.asList("发布规则", "接单规则", "信誉规则");
		// Menu indexes 0 to 2 follow the order of titles, which the switch and titles.get(index)
		// both rely on.
		toolbar.setMenu(titles, 0);
		toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
			@Override
			public void menuItemClick(int index) {
				CommonData commonData = ((MyApplication) getApplication()).getCommonData();
				if (commonData != null) {
					// Stays empty for any index outside 0 to 2, which leaves only the base
					// address.
					String url = "";
					switch (index) {
						case 0:
							url = commonData.getCommonUrl().getRulePost(); break;
						case 1:
							url = commonData.getCommonUrl().getRuleJoin(); break;
						case 2:
							url = commonData.getCommonUrl().getRuleCredit(); break;
					}
					Intent intent = new Intent(ManageTaskActivity.this, WebBrowserActivity.class);
					intent.putExtra("browserType", "default");
					intent.putExtra("browserTitle", titles.get(index));
					// Rule paths from the common data are relative, so they are joined to the base
					// site address.
					intent.putExtra("browserAddress", "https://task.taskapp.example/" + url);
					startActivity(intent);
				} else {
					Toast.makeText(ManageTaskActivity.this, "菜单数据加载中...", Toast.LENGTH_SHORT).show();
				}
			}
		});

		taskManagePager = findViewById(R.id.taskManagePager);
		ViewPagerIndicator indicator = findViewById(R.id.indicator);
		ImageView taskPost = findViewById(R.id.taskPost);

		List<String> list;
		String mode = getIntent().getStringExtra("mode");
		if (mode != null && mode.equals("selectTask")) {
			toolbar.setTitle("选择任务");
			list = Arrays.asList("可选择");
			taskPost.setVisibility(View.GONE);
		} else {
			toolbar.setTitle("悬赏管理");
			list = Arrays.asList("进行中", "已暂停", "已结束");
			taskPost.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(ManageTaskActivity.this, TaskTypeActivity.class);
					startActivity(intent);
					// Finishing here means going back from the task type screen does not return to
					// this list.
					finish();
				}
			});
		}

		for (String title : list) {
			// Each title becomes one fragment, created through newInstance with that title.
			TaskManageFragment fragment = TaskManageFragment.newInstance(title);
			mFragments.add(fragment);
		}
		taskManagePager.setAdapter(new AddFragmentAdapter(getSupportFragmentManager(), mFragments));
		indicator.setTitles(list);
		indicator.setViewPager(taskManagePager, 0);

		String page = getIntent().getStringExtra("page");
		// A page extra equal to this label opens on the second tab instead of the first.
		if (page != null && page.equals("待审核")) {
			taskManagePager.setCurrentItem(1);
		}

		// 如果是铺子用户
		if (commonData != null && commonData.getStore() != null) {
			// Runs after the mode branch, so a store user loses the post button and gets this
			// title in either mode.
			taskPost.setVisibility(View.GONE);
			toolbar.setTitle("帖子管理");
		}
	}

	/**
	 * Switches to the given tab, then asks the fragment at index 1 to fetch its data again
	 * whatever page was passed.
	 */
	public void toPage(int page) {
		taskManagePager.setCurrentItem(page);
		((TaskManageFragment)mFragments.get(1)).getData(false);
	}

	/**
	 * Returns early without finishing if there is no from extra or the JSON does not parse. A chat
	 * source returns ChatActivity extras. A refresh source with a task already refreshing, or a
	 * browse source with a nonzero browse count, only shows a toast and finishes without calling
	 * setResult. Every other case returns the task's class name, title and id.
	 */
	public void toSelectTask(String data) {
		String from = getIntent().getStringExtra("from");
		if (from == null) return;

		TaskRewardData taskReward = JSON.parseObject(data, TaskRewardData.class);
		if (taskReward == null) return;

		if (from.equals("chat")) {
			// The content embeds HTML markup, with the reward amount inside a font tag.
			String content = taskReward.getTitle() + "<br><font color='#ff5941'>悬赏金额: " + taskReward.getReward() + "元</font>";
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("icon", taskReward.getUid());
			intent.putExtra("title", content);
			intent.putExtra("tid", taskReward.getTid());
			setResult(RESULT_OK, intent);
		} else if (from.equals("refresh") && taskReward.getIsRefresh().equals("1")) {
			Toast.makeText(this, "该任务已经处于自动刷新列表！", Toast.LENGTH_SHORT).show();
		} else if (from.equals("browse") && !taskReward.getBrowseCount().equals("0")) {
			Toast.makeText(this, "该悬赏已经发过浏览曝光了！", Toast.LENGTH_SHORT).show();
		} else {
			// The Intent only carries the extras; setResult hands them back to whoever started
			// this screen.
			Intent intent = new Intent(this, PostTaskRefreshActivity.class);
			intent.putExtra("className", taskReward.getClassName());
			intent.putExtra("taskTitle", taskReward.getTitle());
			intent.putExtra("taskID", taskReward.getTid());
			setResult(RESULT_OK, intent);
		}
		// These debug logs run on every path that gets this far, rejected selections included.
		Log.d("tag", "toSelectTask: name: " + taskReward.getClassName());
		Log.d("tag", "toSelectTask: icon: " + taskReward.getUid());
		Log.d("tag", "toSelectTask: title: " + taskReward.getTitle());
		Log.d("tag", "toSelectTask: tid: " + taskReward.getTid());
		finish();
	}
}
