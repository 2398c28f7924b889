package com.telsalia.task.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.browse.BrowsePostActivity;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.data.ShareTaskData;
import com.telsalia.task.view.CommonToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发朋友圈：素材列表，发布新素材，点击修改
 */
public class ShareTaskActivity extends AppCompatActivity {

    private List<ShareTaskData.ListBean> shareList = new ArrayList<>();
    private ShareAdapter shareAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_task);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("转发朋友圈");
        toolbar.setMenu("发 布");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                startActivityForResult(new Intent(ShareTaskActivity.this, BrowsePostActivity.class), 0);
            }
        });

        ListView shareListView = (ListView) findViewById(R.id.shareList);
        shareAdapter = new ShareAdapter(this);
        shareListView.setAdapter(shareAdapter);
        shareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ShareTaskActivity.this, BrowsePostActivity.class);
                intent.putExtra("action", "edit");
                intent.putExtra("shareJson", JSON.toJSONString(shareList.get(position)));
                startActivityForResult(intent, 0);
            }
        });
        getData();
    }

    private void getData() {
        ApiUtils.get("https://api.taskapp.example/plugin.php?id=yz_share:index&ac=list&mobile=2&page=1", null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String result) {
                List<ShareTaskData.ListBean> list = JSON.parseArray(result, ShareTaskData.ListBean.class);
                shareList = list == null ? new ArrayList<ShareTaskData.ListBean>() : list;
                shareAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(ShareTaskActivity.this, code);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) getData();
    }

    private class ShareAdapter extends BaseAdapter {
        private Context mContext;

        private ShareAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return shareList.size();
        }

        @Override
        public Object getItem(int position) {
            return shareList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_share_task, null);
            }
            ShareTaskData.ListBean share = shareList.get(position);
            ((TextView) convertView.findViewById(R.id.shareTitle)).setText(share.getTitle());
            ((TextView) convertView.findViewById(R.id.shareText)).setText(share.getText());
            ImageView sharePic = (ImageView) convertView.findViewById(R.id.sharePic);
            if (share.getPic() != null && !share.getPic().isEmpty()) {
                Picasso.with(mContext).load(share.getPic().startsWith("http") ? share.getPic() : "https://files.sample-host.example/" + share.getPic()).into(sharePic);
            } else {
                Picasso.with(mContext).cancelRequest(sharePic);
                sharePic.setImageDrawable(null);
            }
            return convertView;
        }
    }
}
