/*
 * Shows the user's contacts in a paged pull-to-refresh list, filtered by a level picked in a radio
 * group ("1", "2", "3" or "lock"). Every load goes through getData, which POSTs the level as "m"
 * with the page number in the URL. setAdapter then builds the adapter on the first reply and only
 * updates it afterwards. The fields level, page and contactsData are shared state: a refresh or a
 * tab change resets page to 1 and replaces the list, while load-more bumps page and appends.
 * Tapping a row opens that contact's shop unless its uid is null or "0".
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.adapter.MyContactsAdapter;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.data.UserInfoData;
import com.telsalia.task.view.MyListView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class MyContactsActivity extends AppCompatActivity {
    private MyListView contactsList;
    private MyContactsAdapter contactsAdapter;
    private List<UserInfoData> contactsData;
    /**
     * Sent as the "m" form value and also handed to the adapter, so rows are drawn for the current
     * level.
     */
    private String level = "1";
    private int page = 1;
    /**
     * True until the first onResume, so the resume that follows onCreate does not send a second
     * request on top of the one the radio group starts.
     */
    private boolean first = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_contacts);

        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        contactsList = (MyListView) findViewById(R.id.contactsList);
        contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of contactsData, so row 1 maps to index 0 here.
                position = position - 1;
                // A row whose contact has no uid, or a uid of "0", does nothing when tapped.
                if (contactsData != null && contactsData.get(position).getUid() != null &&
                        !contactsData.get(position).getUid().equals("0")) {
                    Intent i = new Intent(MyContactsActivity.this, UserShopActivity.class);
                    i.putExtra("touid", contactsData.get(position).getUid());
                    startActivity(i);
                }
            }
        });
        RadioGroup mContactsGroup = (RadioGroup) findViewById(R.id.mContactsGroup);
        mContactsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // A new level starts again from the first page and scrolls back to the top before
                // the list is replaced.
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

        // Checked after the listener is registered, so this change of check state goes through
        // onCheckedChanged and sends the first level-1 request.
        RadioButton userFrom1 = (RadioButton) findViewById(R.id.userFrom1);
        userFrom1.setChecked(true);

        contactsList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                page = 1;
                getData(false);
            }

            @Override
            public void setLoading() {
                // Load-more asks for the next page; onError rolls it back if the request fails.
                page++;
                getData(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (first) {
            first = false;
        } else {
            // Later resumes, such as coming back from a contact's shop, reload with the current
            // level and page and replace the list.
            getData(false);
        }
    }

    private void getData(final boolean loading) {
        String adminView = getIntent().getStringExtra("adminView");
        FormBody from;
        if (adminView == null) {
            from = new FormBody.Builder().add("m", level).build();
        } else {
            from = new FormBody.Builder().add("m", level)
                    .add("adminView", adminView).build();
        }
        Request request = new Request.Builder()
                .url("https://api.reward-hub.example/plugin.php?id=yz_user:user&ac=from&mobile=2&page=" + page)
                .post(from)
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                if (loading) {
                    // Undoes the increment from setLoading so the same page is asked for again.
                    // For example, if page 3 fails, page goes back to 2 and the next load-more
                    // asks for 3 again.
                    page--;
                }
                // Still called so the list's loading or refreshing state ends even though no rows
                // arrived.
                setAdapter(loading);
                Toast.makeText(MyContactsActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                // Appends only when loading more onto a list that exists; a refresh, a tab change,
                // or a load-more with no list yet replaces it.
                if (loading && contactsData != null) {
                    contactsData.addAll(JSON.parseArray(response, UserInfoData.class));
                } else {
                    contactsData = JSON.parseArray(response, UserInfoData.class);
                }
                setAdapter(loading);
            }
        });
    }

    private void setAdapter(boolean loading) {
        // On the first reply the empty-state view is inflated, added to the list's parent as the
        // list's empty view, and the adapter is created. Later replies only swap the data in and
        // end the list's load or refresh indicator.
        if (contactsAdapter == null) {
            View empty = View.inflate(MyContactsActivity.this, R.layout.common_empty, null);
            empty.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            ((ViewGroup)contactsList.getParent()).addView(empty);
            contactsList.setEmptyView(empty);

            contactsAdapter = new MyContactsAdapter(MyContactsActivity.this, contactsData, level);
            contactsList.setAdapter(contactsAdapter);
        } else {
            contactsAdapter.updateAdapter(contactsData, level);
            if (loading) {
                contactsList.setLoadComplete();
            } else {
                contactsList.setRefreshComplete();
            }
        }
    }
}
