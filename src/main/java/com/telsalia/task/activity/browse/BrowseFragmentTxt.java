/*
 * Shows a paged list of image-and-text browse entries for the mode given at creation, and sends a
 * tapped entry to the screen its fields select. onActivityCreated wires the tap, pull-to-refresh
 * and load-more listeners, then requests page 1. getData posts the page, mode and user id, and
 * setAdapter builds the adapter, replaces the list on page 1 or appends later pages. realPosition
 * keeps the last tapped row, so onActivityResult and browseDelete can act on that entry after a
 * child screen returns. Request code 0 marks viewing screens, whose result can update or delete
 * the entry, and request code 1 marks the post/edit screen, whose OK result reloads.
 */
package com.telsalia.task.activity.browse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mob.tools.utils.DeviceHelper;
import com.telsalia.task.R;
import com.telsalia.task.activity.TaskViewActivity;
import com.telsalia.task.activity.WebBrowserActivity;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MsgBean;
import com.telsalia.task.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
*
* 图文赚
*
* */

public class BrowseFragmentTxt extends Fragment {

    /**
     * Host activity captured in onCreateView; used for intents, toasts, the adapter and error
     * dialogs.
     */
    private Context mContext;
    private SwipeRefreshView swipeRefresh;
    private ListView browseList;
    private BrowseAdapterTxt browseAdapter;
    /**
     * Read from the "title" argument; "mine" turns taps into edits, and the same value is sent to
     * the server and handed to the adapter.
     */
    private String mode;
    /**
     * The same list the adapter shows; page 1 replaces it and later pages are appended to it. Null
     * until the first response, or if that response carried no data.
     */
    private List<BrowseData.DataBean> listData;
    /**
     * Index of the last tapped row, read later by onActivityResult and browseDelete once the child
     * screen returns.
     */
    private int realPosition;
    /**
     * Page of the latest request: refresh resets it to 1, load-more increments it before fetching,
     * and setAdapter steps it back when a later page comes back empty.
     */
    private int page = 1;


    /**
     * The title is stored under "title", which onCreateView reads back into mode;
     * newInstance("mine") therefore gives edit-on-tap behaviour.
     */
    public static BrowseFragmentTxt newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        BrowseFragmentTxt fragmentTxt = new BrowseFragmentTxt();
        fragmentTxt.setArguments(bundle);
        return fragmentTxt;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        Bundle arguments = getArguments();
        if (arguments != null) {
            mode = arguments.getString("title");
        }
        View inflate = View.inflate(mContext, R.layout.fragment_browse_txt, null);
        browseList = inflate.findViewById(R.id.browseList);
        swipeRefresh = inflate.findViewById(R.id.swipeRefresh);
        return inflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        browseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                realPosition = position;

                // In "mine" mode the entry is serialized to JSON and opened for editing under
                // request code 1, so an OK result reloads the list instead of touching one row.
                if (mode != null && mode.equals("mine")) {
                    String s = JSON.toJSONString(listData.get(realPosition));
                    Intent intent = new Intent(mContext, BrowsePostActivity.class);
                    intent.putExtra("mode", "browse");
                    intent.putExtra("action", "edit");
                    intent.putExtra("browseJson", s);
                    startActivityForResult(intent, 1);
                    return;
                }

                // An entry with tid "0" is shown directly: an empty pic opens it as a web page,
                // otherwise BrowseViewActivity gets the entry as JSON. Any other tid opens the
                // task screen for that tid.
                if (listData.get(realPosition).getTid().equals("0")) {
                    if (listData.get(realPosition).getPic().isEmpty()) {
                        Intent intent = new Intent(mContext, WebBrowserActivity.class);
                        // Only when already is "0" does the browser get aid and price; otherwise
                        // it opens in default mode titled "已经浏览" with just the address.
                        if (listData.get(realPosition).getAlready().equals("0")) {
                            intent.putExtra("browserType", "BrowseView");
                            intent.putExtra("aid", listData.get(realPosition).getAid());
                            intent.putExtra("price", listData.get(realPosition).getPrice());
                        } else {
                            intent.putExtra("browserType", "default");
                            intent.putExtra("browserTitle", "已经浏览");
                        }
                        intent.putExtra("browserAddress", listData.get(realPosition).getUrl());
                        startActivityForResult(intent, 0);
                    } else {
                        String s = JSON.toJSONString(listData.get(realPosition));
                        Intent intent = new Intent(mContext, BrowseViewActivity.class);
                        intent.putExtra("json", s);
                        startActivityForResult(intent, 0);
                    }
                } else {
                    Intent intent = new Intent(mContext, TaskViewActivity.class);
                    intent.putExtra("tid", listData.get(realPosition).getTid());
                    // aid is passed only for entries whose already value is "0"; the task screen
                    // gets tid alone for the rest.
                    if (listData.get(realPosition).getAlready().equals("0")) {
                        intent.putExtra("aid", listData.get(realPosition).getAid());
                    }
                    startActivityForResult(intent, 0);
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes setAdapter replace the list rather than append.
                page = 1;
                getData();
            }
        });

        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the request; if that page comes back empty, setAdapter
                // decrements it again so the next load-more asks for the same page.
                page++;
                getData();
            }
        });

        getData();
    }

    /**
     * Builds the form from page, mode and, when a profile exists, the member uid; mode may be null
     * if no arguments were set. The response goes to setAdapter. A failure before any adapter
     * exists still builds an empty adapter, so the list is attached; later failures let
     * stopAfterFailure decide the page value kept.
     */
    private void getData() {
        Map<String, String> data = new HashMap<>();
        data.put("page", String.valueOf(page));
        data.put("mode", mode);

        // The profile comes from the application object here, while browseDelete reads it through
        // Function.getUserProfile.
        UserProfileData profileData = ((MyApplication) DeviceHelper.getApplication()).getUserProfile();
        if (profileData != null) {
            data.put("uid", profileData.getVariables().getMember_uid());
        }

        ApiUtils.post("https://union.taskhub.example/plugin.php?id=yz_browse:index&ac=list&appid=2&mobile=2", data, new ApiUtils.onDisposeListener() {
            @Override
            public void onSuccess(String msg) {
                // The parsed data list may be null, which setAdapter treats like an empty page.
                BrowseData browseData = JSON.parseObject(msg, BrowseData.class);
                setAdapter(browseData.getData());
            }

            @Override
            public void onFailure(int errorCode) {
                if (browseAdapter == null) {
                    setAdapter(null);
                } else {
                    page = swipeRefresh.stopAfterFailure(page);
                }
                ApiError.showError(mContext, errorCode);
            }

            @Override
            public void onBefore(String url) {

            }
        });
    }

    /**
     * Three cases: no adapter yet (first response), page 1 (refresh) or a later page (load-more).
     * For example, if page 3 returns no items, page drops back to 2 and loading is marked ended,
     * so a further load-more requests page 3 again.
     */
    private void setAdapter(List<BrowseData.DataBean> data) {
        if (browseAdapter == null) {
            // The adapter is built on this same list object; a null or empty first page marks
            // loading as ended at once.
            this.listData = data;
            browseAdapter = new BrowseAdapterTxt(mContext, data, mode);
            browseList.setAdapter(browseAdapter);
            if (this.listData == null || this.listData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            if (page == 1) {
                listData = data;
                browseAdapter.updateAdapter(listData);
                // A refresh can re-enable load-more after an earlier end, but only when the new
                // first page has items.
                if (listData != null && listData.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                if (data != null && data.size() > 0) {
                    // Appends to the shared list and pushes the whole list back to the adapter, so
                    // positions of existing rows stay the same.
                    listData.addAll(data);
                    browseAdapter.updateAdapter(listData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                // Load-more spinner is stopped whether or not items arrived.
                swipeRefresh.setLoading(false);
            }
        }
    }

    /**
     * Deletes the entry at realPosition on the server; does nothing without a list or when the uid
     * is "0" (not logged in). The token is the MD5 of uid, a fixed string and the aid.
     */
    private void browseDelete() {
        if (listData == null) {
            return;
        }
        UserProfileData profileData = Function.getUserProfile(mContext);
        if (profileData != null && !profileData.getVariables().getMember_uid().equals("0")) {
            // Captured before the request so the callback removes that exact object; if a refresh
            // replaced the list meanwhile, remove returns false and the adapter is left alone.
            final BrowseData.DataBean deleteItem = listData.get(realPosition);
            String md5_text = profileData.getVariables().getMember_uid() + "TOKEN_SALT_PLACEHOLDER" + listData.get(realPosition).getAid();
            String token = Function.getMd5(md5_text);
            Map<String, String> formBody = new HashMap<>();
            formBody.put("uid", profileData.getVariables().getMember_uid());
            formBody.put("aid", listData.get(realPosition).getAid());
            formBody.put("token", token);

            ApiUtils.get("https://union.taskhub.example/plugin.php?id=yz_browse:index&ac=delete&appid=2&mobile=2", formBody, new ApiUtils.onDisposeListener() {
                @Override
                public void onSuccess(String msg) {
                    MsgBean msgBean = JSON.parseObject(msg, MsgBean.class);
                    // Only code "success" shows the server message and removes the row; any other
                    // code goes to ApiError.showMsg with the server's code and message.
                    if (msgBean.getCode().equals("success")) {
                        Toast.makeText(mContext, msgBean.getMsg(), Toast.LENGTH_SHORT).show();
                        if (listData != null && listData.remove(deleteItem)) {
                            browseAdapter.updateAdapter(listData);
                        }
                    } else {
                        ApiError.showMsg(mContext, msgBean.getCode(), msgBean.getMsg());
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    ApiError.showError(mContext, errorCode);
                }

                @Override
                public void onBefore(String url) {

                }
            });
        }
    }

    /**
     * Opens the post screen for a new entry under request code 1, so an OK result reloads the list
     * in onActivityResult.
     */
    public void postBrowseAction() {
        Intent intent = new Intent(mContext, BrowsePostActivity.class);
        intent.putExtra("mode", "browse");
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 with OK and an intent: a "result" extra marks the tapped entry viewed and
        // lowers its num by one, e.g. "5" becomes "4"; a status of "0" triggers browseDelete for
        // the same row.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getStringExtra("result") != null && listData != null) {
                Log.d("tips", "BrowseFragmentTxt: num-1");
                // num is parsed as an integer; a non-numeric value throws NumberFormatException
                // here.
                int num = Integer.valueOf(listData.get(realPosition).getNum()) - 1;
                listData.get(realPosition).setNum(String.valueOf(num));
                listData.get(realPosition).setAlready("1");
                browseAdapter.updateAdapter(listData);
            }
            String status = data.getStringExtra("status");
            if (status != null && status.equals("0")) {
                Log.d("tips", "BrowseFragmentTxt: delete");
                browseDelete();
            }
        }
        Log.d("tips", "BrowseFragmentTxt: 1");
        // Request 1 with OK reruns getData with whatever page value is current.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Log.d("tips", "BrowseFragmentTxt: 2");
            getData();
        }
    }
}
