/*
 * Shows a paged, pull-to-refresh list of text browse entries whose contents depend on the mode
 * read from the hosting BrowseActivity. getData posts that mode to a list URL carrying the current
 * page. It then either replaces browseData on refresh or appends to it on load more, and
 * setAdapter pushes the result into the MyListView. Item clicks open edit, view, web or task
 * screens for the chosen entry and keep its index in realPosition, which onActivityResult later
 * uses to update that entry. The host must be a BrowseActivity, because the mode is read by
 * casting the context.
 */
package com.telsalia.task.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.BrowseActivity;
import com.telsalia.task.activity.BrowsePostActivity;
import com.telsalia.task.activity.BrowseViewActivity;
import com.telsalia.task.activity.TaskViewActivity;
import com.telsalia.task.activity.WebBrowserActivity;
import com.telsalia.task.adapter.BrowseTxtAdapter;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.data.BrowseData;
import com.telsalia.task.view.MyListView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class BrowseTxtFragment extends Fragment {

    private Context mContext;
    private String mode;
    /**
     * Page number sent in the query string, starting at 1. A refresh resets it to 1 and each
     * load-more raises it by one.
     */
    private int page = 1;
    private MyListView browseList;
    private List<BrowseData> browseData;
    private BrowseTxtAdapter browseTxtAdapter;

    /**
     * Index into browseData of the last clicked item, kept so that a returning result updates the
     * same entry.
     */
    private int realPosition;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View view = View.inflate(mContext, R.layout.fragment_browse_txt, null);
        browseList = view.findViewById(R.id.browseList);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the mode is null, every later getData shows an error toast instead of sending a
        // request.
        mode = ((BrowseActivity) mContext).getMode();


        browseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one from the list position to get the data index, so clicking position
                // 3 reads browseData.get(2).
                realPosition = position - 1;
                // In the mine mode each click opens the entry for editing under request code 1, so
                // a successful edit reloads the list.
                if (mode != null && mode.equals("mine")) {
                    String beSentDataString = JSON.toJSONString(browseData.get(realPosition));
                    Intent intent = new Intent(mContext, BrowsePostActivity.class);
                    intent.putExtra("mode", "browse");
                    intent.putExtra("action", "edit");
                    intent.putExtra("browseJson", beSentDataString);
                    startActivityForResult(intent, 1);
                } else {
                    // A task id of "0" marks an entry with no linked task. Such an entry opens in
                    // BrowseViewActivity when it has a picture and in WebBrowserActivity
                    // otherwise.
                    if (browseData.get(realPosition).getTaskId().equals("0")) {
                        if (!browseData.get(realPosition).getPic().isEmpty()) {
                            String beSentDataString = JSON.toJSONString(browseData.get(realPosition));
                            Intent intent = new Intent(mContext, BrowseViewActivity.class);
                            intent.putExtra("aid", browseData.get(realPosition).getAid());
                            intent.putExtra("json", beSentDataString);
                            startActivityForResult(intent, 0);
                        } else {
                            Intent intent = new Intent(mContext, WebBrowserActivity.class);
                            // An already value of "0" means the entry has not been viewed, and
                            // only then is the aid passed. Otherwise the browser opens in default
                            // mode with a fixed title.
                            if (browseData.get(realPosition).getAlready().equals("0")) {
                                intent.putExtra("browserType", "BrowseView");
                                intent.putExtra("aid", browseData.get(realPosition).getAid());
                            } else {
                                intent.putExtra("browserType", "default");
                                intent.putExtra("browserTitle", "该任务已浏览");
                            }
                            intent.putExtra("browserAddress", browseData.get(realPosition).getUrl());
                            startActivityForResult(intent, 0);
                        }
                    } else {
                        Intent intent = new Intent(mContext, TaskViewActivity.class);
                        intent.putExtra("tid", browseData.get(realPosition).getTaskId());
                        // As in the web branch, the aid is passed only for entries not yet viewed.
                        if (browseData.get(realPosition).getAlready().equals("0")) {
                            intent.putExtra("aid", browseData.get(realPosition).getAid());
                        }
                        startActivityForResult(intent, 0);
                    }
                }
            }
        });

        browseList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                page = 1;
                getData(false);
            }

            @Override
            public void setLoading() {
                // The page is raised before the request is sent, and a failed load-more lowers it
                // again in onError.
                page++;
                getData(true);
            }
        });

        getData(false);
    }


    private void getData(final boolean isMore) {
        if (mode != null) {
            FormBody formBody = new FormBody.Builder()
                    .add("mode", mode).build();
            HTTP.onRequest(new Request.Builder()
                            .url("https://api.tasks.example/plugin.php?id=yz_browse:index&ac=list&mobile=2&page=" + page)
                            .post(formBody)
                            .build(),
                    new HTTP.OnCallBack() {
                        @Override
                        public void onError(Call call, IOException e) {
                            // Undoes the increment from setLoading so the next load-more asks for
                            // the same page. For example, page goes from 2 to 3 and falls back to
                            // 2 on failure.
                            if (isMore) page--;
                            setAdapter(isMore);
                            Toast.makeText(mContext, "网络链接失败！", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(Call call, String response) throws IOException {
                            if (isMore) {
                                // Appends the next page to the list the adapter already holds.
                                browseData.addAll(JSON.parseArray(response, BrowseData.class));
                            } else {
                                browseData = JSON.parseArray(response, BrowseData.class);
                            }
                            setAdapter(isMore);
                        }
                    });
        } else {
            Toast.makeText(mContext, "获取浏览模式错误！", Toast.LENGTH_SHORT).show();
        }


    }


    private void setAdapter(boolean isMore) {
        // The first call adds an empty view beside the list and builds the adapter. Later calls
        // pass the list to updateAdapter and end the loading or refreshing indicator that matches
        // isMore.
        if (browseTxtAdapter == null) {
            View view = View.inflate(mContext, R.layout.common_empty, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ((ViewGroup) browseList.getParent()).addView(view, params);
            browseList.setEmptyView(view);
            browseTxtAdapter = new BrowseTxtAdapter(mContext, browseData, "list");
            browseList.setAdapter(browseTxtAdapter);
        } else {
            browseTxtAdapter.updateAdapter(browseData);

            if (isMore) {
                browseList.setLoadComplete();
            } else {
                browseList.setRefreshComplete();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes from the view, web and task screens. A non-null result extra marks
        // the clicked entry as viewed and lowers its adnum by one, so "5" becomes "4".
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.getStringExtra("result") != null) {
                        if (browseData != null) {
                            browseData.get(realPosition).setAlready("1");
                            int adnum = Integer.valueOf(browseData.get(realPosition).getAdnum()) - 1;
                            browseData.get(realPosition).setAdnum(String.valueOf(adnum));
                            browseTxtAdapter.updateAdapter(browseData);
                        }
                    }
                }
            }
        }
        Log.d("tag", "onActivityResult: 1");
        // Request code 1 comes from the edit screen or from postBrowseAction.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("tag", "onActivityResult: 2");
                // This reload resets page to 1 and replaces the list.
                page = 1;
                getData(false);
            }
        }

    }


    /**
     * Opens the post screen without an edit action, under request code 1, so a successful post
     * reloads the list.
     */
    public void postBrowseAction() {

        Intent intent = new Intent(mContext, BrowsePostActivity.class);
        intent.putExtra("mode", "browse");
        startActivityForResult(intent, 1);

    }
}
