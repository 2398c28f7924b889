/*
 * Loads the image browse task list once the host activity is created and shows it in a grid.
 * getData fetches the list and parses it with fastjson into BrowseData. On a reply that finds no
 * adapter yet, it adds an empty-state view beside the grid and attaches a BrowseAdapterPic over
 * the parsed rows. A failed request only shows a toast.
 */
package com.telsalia.task.activity.browse;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 图片浏览页面
 */

public class BrowseFragmentPic extends Fragment {
    private Context mContext;
    private List<BrowseData.DataBean> browseData = new ArrayList<>();
    private GridView browseGrid;
    private BrowseAdapterPic browseAdapterPic;

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The activity is kept as the context for inflation, toasts and the adapter.
        mContext = getActivity();
        View view = View.inflate(mContext, R.layout.fragment_browse_pic, null);
        browseGrid = view.findViewById(R.id.browseGridPic);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called here rather than in onCreateView, so the request starts after the view exists and
        // browseGrid is set.
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 获取任务数据
     */
    private void getData() {
        Request request = new Request.Builder()
                .url("https://union.example/plugin.php?id=yz_browse:index&ac=list&appid=2&mobile=2&mode=pic")
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String json) throws IOException {
                // If the reply holds no data list, the adapter falls back to its own empty list
                // and the grid shows the empty view.
                browseData = JSON.parseObject(json, BrowseData.class).getData();
                // Setup runs only while no adapter exists, so the empty view and the adapter are
                // each created once.
                if(browseAdapterPic == null)    {
                    View emptyView = View.inflate(mContext, R.layout.common_empty, null);
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    int padding = Function.dpToPx(mContext, 4);
                    // Margins are 4 dp on the left, right and bottom, with no top margin.
                    linearParams.setMargins(padding, 0, padding, padding);
                    emptyView.setBackgroundColor(Color.rgb(200, 242, 255));
                    // The empty view is added to the grid's parent, which must be a ViewGroup that
                    // accepts LinearLayout parameters.
                    ViewGroup parent = (ViewGroup) browseGrid.getParent();
                    parent.addView(emptyView, linearParams);
                    // The grid hides itself and shows this view whenever the adapter reports zero
                    // rows.
                    browseGrid.setEmptyView(emptyView);
                    browseAdapterPic = new BrowseAdapterPic(mContext, browseData);
                    browseGrid.setAdapter(browseAdapterPic);
                }
            }
        });
    }
}
