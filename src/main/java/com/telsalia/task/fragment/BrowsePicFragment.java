/*
 * Loads a list of picture browse entries from the server once the host activity is created and
 * shows them in a grid. getData sends one GET request through HTTP.onRequest and parses the
 * response with fastjson into BrowseData objects. It then hands the list either to a new
 * BrowsePicAdapter or to the existing one's updateAdapter. The grid, the adapter and the data list
 * are fields shared by the view setup in onCreateView and the request callback, so onCreateView
 * has to run before a response arrives.
 */
package com.telsalia.task.fragment;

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
import com.telsalia.task.adapter.BrowsePicAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.data.BrowseData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class BrowsePicFragment extends Fragment {

    private Context mContext;
    private GridView browseGrid;
    /**
     * Starts as an empty list, and each successful response replaces it rather than adding to it.
     */
    private List<BrowseData> browseData = new ArrayList<>();
    private BrowsePicAdapter browsePicAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View view = View.inflate(mContext, R.layout.fragment_browse_pic, null);
        browseGrid = view.findViewById(R.id.browseGridPic);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so browseGrid is already found by the time the callback uses
        // it.
        getData();
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    private void getData() {
        Request request = new Request.Builder()
                .url("https://api.tasks.example/plugin.php?id=yz_browse:index&ac=pic&mobile=2")
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // On failure only a toast is shown, and the grid keeps whatever adapter and data
                // it already had.
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                browseData = JSON.parseArray(response, BrowseData.class);
                // Only the first response for the current grid adds the empty view and creates the
                // adapter. Later responses pass the new list to updateAdapter, so the empty view is
                // added to the parent once.
                if (browsePicAdapter == null || browseGrid.getAdapter() != browsePicAdapter) {
                    // The empty view is added as a sibling of the grid in the grid's parent, and
                    // setEmptyView then shows it while the adapter has no items.
                    View view = View.inflate(mContext, R.layout.common_empty, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    int margin_bySpace = Function.dpToPx(mContext, 4.0F);
                    // Insets the empty view by 4 dp on the left, right and bottom, and leaves the
                    // top flush with the grid's parent.
                    params.setMargins(margin_bySpace, 0, margin_bySpace, margin_bySpace);
                    view.setBackgroundColor(Color.rgb(200, 242, 255));
                    ((ViewGroup) browseGrid.getParent()).addView(view, params);
                    browseGrid.setEmptyView(view);

                    browsePicAdapter = new BrowsePicAdapter(getActivity(), browseData);
                    browseGrid.setAdapter(browsePicAdapter);
                } else {
                    browsePicAdapter.updateAdapter(browseData);
                }

            }
        });

    }


}
