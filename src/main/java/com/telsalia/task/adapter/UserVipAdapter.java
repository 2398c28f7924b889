/*
 * Shows one pager page per VIP level in UserVipData and lets the user buy an unpurchased paid
 * level. A page click opens a reusable confirmation dialog, and confirming posts a purchase form
 * through ApiUtils. Pages removed by destroyItem go into mViewCaches, and instantiateItem reuses
 * them. updateAdapter swaps in new data, and because getItemPosition returns POSITION_NONE the
 * pager rebuilds every page. When a purchase succeeds, the adapter casts its context to
 * UserVipActivity to reload, so that cast fails for any other context.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.UserVipActivity;
import com.telsalia.task.activity.bank.AssetsActivity;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.data.UserVipData;
import com.telsalia.task.entity.MessageEntity;

import java.io.IOException;
import java.util.LinkedList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class UserVipAdapter extends PagerAdapter {
    private Context mContext;

    /**
     * The empty default lets getCount return 0 before data arrives, because getVipLevel is then
     * null.
     */
    private UserVipData userVipData = new UserVipData();

    // 视图缓存
    private LinkedList<View> mViewCaches = new LinkedList<>();

    /**
     * Built lazily on the first confirmation and reused afterwards; confirmView is its content,
     * and the positive button's listener is rebound on each show.
     */
    private AlertDialog confirmDialog;
    private View confirmView;

    public UserVipAdapter(Context context, UserVipData data) {
        this.mContext = context;
        if (data != null) {
            this.userVipData = data;
        }
    }

    /**
     * A null argument is ignored, so the current pages stay as they are.
     */
    public void updateAdapter(UserVipData data) {
        if (data != null) {
            this.userVipData = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return userVipData.getVipLevel() != null ? userVipData.getVipLevel().size() : 0;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        ViewHolder viewHolder;
        View view;

        // A cached view already carries its ViewHolder in the tag, so only a fresh inflate needs
        // the findViewById lookups.
        if (mViewCaches.size() == 0) {
            viewHolder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_user_vip, null);

            viewHolder.itemBox = view.findViewById(R.id.itemBox);
            viewHolder.vipIcon = view.findViewById(R.id.vipIcon);
            viewHolder.title = view.findViewById(R.id.title);
            viewHolder.status = view.findViewById(R.id.status);
            viewHolder.btnOpen = view.findViewById(R.id.btnOpen);
            viewHolder.price = view.findViewById(R.id.price);
            viewHolder.oldPrice = view.findViewById(R.id.oldPrice);
            viewHolder.day = view.findViewById(R.id.day);
            viewHolder.line = view.findViewById(R.id.line);

            view.setTag(viewHolder);
        } else {
            view = mViewCaches.removeFirst();
            viewHolder = (ViewHolder) view.getTag();
        }

        // 设置圆角
        Function.setViewCornerRadius(mContext, viewHolder.itemBox, 6);

        // Hidden first so that a recycled page shown as the free tier loses any struck-through
        // price; only the paid branch makes it visible again.
        viewHolder.oldPrice.setVisibility(View.GONE);

        // 设置内容
        if (userVipData.getVipLevel().get(position).getDay().equals("0")) { // 普通用户
            viewHolder.title.setText("普通用户");
            viewHolder.itemBox.setBackgroundResource(R.drawable.bg_vip_normal);
            viewHolder.vipIcon.setImageResource(R.drawable.group_icon11);
            viewHolder.line.setBackgroundResource(R.drawable.dotted_line_gray);

            viewHolder.price.setText("0元");
            viewHolder.day.setText("永久");
            viewHolder.status.setText("到期时间（无）");
            viewHolder.btnOpen.setText("无需开通");
        } else { // VIP用户
            if (userVipData.getVipLevel().get(position).getDay().equals("365")) { // 年费会员
                viewHolder.title.setText("年费会员");
                viewHolder.itemBox.setBackgroundResource(R.drawable.background_vip_year);
                viewHolder.vipIcon.setImageResource(R.drawable.group_icon13);

                if (userVipData.getIsVip().equals("0")) { // 未开通
                    viewHolder.status.setText("未开通");
                    viewHolder.btnOpen.setText("立即开通");
                } else { // 已开通
                    // A yearly page shows as opened only when the flag's VIP level is "2";
                    // otherwise it reads as not opened even though isVip is not "0".
                    if (userVipData.getFlag() != null && userVipData.getFlag().getVipLevel() != null &&
                            userVipData.getFlag().getVipLevel().equals("2")) {
                        viewHolder.status.setText("到期时间（" + Function.timeFormat("yyyy-MM-dd HH:mm", userVipData.getVipTime()) + "）");
                        viewHolder.btnOpen.setText("已经开通");
                    } else {
                        viewHolder.status.setText("未开通");
                        viewHolder.btnOpen.setText("立即开通");
                    }
                }

                viewHolder.price.setText(userVipData.getVipPrices() + "元");

                // The yearly original price is the monthly original price times 12, so "30" gives
                // " (原价360元) ". Integer.valueOf throws NumberFormatException if the value is not
                // an integer.
                viewHolder.oldPrice.setText(" (原价" + Integer.valueOf(userVipData.getOldPrice()) * 12 + "元) ");
            } else { // 月费会员
                viewHolder.title.setText("月费会员");
                viewHolder.itemBox.setBackgroundResource(R.drawable.background_vip_month);
                viewHolder.vipIcon.setImageResource(R.drawable.group_icon12);

                if (userVipData.getIsVip().equals("0")) { // 未开通
                    viewHolder.status.setText("未开通");
                    viewHolder.btnOpen.setText("立即开通");
                } else { // 已开通
                    viewHolder.status.setText("到期时间（" + Function.timeFormat("yyyy-MM-dd HH:mm", userVipData.getVipTime()) + "）");
                    viewHolder.btnOpen.setText("已经开通");
                }

                viewHolder.price.setText(userVipData.getVipPrice() + "元");

                viewHolder.oldPrice.setText(" (原价" + userVipData.getOldPrice() + "元) ");
            }

            viewHolder.line.setBackgroundResource(R.drawable.dotted_line_white);
            viewHolder.day.setText(userVipData.getVipLevel().get(position).getDay() + "天");
            viewHolder.oldPrice.setVisibility(View.VISIBLE);
            // setFlags replaces all paint flags, leaving only strike-through and anti-aliasing on
            // the original-price text.
            viewHolder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            viewHolder.oldPrice.getPaint().setAntiAlias(true); // 抗锯齿
        }

        // Rebound on every instantiate so that the handler uses this page's position. Free-tier
        // clicks do nothing, and users who already have VIP only see a toast.
        viewHolder.btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 天数不为0时才可开通VIP
                if (!userVipData.getVipLevel().get(position).getDay().equals("0")) {
                    if (userVipData.getIsVip().equals("0")) { // 未开通
                        showConfirmDialog(position);
                    } else { // 已开通
                        Toast toast = Toast.makeText(mContext, "VIP到期后才能再次购买！", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });

        // The page view itself is returned as the key object, which is why isViewFromObject
        // compares by identity.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, Object object) {
        // The view is cached before it is detached so that a later instantiateItem can take it
        // without inflating.
        mViewCaches.add((View) object);
        container.removeView((View) object);
    }

    // 判断当前显示和销毁的view和view_pager是不是同一个view
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // notifyDataSetChanged(),会调用此方法，来刷新数据所以重新了此方法
    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
        // so data passed to updateAdapter also reaches pages already on screen.
        return POSITION_NONE;
    }

    private class ViewHolder {
        private LinearLayout itemBox;
        private ImageView vipIcon;
        private TextView title, status, btnOpen, price, oldPrice, day;
        private View line;
    }

    /**
     * The cancel listener is attached only once, because it does not depend on the page. The
     * confirm listener and the message are reset on each call so that they follow the page that
     * was tapped.
     */
    private void showConfirmDialog(final int position) {
        if (confirmDialog == null) {
            // 加载布局
            confirmView = View.inflate(mContext, R.layout.common_dialog_confirm, null);

            // 取消按钮
            TextView negativeButton = confirmView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });

            // 生成对话框
            confirmDialog = new AlertDialog.Builder(mContext)
                    .setView(confirmView).setCancelable(false).create();
        }

        // 对话框消息
        TextView dialogContent = confirmView.findViewById(R.id.dialogContent);

        // 确定按钮
        TextView positiveButton = confirmView.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyVipAction(position);
            }
        });

        if (userVipData.getVipLevel().get(position).getDay().equals("365")) { // 年费会员
            dialogContent.setText("确认开通年费会员？");
        } else { // 月费会员
            dialogContent.setText("确认开通月费会员？");
        }

        confirmDialog.show();
    }

    // 请求购买VIP
    private void buyVipAction(final int position) {
        String mode;
        // The mode depends on page order, not on the level's day value: page 0 posts "svip" and
        // every other page posts "vip".
        if (position == 0) {
            mode = "svip";
        } else {
            mode = "vip";
        }

        FormBody requestBody = new FormBody.Builder()
                .add("mode", mode)
                .build();

        String mobile = "2";
        Request request = new Request.Builder()
                .url("https://api.task.example/plugin.php?id=yz_user:user&ac=buy&mobile=" + mobile)
                .post(requestBody)
                .build();

        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                // A null parse result is ignored without any message. A "login" reply sends the
                // user to log in without a toast, and every other reply shows messagestr as a
                // centred toast.
                MessageEntity messageEntity = JSON.parseObject(response, MessageEntity.class);
                if (messageEntity != null) {
                    if (messageEntity.getMessageval().equals("login")) { // 未登录
                        Jump.login(mContext);
                    } else {
                        if (messageEntity.getMessageval().equals("success")) { // VIP开通成功
                            // 隐藏对话框
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                            }

                            // 重新获取数据
                            ((UserVipActivity) mContext).getVipData(position);
                        } else if (messageEntity.getMessageval().equals("credit")) { // 金额不足
                            // A "credit" reply opens the assets screen; the server message still
                            // appears as a toast afterwards.
                            Intent intent = new Intent(mContext, AssetsActivity.class);
                            mContext.startActivity(intent);
                        }

                        Toast toast = Toast.makeText(mContext, messageEntity.getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });
    }
}
