/*
 * Shows a paged list of refresh entries from the server, where pull-to-refresh reloads page 1 and
 * load-more fetches the next page. getRefreshData posts the current page and hands the parsed rows
 * to setAdapter. setAdapter builds the adapter on the first load, replaces the rows for page 1, or
 * appends them for later pages. The page field is shared by the swipe callbacks, setAdapter and
 * the failure path, so each caller sets it before calling getRefreshData. The toolbar add button
 * and row taps both open PostTaskRefreshActivity with request code 1, and a RESULT_OK result
 * reloads from page 1.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.adapter.ManageRefreshAdapter;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.data.TaskRefreshData;
import com.telsalia.task.view.CommonToolbar;
import com.telsalia.task.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManageRefreshActivity extends AppCompatActivity {
	/**
	 * Page number sent with the next request; it starts at 1 and is stepped back when a later page
	 * brings no rows.
	 */
	private int page = 1;
	private ListView refreshList;
	private SwipeRefreshView swipeRefresh;
	private ManageRefreshAdapter refreshAdapter;
	/**
	 * This is the last parsed response. Its account and plan are forwarded to the editor, and row
	 * clicks index into the accumulated refreshData by position.
	 */
	private TaskRefreshData tempData;
	/**
	 * Rows currently shown, so row positions index into it; later pages are appended to this same
	 * list.
	 */
	private List<TaskRefreshData.RefreshBean> refreshData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_refresh);
		Function.setStatusBarColor(this, "FULLSCREEN");

		CommonToolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setFitsWindows(true);
		toolbar.setStyle("white", "");
		toolbar.setTitle("刷新列表");
		toolbar.setMenu("添 加");
		toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
			@Override
			public void menuItemClick(int index) {
				Intent intent = new Intent(ManageRefreshActivity.this, PostTaskRefreshActivity.class);
				// tempData stays null until the first successful response, so the add screen can
				// open without account or plan extras.
				if (tempData != null) {
					intent.putExtra("account", tempData.getAccount());
					intent.putExtra("plan", JSON.toJSONString(tempData.getPlan()));
				}
				startActivityForResult(intent, 1);
			}
		});

		refreshList = findViewById(R.id.refreshList);
		refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ManageRefreshActivity.this, PostTaskRefreshActivity.class);
				intent.putExtra("account", tempData.getAccount());
				intent.putExtra("plan", JSON.toJSONString(tempData.getPlan()));
				// The tapped row travels as JSON next to the account and plan of the latest
				// response.
				intent.putExtra("data", JSON.toJSONString(refreshData.get(position)));
				startActivityForResult(intent, 1);
			}
		});

		swipeRefresh = findViewById(R.id.swipeRefresh);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to page 1 makes setAdapter replace the list instead of appending to
				// it.
				page = 1;
				getRefreshData();
			}
		});
		swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The page is advanced before the request, and setAdapter or stopAfterFailure
				// steps it back if that page yields nothing.
				page++;
				getRefreshData();
			}
		});
		getRefreshData();
	}

	/**
	 * Posts the current page and routes the parsed response to setAdapter, so callers must set
	 * page first.
	 */
	public void getRefreshData() {
		Map<String, String> params = new HashMap<>();
		params.put("m", "get");
		params.put("page", String.valueOf(page));
		String url = "https://api.taskapp.example/plugin.php?id=yz_task:manage&ac=refresh&mobile=2";
		ApiUtils.post(url, params, new ApiUtils.onDisposeListener() {
			@Override
			public void onBefore(String url) {}
			@Override
			public void onSuccess(String response) {
				// tempData is replaced on every success, so the extras sent to the editor come
				// from the latest page fetched.
				tempData = JSON.parseObject(response, TaskRefreshData.class);
				if (tempData != null) setAdapter(tempData.getRefresh());
			}
			@Override
			public void onFailure(int error) {
				ApiError.showError(ManageRefreshActivity.this, error);
				// A failed refresh keeps the shown list, and a failed load-more steps the page back
				// without marking the list as ended. Only the first load runs setAdapter(null).
				if (refreshAdapter == null) {
					setAdapter(null);
				} else {
					page = swipeRefresh.stopAfterFailure(page);
				}
			}
		});
	}

	/**
	 * Example: with the adapter built, page 3 comes back empty, so page drops to 2 and the list is
	 * marked as ended.
	 */
	private void setAdapter(List<TaskRefreshData.RefreshBean> data) {
		if (refreshAdapter == null) {
			refreshData = data;
			refreshAdapter = new ManageRefreshAdapter(this, data);
			refreshList.setAdapter(refreshAdapter);
			// A missing or empty first page marks the list as ended at once.
			if (data == null || data.size() == 0) {
				swipeRefresh.setLoadEnd(true);
			}
		} else {
			if (page == 1) {
				refreshData = data;
				refreshAdapter.updateAdapter(data);
				// A non-empty refresh clears the ended flag that an earlier empty page may have
				// set.
				if (data != null && data.size() > 0) {
					swipeRefresh.setLoadEnd(false);
				} else {
					swipeRefresh.setLoadEnd(true);
				}
				// Page 1 results end the refreshing state, and later pages end the loading state
				// below.
				swipeRefresh.setRefreshing(false);
			} else {
				if (data != null && data.size() > 0) {
					refreshData.addAll(data);
					refreshAdapter.updateAdapter(refreshData);
					swipeRefresh.setLoadEnd(false);
				} else {
					// Undoes the increment from onLoadMore so page again names the last page that
					// had rows.
					page--;
					swipeRefresh.setLoadEnd(true);
				}
				swipeRefresh.setLoading(false);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// The reload restarts from page 1 so the list is replaced.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			page = 1;
			getRefreshData();
		}
	}
}
