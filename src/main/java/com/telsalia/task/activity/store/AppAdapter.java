/*
 * Feeds a RecyclerView for one store app's detail page from a single StoreData. Position 0 is a
 * header with the app's icon, name, download count and price. Position 1 is a strip of similar
 * apps plus the reward box. Every later position is one day of a daily reward plan. getItemCount,
 * getItemViewType and onBindViewHolder all key on these fixed positions, so they must change
 * together. The inner holders read the adapter's appData and mContext directly, so a call to
 * updateRecycler changes what every holder shows on its next bind.
 */
package com.telsalia.task.activity.store;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.task.R;

public class AppAdapter extends RecyclerView.Adapter{

    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder chooses a layout by these
     * codes.
     */
    private static final int ITEM_HEADER = 0;             //头部布局
    private static final int ITEM_HOTS = 1;               //相似应用
    private static final int ITEM_REWARD = 2;             //连续安装奖励
    private static final int ITEM_COMMENT = 3;            //评论

    /**
     * Read by all inner holders at bind time. When null, only the header and similar-apps rows
     * exist, and both of their setData methods leave the views untouched or hidden.
     */
    private StoreData appData;
    /**
     * Must be an AppActivity whenever reward rows are shown, because the claim click casts it.
     */
    private Context mContext;

    AppAdapter(Context mContext, StoreData appData) {
        this.mContext = mContext;
        this.appData = appData;
    }

    /**
     * A null argument is ignored so the previous data stays on screen; otherwise every row is
     * rebound.
     */
    public void updateRecycler(StoreData appData){
        if(appData != null){
            this.appData = appData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // There are 2 fixed rows, plus signTimes reward rows only when num is present and not "0".
        // For example, num "3" and signTimes "7" give 9 rows, with positions 2 to 8 being days 1
        // to 7. signTimes must parse as an integer.
        int result = 2;
        if(appData != null){
            if(appData.getApp() != null && appData.getApp().getNum() != null && !appData.getApp().getNum().equals("0")){
                result += Integer.valueOf(appData.getApp().getSignTimes());      //signTimes
            }
        }
        return result;     //2 = header + hot
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == ITEM_HEADER){
            return new HeaderViewHolder(View.inflate(mContext, R.layout.item_app_header, null));
        }else if(viewType == ITEM_HOTS){
            return new HotViewHolder(View.inflate(mContext, R.layout.recycler_store_hots, null));
        }else if(viewType == ITEM_REWARD){
            return new RewardViewHolder(View.inflate(mContext, R.layout.item_app_reward, null));
        }else{
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding goes by position, not holder type, mirroring getItemViewType. Reward rows get a
        // zero-based day index, so position 2 binds index 0.
        if(position == 0){
            ((HeaderViewHolder)holder).setData();
        }else if(position == 1){
            ((HotViewHolder)holder).setData();
        }else{
            ((RewardViewHolder)holder).setData(position - 2);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return ITEM_HEADER;
        }else if(position == 1){
            return ITEM_HOTS;
        }else{
            return ITEM_REWARD;
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder{

        private ImageView icon;
        private TextView name, text, times, money;

        private HeaderViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            name = view.findViewById(R.id.name);
            text = view.findViewById(R.id.text);
            times = view.findViewById(R.id.times);
            money = view.findViewById(R.id.money);
        }

        private void setData(){
            if(appData != null && appData.getApp() != null){
                Picasso.with(mContext).load(appData.getApp().getIcon()).placeholder(R.drawable.empty_avatar).into(icon);
                name.setText(appData.getApp().getName());
                // The score text is always the fixed 5.0; only the download count comes from the
                // data.
                times.setText("5.0分    " + appData.getApp().getDownTimes() + "次下载");

                // Non-empty text is rendered as HTML; otherwise the category is shown as plain
                // text.
                if(appData.getApp().getText() != null && !appData.getApp().getText().isEmpty()){
                    text.setText(Html.fromHtml(appData.getApp().getText()));
                }else{
                    text.setText(appData.getApp().getClassify());
                }

                // The money value must parse as a float, and the label appears only above zero.
                // For example, "1.5" shows 1.5元, while "0" hides the label.
                if(appData.getApp().getMoney() != null && Float.valueOf(appData.getApp().getMoney()) > 0){
                    money.setVisibility(View.VISIBLE);
                    money.setText(appData.getApp().getMoney() + "元");
                }else{
                    money.setVisibility(View.GONE);
                }
            }
        }
    }

    private class HotViewHolder extends RecyclerView.ViewHolder{

        private RecyclerView hotRecycler;
        private LinearLayout item, titleBox, rewardBox;
        private TextView title;

        private HotViewHolder(View view) {
            super(view);
            item = view.findViewById(R.id.item);
            titleBox = view.findViewById(R.id.titleBox);
            rewardBox = view.findViewById(R.id.rewardBox);
            title = view.findViewById(R.id.title);
            hotRecycler = view.findViewById(R.id.hotRecycler);
        }

        private void setData(){
            item.setBackgroundColor(Color.parseColor("#ffffff"));
            title.setText("相似推荐");

            // A new horizontal StoreAdapterHot is built on every bind. The title and list are
            // shown or hidden together, depending on whether any similar apps exist.
            if(appData != null && appData.getHots() != null && !appData.getHots().isEmpty()){
                hotRecycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
                hotRecycler.setAdapter(new StoreAdapterHot(mContext, appData.getHots()));

                titleBox.setVisibility(View.VISIBLE);
                hotRecycler.setVisibility(View.VISIBLE);
            }else{
                titleBox.setVisibility(View.GONE);
                hotRecycler.setVisibility(View.GONE);
            }

            // Uses the same num test as getItemCount, so the reward box appears exactly when
            // reward rows follow.
            if(appData != null && appData.getApp() != null && appData.getApp().getNum() != null && !appData.getApp().getNum().equals("0")){
                rewardBox.setVisibility(View.VISIBLE);
            }else{
                rewardBox.setVisibility(View.GONE);
            }
        }
    }

    private class RewardViewHolder extends RecyclerView.ViewHolder{

        private TextView step, title, reward, statusText;
        private ImageView statusIcon;

        private RewardViewHolder(View view) {
            super(view);
            step = view.findViewById(R.id.step);
            title = view.findViewById(R.id.title);
            reward = view.findViewById(R.id.reward);
            statusText = view.findViewById(R.id.statusText);
            statusIcon = view.findViewById(R.id.statusIcon);
        }

        /**
         * position is the zero-based day index passed from onBindViewHolder.
         */
        private void setData(final int position){
            if(appData.getApp() != null){
                step.setText(String.valueOf(position + 1));
                // Day 1 shows the app's own install reward; every later day shows a fixed 0.10
                // sign-in amount.
                if(position == 0){
                    title.setText("第"+ (position + 1)+"天 安装奖励");
                    reward.setText("+ " +appData.getApp().getReward()+"元");
                }else{
                    title.setText("第"+ (position + 1)+"天 签到奖励");
                    reward.setText("+ " +"0.10"+"元");
                }

                // The days already signed come from the log's signTimes, or 0 when there is no
                // log. With 2 signed, indexes 0 and 1 show the done icon and the rest show the
                // claim text.
                int alreadySignTime = 0;
                if (appData.getLog() != null){
                    alreadySignTime = Integer.valueOf(appData.getLog().getSignTimes());
                }
                Log.d("tag", "setData: alreadySignTime="+alreadySignTime);
                if(position < alreadySignTime){
                    statusText.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);
                }else{
                    statusText.setVisibility(View.VISIBLE);
                    statusIcon.setVisibility(View.GONE);
                }
                // The listener is replaced on each bind and captures this position. A click marks
                // the text as in progress and asks AppActivity to sign the 1-based day.
                statusText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        statusText.setText("领取中");
                        ((AppActivity)mContext).signAction(String.valueOf(position + 1));
                    }
                });
            }
        }
    }

    private class CommentViewHolder extends RecyclerView.ViewHolder{

        private ImageView icon;
        private TextView name, text;

        private CommentViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            name = view.findViewById(R.id.name);
            text = view.findViewById(R.id.text);
        }

        private void setData(int position){
        }
    }
}
