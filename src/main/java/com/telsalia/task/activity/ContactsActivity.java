/*
 * Shows a paged list of users linked to an account, with tabs for levels "1", "2" and "3" and a
 * "lock" tab, plus pull-to-refresh and load-more. getData posts the current level, together with
 * the "uid" extra when the screen was started with one, and puts the page in the query. setAdapter
 * then creates or updates the adapter, passing the level with each update. Tapping a row whose uid
 * is neither null nor "0" opens that user's shop screen. page, level and contactsData are shared
 * by the tab listener, the refresh listener and the network callbacks.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.shop.UserShopActivity;
import com.telsalia.task.adapter.ContactsAdapter;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.data.UserInfoData;
import com.telsalia.task.view.CommonToolbar;
import com.telsalia.task.view.MyListView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class ContactsActivity extends AppCompatActivity {

    private MyListView contactsList;
    private List<UserInfoData> contactsData;

    private ContactsAdapter contactsAdapter;
    /**
     * Level sent as form field "m". It starts at "1" and is replaced by the tab selection.
     */
    private String level = "1";
    /**
     * Page sent in the query. It is reset on refresh and tab change, raised before load-more and
     * lowered again if that request fails.
     */
    private int page = 1;
    private boolean first = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("我的好友");
        contactsList = findViewById(R.id.contactsList);
        contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Turns the list position into a data index by subtracting one for the list's
                // header row.
                position -= 1;
                if (contactsData != null) {
                    // Rows with no uid or a uid of "0" do nothing when tapped; other rows pass
                    // their uid as "touid".
                    if (contactsData.get(position).getUid() != null
                            && !contactsData.get(position).getUid().equals("0")) {
                        Intent viewIntent = new Intent(ContactsActivity.this, UserShopActivity.class);
                        viewIntent.putExtra("touid", contactsData.get(position).getUid());
                        startActivity(viewIntent);
                    }
                }
            }
        });
        RadioGroup mContactsGroup = findViewById(R.id.mContactsGroup);
        mContactsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // A tab change resets paging and scrolls to the top before reloading, so the new
                // level starts from its first page.
                page = 1;
                contactsList.setSelection(0);
                switch (checkedId) {
                    case R.id.userFrom1:
                        level = "1";
                        break;
                    case R.id.userFrom2:
                        level = "2";
                        break;
                    case R.id.userFrom3:
                        level = "3";
                        break;
                    case R.id.userLock:
                        level = "lock";
                        break;
                }
                getData(false);
            }
        });
        // Checking the first tab fires the group listener if it was not already checked, and that
        // listener loads page 1 in addition to the call at the end of onCreate.
        RadioButton userFrom1 = findViewById(R.id.userFrom1);
        userFrom1.setChecked(true);
        contactsList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            // Refresh replaces the list with page 1, while loading raises the page and appends the
            // result.
            @Override
            public void setRefreshing() {
                page = 1;
                getData(false);
            }

            @Override
            public void setLoading() {
                page++;
                getData(true);
            }
        });
        getData(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getData(final boolean isMore) {
        // The "uid" extra selects whose contacts are listed; without it only the level is posted.
        String touid = getIntent().getStringExtra("uid");

        FormBody formBody;
        if (touid != null) {
            formBody = new FormBody.Builder()
                    .add("m", level)
                    .add("uid", touid)
                    .build();
        } else {
            formBody = new FormBody.Builder()
                    .add("m", level)
                    .build();
        }

        // The page goes in the query string and the filter goes in the POST body.
        Request request = new Request.Builder()
                .url("https://api.taskhub.example/plugin.php?id=yz_user:user&ac=from&mobile=2&page=" + page)
                .post(formBody)
                .build();

        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Undoes the increment from setLoading so the next load-more asks for the same
                // page again.
                if (isMore) {
                    page -= 1;
                }
                setAdapter(isMore);
                Toast.makeText(ContactsActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                // Appends only when loading more and a list already exists; if no list exists yet,
                // the parsed page becomes the whole list.
                if (isMore && contactsData != null) {
                    contactsData.addAll(JSON.parseArray(response, UserInfoData.class));
                } else {
                    contactsData = JSON.parseArray(response, UserInfoData.class);
                }
                setAdapter(isMore);
            }
        });
    }

    private void setAdapter(boolean isMore) {
        // First call only: a full-size empty view is added to the list's parent and registered,
        // then the adapter is built with the current level.
        if (contactsAdapter == null) {
            View emptyView = View.inflate(this, R.layout.common_empty, null);
            ViewGroup.LayoutParams emptyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            emptyView.setLayoutParams(emptyParams);
            ((ViewGroup) contactsList.getParent()).addView(emptyView);
            contactsList.setEmptyView(emptyView);
            contactsAdapter = new ContactsAdapter(ContactsActivity.this, contactsData, level);
            contactsList.setAdapter(contactsAdapter);
        } else {
            // The current level is passed on every update so the adapter matches the selected tab;
            // the indicator that matches isMore is then ended.
            contactsAdapter.updateAdapter(contactsData, level);
            if (isMore) {
                contactsList.setLoadComplete();
            } else {
                contactsList.setRefreshComplete();
            }
        }
    }
}
