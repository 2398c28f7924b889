/*
 * Lists browse tasks as text rows with the poster's avatar, in one of three modes chosen by the
 * type string given at construction. In "logs" mode a row shows only the UID and the formatted
 * dateline. Otherwise it shows the title, price, remaining count and a kind label, and in "mine"
 * mode also a status badge. Tapping a running or paused badge calls stopBrowse, which sends a
 * signed request for the current user. On success it flips the task between running and paused in
 * the held list and redraws.
 */
package com.telsalia.task.activity.browse;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MsgBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowseAdapterTxt extends BaseAdapter {
    private Context mContext;
    private List<BrowseData.DataBean> listData = new ArrayList<>();
    /**
     * Row mode: "logs", "mine" or any other value for the plain task list. getView compares it on
     * every call, so it must not be null.
     */
    private String type;

    public BrowseAdapterTxt(Context mContext, List<BrowseData.DataBean> listData, String type) {
        this.mContext = mContext;
        this.type = type;

        // A null list keeps the empty ArrayList, so the adapter starts with zero rows.
        if(listData != null)  {
            this.listData = listData;
        }
    }

    public void updateAdapter(List<BrowseData.DataBean> data)  {
        // A null list is ignored, which leaves the current rows and skips the redraw.
        if(data != null)  {
            this.listData = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_browse_txt, null);
            holder = new ViewHolder();
            holder.itemBox = view.findViewById(R.id.itemBox);
            holder.userAvatar = view.findViewById(R.id.userAvatar);
            holder.titleBox = view.findViewById(R.id.titleBox);
            holder.numBox = view.findViewById(R.id.numBox);
            holder.title = view.findViewById(R.id.title);
            holder.price = view.findViewById(R.id.price);
            holder.num = view.findViewById(R.id.num);
            holder.type = view.findViewById(R.id.type);
            holder.endTime = view.findViewById(R.id.endTime);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Hidden first on every bind, so a recycled row that last showed a "mine" badge does not
        // keep it; only the "mine" branch makes it visible again.
        holder.endTime.setVisibility(View.GONE);

        //头像加载
        Picasso.with(mContext)
                .load("https://api.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + listData.get(position).getUid())
                .placeholder(R.drawable.empty_avatar)
                .into(holder.userAvatar);

        // Log rows reuse the task layout: the title bar is hidden, and the number and kind views
        // are resized to hold the UID and the time of the entry.
        if (type.equals("logs")) {
            //隐藏标题栏
            holder.titleBox.setVisibility(View.GONE);
            //设置数字模块样式
            holder.numBox.setPadding(0, Function.dpToPx(mContext, 11), 0, 0);
            holder.num.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.num.setText("UID: " + listData.get(position).getUid());
            holder.type.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.type.setText(Function.timeFormat("yyyy-MM-dd HH:mm:ss", listData.get(position).getDateline()));
        } else {
            //显示标题
            holder.title.setText(listData.get(position).getTitle());
            holder.price.setText(listData.get(position).getPrice() + "元");

            holder.num.setText("剩余 " + listData.get(position).getNum() + "条");

            // The null check comes first because already may be missing; only "1" counts as
            // viewed, and any other value is shown as an open task.
            if(listData.get(position).getAlready() != null && listData.get(position).getAlready().equals("1"))   {
                holder.itemBox.setBackgroundColor(Color.parseColor("#edf2f6"));
                holder.type.setText("已浏览");
            } else {
                holder.itemBox.setBackgroundColor(Color.parseColor("#ffffff"));
                // The kind is chosen in order. A nonzero tid means a reward task. With tid "0",
                // appid "4" means video, an empty pic means web page, and anything else means
                // image; for example, tid "0", appid "2" and an empty pic give "网页".
                if (listData.get(position).getTid().equals("0")) {
                    if (listData.get(position).getAppid().equals("4")) {
                        holder.type.setText("视频");
                    } else {
                        if(listData.get(position).getPic().isEmpty())  {
                            holder.type.setText("网页");
                        }else {
                            holder.type.setText("图片");
                        }
                    }
                } else {
                    holder.type.setText("悬赏");
                }
            }

            //任务状态
            if (type.equals("mine"))  {
                holder.endTime.setVisibility(View.VISIBLE);
                // Status codes: "0" is running (green), "1" is paused (red), and any other value
                // is shown as ended (gray).
                switch (listData.get(position).getEndtime()) {
                    case "0":
                        holder.endTime.setText("进行中");
                        holder.endTime.setBackgroundColor(Color.parseColor("#8ED67D"));
                        break;
                    case "1":
                        holder.endTime.setText("已暂停");
                        holder.endTime.setBackgroundColor(Color.parseColor("#FC6868"));
                        break;
                    default:
                        holder.endTime.setText("已结束");
                        holder.endTime.setBackgroundColor(Color.parseColor("#999999"));
                        break;
                }

                //点击事件
                holder.endTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only running or paused tasks can be toggled; ended ones just show a
                        // toast. position is the index captured when this row was bound.
                        if(listData.get(position).getEndtime().equals("0") || listData.get(position).getEndtime().equals("1"))   {
                            stopBrowse(position);
                        } else {
                            Toast.makeText(mContext, "该浏览广告已经结束！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

        return view;
    }

    /**
     * 暂停浏览广告
     * @param position 列表位置
     */
    private void stopBrowse(final int position)   {
        // Requires mContext to be an Activity whose application is MyApplication; otherwise the
        // casts throw.
        MyApplication application = ((MyApplication) ((Activity)mContext).getApplication());
        UserProfileData userProfile = application.getUserProfile();   // 获取用户信息

        // With no profile, or when the member uid is "0", nothing is sent and no message is shown.
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0"))  {
            //生成验证密钥
            String token = Function.getMd5(userProfile.getVariables().getMember_uid() + "2" + "TOKEN_SALT_PLACEHOLDER" + listData.get(position).getAid());

            //生成请求参数
            Map<String, String> params = new HashMap<>();
            // The token is the MD5 of uid, "2", a fixed string and aid joined with no separators,
            // so the uid and aid sent here must be the same values that were hashed into it.
            params.put("uid", userProfile.getVariables().getMember_uid());
            params.put("aid", listData.get(position).getAid());
            params.put("token", token);

            // appid=2 in the query matches the "2" hashed into the token.
            ApiUtils.get("https://union.example/plugin.php?id=yz_browse:index&ac=stop&appid=2&mobile=2", params, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url)  {
                }

                @Override
                public void onSuccess(String json) {
                    MsgBean msgBean = JSON.parseObject(json, MsgBean.class);
                    // Only the code "success" counts; any other code is passed with its message to
                    // ApiError.showMsg.
                    if (msgBean.getCode().equals("success"))   {
                        //显示信息
                        Toast.makeText(mContext, msgBean.getMsg(), Toast.LENGTH_SHORT).show();
                        //修改任务状态
                        if(listData.get(position).getEndtime().equals("0"))   {
                            // The server toggles the state, so the local copy flips the same way:
                            // "0" becomes "1" and "1" becomes "0". Other values stay unchanged.
                            listData.get(position).setEndtime("1");
                        } else if(listData.get(position).getEndtime().equals("1")) {
                            listData.get(position).setEndtime("0");
                        }
                        // Redraws so that the badge text and color match the new state.
                        notifyDataSetChanged();
                    } else {
                        ApiError.showMsg(mContext, msgBean.getCode(), msgBean.getMsg());
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    // Network or HTTP failures report only the numeric code, through
                    // ApiError.showError.
                    ApiError.showError(mContext, errorCode);
                }
            });
        }
    }

    /**
     * Caches one row's views; it is stored as the row's tag when the row is inflated.
     */
    private class ViewHolder {
        private LinearLayout itemBox;
        private ImageView userAvatar;

        private LinearLayout titleBox;
        private LinearLayout numBox;
        private TextView title;
        private TextView price;
        private TextView num;
        private TextView type;
        private TextView endTime;
    }
}
