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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * 淘宝优惠：推荐商品和搜索，点击打开商品页
 */
public class TaoBaoActivity extends AppCompatActivity {

    private JSONArray goodsList = new JSONArray();
    private GoodsAdapter goodsAdapter;
    private EditText searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tao_bao);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("淘宝优惠");
        toolbar.setMenu("搜 索");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                String keyword = searchText.getText().toString().trim();
                if (keyword.isEmpty()) {
                    searchText.setError("搜索内容不能为空");
                    searchText.requestFocus();
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("q", keyword);
                    getData("https://api.taskapp.example/plugin.php?id=yz_base:apitb&ac=material&mobile=2", params);
                }
            }
        });

        searchText = (EditText) findViewById(R.id.searchText);
        ListView goodsListView = (ListView) findViewById(R.id.goodsList);
        goodsAdapter = new GoodsAdapter(this);
        goodsListView.setAdapter(goodsAdapter);
        goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject goods = goodsList.getJSONObject(position);
                Intent intent = new Intent(TaoBaoActivity.this, WebBrowserActivity.class);
                intent.putExtra("browserType", "default");
                intent.putExtra("browserTitle", goods.getString("title"));
                intent.putExtra("browserAddress", goods.getString("url"));
                startActivity(intent);
            }
        });

        getData("https://api.taskapp.example/plugin.php?id=yz_base:apitb&ac=favoritesItem&mobile=2", null);
    }

    private void getData(String url, Map<String, String> params) {
        ApiUtils.get(url, params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String result) {
                JSONArray list = JSON.parseArray(result);
                goodsList = list == null ? new JSONArray() : list;
                goodsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(TaoBaoActivity.this, code);
            }
        });
    }

    private class GoodsAdapter extends BaseAdapter {
        private Context mContext;

        private GoodsAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return goodsList.size();
        }

        @Override
        public Object getItem(int position) {
            return goodsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tao_bao, null);
            }
            JSONObject goods = goodsList.getJSONObject(position);
            ((TextView) convertView.findViewById(R.id.goodsTitle)).setText(goods.getString("title"));
            ((TextView) convertView.findViewById(R.id.goodsPrice)).setText("券后 " + goods.getString("price") + " 元");
            String pic = goods.getString("pic");
            ImageView picView = (ImageView) convertView.findViewById(R.id.goodsPic);
            if (pic != null && !pic.isEmpty()) {
                Picasso.with(mContext).load(pic).into(picView);
            } else {
                Picasso.with(mContext).cancelRequest(picView);
                picView.setImageResource(R.drawable.no_image);
            }
            return convertView;
        }
    }
}
