/*
 * Drives a home-screen RecyclerView from one IndexData. It shows three fixed header rows (image
 * slider, icon grid, rotating notice), then one row per task, then a title row and one row per
 * bank order when any orders exist. getItemCount caches taskItemCount and bankItemCount, and
 * getItemViewType, onBindViewHolder and updateRecyclerItem use those cached counts to map adapter
 * positions to list indices. Each inner holder reads indexData directly. A bank row can post an
 * accept request and, on success, set its order status to "4" and refresh only that row. The
 * notice row runs a Handler loop every 2.5 seconds and the slider row runs a scheduled executor
 * every 5 seconds.
 */
package com.telsalia.task.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.BankActivity;
import com.telsalia.task.activity.BankLogActivity;
import com.telsalia.task.activity.TaskListActivity;
import com.telsalia.task.activity.TaskViewActivity;
import com.telsalia.task.activity.WebBrowserActivity;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.IndexData;
import com.telsalia.task.data.UserData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.view.AutoTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class IndexAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private IndexData indexData;
    /**
     * Shared by the whole adapter: the first NoticeViewHolder.setData sets it to false and starts
     * the notice loop, so later binds or new notice holders don't start a second loop.
     */
    private boolean noticeAuto = true;

    /**
     * View Type 标识
     **/
    private final static int TYPE_SLIDER = 0;//图片幻灯片（页头）
    private final static int TYPE_BANNER = 1;//轮播滚动图标
    private final static int TYPE_NOTICE = 2;//滚动通知
    private final static int TYPE_TASK = 3;//悬赏项目
    private final static int TYPE_BANK = 4;//银行项目
    private final static int TYPE_TITLE = 5;//银行标题行

    /**
     * Cached by getItemCount and zero until it first runs; the position mapping in the other
     * methods relies on these values being current.
     */
    private int taskItemCount, bankItemCount;

    /**
     * Each new SliderViewHolder shuts down the executor held here and replaces it, so at most the
     * latest slider keeps ticking; it is public so the owner can shut it down too.
     */
    public ScheduledExecutorService sliderAuto;

    public IndexAdapter(Context mContext, IndexData data) {
        this.mContext = mContext;
        this.indexData = data;
    }

    /**
     * 更新银行订单ITEM
     *
     * @param position 银行订单序号
     */
    public void updateRecyclerItem(int position) {
        // Converts a bank-list index into an adapter position by skipping the three header rows,
        // every task row and the bank title row; with 4 tasks, bank index 2 maps to 2 + 4 + 3 + 1
        // = 10.
        notifyItemChanged(position + taskItemCount + 3 + 1);
    }

    /**
     * ITEM数量
     */
    @Override
    public int getItemCount() {
        // Besides returning the count, this refreshes the cached counts used by the position
        // mapping; with null data only the three header rows are counted.
        taskItemCount = indexData != null ? indexData.getTask().size() : 0;
        bankItemCount = indexData != null ? indexData.getBank().size() : 0;
        // Example: 4 tasks and 2 orders give 4 + 3 + (2 + 1) = 10 rows; with 0 orders the title
        // row is left out, giving 7.
        return taskItemCount + 3 + (bankItemCount > 0 ? bankItemCount + 1 : 0);
    }

    /**
     * @param position ITEM序号
     * @return ITEM类型
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return TYPE_SLIDER;
        if (position == 1)
            return TYPE_BANNER;
        if (position == 2)
            return TYPE_NOTICE;
        // Task rows occupy positions 3 through 2 + taskItemCount; with no tasks this range is
        // empty and position 3 is the title row.
        if (position > 2 && position < 3 + taskItemCount)
            return TYPE_TASK;
        // The title row sits directly after the last task, and every later position is a bank row;
        // getItemCount adds these rows only when at least one order exists.
        if (position == 3 + taskItemCount)
            return TYPE_TITLE;
        return TYPE_BANK;
    }

    // 创建单行ITEM视图
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each layout is inflated with a null parent, so the layout_ attributes on each layout's
        // root view are not applied.
        if (viewType == TYPE_SLIDER)
            return new SliderViewHolder(View.inflate(mContext, R.layout.recycler_index_slider, null));
        if (viewType == TYPE_BANNER)
            return new BannerViewHolder(View.inflate(mContext, R.layout.recycler_index_banner, null));
        if (viewType == TYPE_NOTICE)
            return new NoticeViewHolder(View.inflate(mContext, R.layout.recycler_index_notice, null));
        if (viewType == TYPE_TASK)
            return new TaskViewHolder(View.inflate(mContext, R.layout.item_task_list, null));
        if (viewType == TYPE_BANK)
            return new BankViewHolder(View.inflate(mContext, R.layout.item_bank, null));
        if (viewType == TYPE_TITLE)
            return new TitleViewHolder(View.inflate(mContext, R.layout.recycler_index_title, null));
        // Reached only for a view type other than the six constants, which getItemViewType never
        // returns.
        return null;
    }

    /**
     * 需要调用自建 ViewHolder 类中的数据灌装函数
     *
     * @param holder   自建 ViewHolder
     * @param position ITEM序号
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // These ranges must match getItemViewType exactly, because each branch casts the holder to
        // the class that onCreateViewHolder built for that type; a mismatch throws
        // ClassCastException.
        if (position == 0)
            ((SliderViewHolder) holder).setData();
        else if (position == 1)
            ((BannerViewHolder) holder).setData();
        else if (position == 2)
            ((NoticeViewHolder) holder).setData();
        else if (position > 2 && position < 3 + taskItemCount)
            ((TaskViewHolder) holder).setData(position - 3);
        else if (position == 3 + taskItemCount)
            ((TitleViewHolder) holder).setData(1);
        else
            ((BankViewHolder) holder).setData(position - 3 - taskItemCount - 1);
    }

    /**
     * 标题栏
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {

        private ImageView btnMore;
        private TextView titleName;

        public TitleViewHolder(View view) {
            super(view);
            titleName = (TextView) view.findViewById(R.id.titleName);
            btnMore = (ImageView) view.findViewById(R.id.btnMore);
        }

        /**
         * Only type 1 is handled: it sets the title text and makes the more button open
         * BankActivity, while any other value leaves the layout's own text and no listener.
         */
        public void setData(int type) {
            if (type == 1) {
                titleName.setText("推荐代付");
                btnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, BankActivity.class);
                        mContext.startActivity(intent);
                    }
                });
            }
        }

    }

    /**
     * 银行代付订单列表ITEM
     */
    class BankViewHolder extends RecyclerView.ViewHolder {
        private TextView orderId, userName, orderPer, orderDay, orderTax, orderState;
        /**
         * Built lazily on first tap and then reused by this holder for every order it shows.
         */
        private AlertDialog orderDialog;
        private View dialogView;
        /**
         * Index of the order the dialog currently displays; the positive button's listener is
         * registered only once, so it reads this field rather than a captured position.
         */
        private int dialogPosition;

        public BankViewHolder(View view) {
            super(view);
            orderId = (TextView) view.findViewById(R.id.orderId);
            userName = (TextView) view.findViewById(R.id.userName);
            orderPer = (TextView) view.findViewById(R.id.orderPer);
            orderDay = (TextView) view.findViewById(R.id.orderDay);
            orderTax = (TextView) view.findViewById(R.id.orderTax);
            orderState = (TextView) view.findViewById(R.id.orderState);
        }

        /**
         * position is an index into indexData.getBank(). Status "5" shows an accept button, "4"
         * means already taken, and any other value is shown as paid.
         */
        public void setData(final int position) {
            if (indexData != null) {
                orderId.setText("成功提现 " + indexData.getBank().get(position).getMoney() + " 元");
                userName.setText("用户" + indexData.getBank().get(position).getUsername());
                orderPer.setText(indexData.getBank().get(position).getOrderPer());
                orderDay.setText(indexData.getBank().get(position).getLimitDay());
                orderTax.setText(indexData.getBank().get(position).getTax());
                switch (indexData.getBank().get(position).getStatus()) {
                    case "5":
                        orderState.setBackgroundResource(R.drawable.background_bank_state_start);
                        orderState.setText("点击接单");
                        orderState.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showOrderDialog(position);
                            }
                        });
                        break;
                    case "4":
                        orderState.setBackgroundResource(R.drawable.background_bank_state_wait);
                        orderState.setText("已经被接");
                        // The listener is cleared because a recycled holder may still carry the
                        // accept listener from an open order it showed earlier.
                        orderState.setOnClickListener(null);
                        break;
                    default:
                        orderState.setBackgroundResource(R.drawable.background_bank_state_end);
                        orderState.setText("已经支付");
                        orderState.setOnClickListener(null);
                        break;
                }
            }
        }

        private void showOrderDialog(final int position) {
            // The dialog and its button listeners are created only on the first call; if the
            // positive listener captured position, it would keep applying the first order ever
            // shown.
            if (orderDialog == null) {
                dialogView = View.inflate(mContext, R.layout.dialog_bank, null);
                ((Button) dialogView.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        orderDialog.dismiss();
                    }
                });
                ((Button) dialogView.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doApplyAction(dialogPosition);
                    }
                });
                // Not cancelable, so the back key and outside taps don't close it; only the
                // negative button or the dismiss in the success callback do.
                orderDialog = new AlertDialog.Builder(mContext).setView(dialogView).setCancelable(false).create();
            }
            TextView orderMoney = (TextView) dialogView.findViewById(R.id.orderMoney);
            TextView orderTax = (TextView) dialogView.findViewById(R.id.orderTax);
            orderMoney.setText(indexData.getBank().get(position).getMoney() + " 元");
            orderTax.setText(indexData.getBank().get(position).getTax() + " 元");
            // Set before show() so the positive button sends the order now displayed.
            dialogPosition = position;
            orderDialog.show();
        }

        private void doApplyAction(final int position) {
            // Casts mContext to Activity, so this path needs the adapter to be built with an
            // Activity context.
            UserData userData = ((MyApplication) ((Activity) mContext).getApplication()).getUserData();
            if (userData == null) {
                // With no logged-in user the request is not sent and Function.openPattern is
                // called instead.
                Function.openPattern(mContext);
            } else {
                // The form carries a flag and the user's formhash; the order id travels in the URL
                // query.
                FormBody body = new FormBody.Builder()
                        .add("czing", "true")
                        .add("formhash", userData.getVariables().getFormhash()).build();
                HTTP.onRequest(new Request.Builder()
                        .url("https://www.demo-host.example/plugin.php?id=yz_bank:index&ac=czing&api=1&mobile=2&oid="
                                + indexData.getBank().get(position).getOid())
                        .post(body).build(), new HTTP.OnCallBack() {
                    @Override
                    public void onError(Call call, IOException e) {
                        // On a network failure the dialog stays open so the user can try again or
                        // cancel.
                        Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Call call, String body) throws IOException {
                        // The server's message text is shown, centered, whatever the outcome; only
                        // a messageval of "success" changes state.
                        MessageEntity entity = JSON.parseObject(body, MessageEntity.class);
                        Toast toast = Toast.makeText(mContext, entity.getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        // On success the order log screen is opened before the dialog closes and
                        // the local status changes.
                        if (entity.getMessageval().equals("success")) {
                            Intent intent = new Intent(mContext, BankLogActivity.class);
                            mContext.startActivity(intent);
                        }
                        orderDialog.dismiss();
                        if (entity.getMessageval().equals("success")) {
                            // Marks the order as taken locally and redraws only its row, which
                            // then shows the taken state with no listener, without reloading the
                            // list.
                            indexData.getBank().get(position).setStatus("4");
                            updateRecyclerItem(position);
                        }
                    }
                });
            }
        }

    }

    /**
     * 任务悬赏列表ITEM
     */
    class TaskViewHolder extends RecyclerView.ViewHolder {
        private ImageView userAvatar;
        private TextView taskTitle;
        private TextView taskType;
        private TextView taskNum;
        private TextView taskReward;
        private LinearLayout shareLayout;

        public TaskViewHolder(View view) {
            super(view);
            shareLayout = (LinearLayout) view.findViewById(R.id.shareLayout);
            userAvatar = (ImageView) view.findViewById(R.id.userAvatar);
            taskTitle = (TextView) view.findViewById(R.id.taskTitle);
            taskReward = (TextView) view.findViewById(R.id.taskReward);
            taskNum = (TextView) view.findViewById(R.id.taskNum);
            taskType = (TextView) view.findViewById(R.id.taskType);
        }

        /**
         * item is an index into indexData.getTask(); the avatar is loaded by Picasso from the
         * task's uid, with a placeholder shown until it arrives.
         */
        public void setData(final int item) {
            if (indexData != null) {
                Picasso.with(mContext).load("https://www.demo-host.example/plugin.php?id=yz_base:avatar&size=middle&api=1&mobile=2&uid="
                        + indexData.getTask().get(item).getUid())
                    .placeholder(R.drawable.empty_avatar).into(userAvatar);
                taskTitle.setText(indexData.getTask().get(item).getTitle());
                taskNum.setText("数量" + indexData.getTask().get(item).getNum() + "个");
                taskReward.setText("赏" + indexData.getTask().get(item).getReward() + "元");
                taskType.setText(indexData.getTask().get(item).getType());
                // Tapping the row opens TaskViewActivity with the task id passed as the "tid"
                // extra.
                shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, TaskViewActivity.class);
                        intent.putExtra("tid", indexData.getTask().get(item).getTid());
                        mContext.startActivity(intent);
                    }
                });
                userAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The avatar tap only shows a toast.
                        Toast.makeText(mContext, "后续功能：\n点我可以查看我的信誉，和我聊天等！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

    }

    /**
     * 滚动通知栏
     */
    class NoticeViewHolder extends RecyclerView.ViewHolder {
        private AutoTextView mAutoTextView;
        /**
         * Texts cycled by the notice loop; setData always leaves at least one entry, which keeps
         * the modulo below from dividing by zero.
         */
        private ArrayList<String> mStringArray = new ArrayList<>();
        /**
         * Counts loop ticks; the shown index is the count modulo the number of texts.
         */
        private int mLoopCount = 0;

        @SuppressLint("HandlerLeak")
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Example: with 3 texts and mLoopCount 7, i = 7 % 3 = 1, so the second text is
                // shown on this tick.
                if (msg.what == 0) {
                    final int i = mLoopCount % mStringArray.size();
                    //开始播放翻转动画
                    mAutoTextView.next();
                    mAutoTextView.setText(mStringArray.get(i));
                    // A click listener is attached only when real notices exist; then mStringArray
                    // mirrors the notice list, so i points at the matching notice.
                    if (indexData != null && !indexData.getNotice().isEmpty()) {
                        mAutoTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Type "1" opens the in-app browser with the notice message
                                // appended to the site base address; any other type shows the
                                // message in a long, centered toast.
                                if (indexData.getNotice().get(i).getType().equals("1") && !indexData.getNotice().isEmpty()) {
                                    Intent intent = new Intent(mContext, WebBrowserActivity.class);
                                    intent.putExtra("browserType", "default");
                                    intent.putExtra("browserTitle", "公 告");
                                    intent.putExtra("browserAddress", "https://www.demo-host.example/" + indexData.getNotice().get(i).getMessage());
                                    mContext.startActivity(intent);
                                } else {
                                    Toast toast = Toast.makeText(mContext, indexData.getNotice().get(i).getMessage(), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }
                        });
                    }
                    mLoopCount++;
                    // Reschedules itself every 2500 ms until the hosting Activity is finishing; if
                    // the context is not an Activity, the loop never stops on its own.
                    if (!(mContext instanceof Activity && ((Activity) mContext).isFinishing()))
                        sendEmptyMessageDelayed(0, 2500);
                }
            }
        };

        /**
         * The more button next to the notice opens TaskListActivity.
         */
        public NoticeViewHolder(View view) {
            super(view);
            mAutoTextView = (AutoTextView) view.findViewById(R.id.id_main_switcher);
            ImageView moreTask = (ImageView) view.findViewById(R.id.moreTask);
            moreTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, TaskListActivity.class);
                    mContext.startActivity(intent);
                }
            });
        }

        /**
         * Rebuilds the texts on every bind: one subject per notice, or three fixed fallback lines
         * when the data is null or has no notices.
         */
        public void setData() {
            mStringArray.clear();
            if (indexData != null && !indexData.getNotice().isEmpty()) {
                for (int i = 0; i < indexData.getNotice().size(); i++)
                    mStringArray.add(indexData.getNotice().get(i).getSubject());
            } else {
                mStringArray.add("欢迎使用余赚APP");
                mStringArray.add("貌似没有网，请检查网络链接状态！");
                mStringArray.add("或者，服务器正在升级中！");
            }
            // Only the first bind across the whole adapter starts the loop; later binds just swap
            // the texts it reads.
            if (noticeAuto) {
                noticeAuto = false;
                mHandler.sendEmptyMessage(0);
            }
        }

    }

    /**
     * 轮播滚动图标
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        private GridView bannerGrid;

        public BannerViewHolder(View view) {
            super(view);
            bannerGrid = (GridView) view.findViewById(R.id.bannerGrid);
        }

        /**
         * The icon grid gets an IndexBannerAdapter over the banner list, or is hidden when there
         * is no data.
         */
        public void setData() {
            if (indexData != null)
                bannerGrid.setAdapter(new IndexBannerAdapter(mContext, indexData.getBanner()));
            else
                bannerGrid.setVisibility(View.GONE);
        }
    }

    /**
     * 幻灯展示类视图
     */
    class SliderViewHolder extends RecyclerView.ViewHolder {
        private ViewPager sliderPager;
        private LinearLayout sliderDots;

        /**
         * Created on the thread that builds the holder, so pager changes made here run on that
         * thread even though the executor ticks on a background thread. The counter advances on
         * every message, but the pager moves only when what is 0, that is, while the user is not
         * dragging.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                currentPosition++;
                if (msg.what == 0)
                    sliderPager.setCurrentItem(currentPosition);
            }
        };

        /**
         * Falls back to 3 slides when there is no data. Field initializers run before the
         * constructor body, so initPoints already sees this size.
         */
        private int sliderSize = (indexData != null) ? indexData.getSlider().size() : 3;
        /**
         * The pager gets 50 copies of the slides as virtual pages, and it starts in the middle
         * copy so the user can swipe either way. Example: 4 slides give 200 pages and a start at
         * 100, and 100 % 4 = 0 selects the first dot.
         */
        private int getCount = sliderSize * 50;
        private int currentPosition = sliderSize * 25;
        private int autoStop = 0;

        public SliderViewHolder(View view) {
            super(view);
            sliderDots = (LinearLayout)view.findViewById(R.id.sliderDots);
            sliderPager = (ViewPager)view.findViewById(R.id.sliderPager);
            // Stops the previous slider's executor so only one scheduler posts page changes.
            if (sliderAuto != null)
                sliderAuto.shutdown();
            sliderAuto = Executors.newSingleThreadScheduledExecutor();
            // Each tick first clears pending messages so ticks can't pile up, then sends autoStop
            // as the message code.
            sliderAuto.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessage(autoStop);
                }
            }, 8, 5, TimeUnit.SECONDS);//最初8秒后，每5秒
            initPoints();
        }

        public void setData() {
            List bannerData = new ArrayList<>();
            if (indexData != null)
                bannerData = indexData.getSlider();
            // An empty list is passed when there is no data; getCount tells IndexSliderAdapter how
            // many virtual pages to report.
            sliderPager.setAdapter(new IndexSliderAdapter(mContext, bannerData, getCount));
            sliderPager.setCurrentItem(currentPosition);
            sliderPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {
                }

                // Reaching the last virtual page remaps the position to sliderSize - 1, and
                // reaching page 0 remaps it to getCount - sliderSize; both keep the same slide.
                // Example: with 4 slides, page 199 maps to 3 (199 % 4 = 3) and page 0 maps to 196
                // (196 % 4 = 0).
                @Override
                public void onPageSelected(int i) {
                    //虚拟ViewPager起点和终点定义
                    if (i == getCount - 1)
                        currentPosition = sliderSize - 1;
                    else if (i == 0)
                        currentPosition = getCount - sliderSize;
                    else
                        currentPosition = i;
                    //设置圆点选中项
                    int j = currentPosition % sliderSize;
                    // Only the dot at the current slide index, currentPosition modulo sliderSize,
                    // is drawn as selected; every other dot is drawn normal.
                    for (int k = 0; k < sliderDots.getChildCount(); k++) {
                        ImageView dot = (ImageView) sliderDots.getChildAt(k);
                        if (k == j)
                            dot.setImageResource(R.drawable.slider_dot_select);
                        else
                            dot.setImageResource(R.drawable.slider_dot_normal);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                    // When scrolling settles, auto-play resumes, and a remapped edge position is
                    // applied without animation so the wrap from end to start is not visible.
                    // While dragging, autoStop is 1, so scheduler ticks don't move the pager.
                    switch (i) {
                        //当前为未拖拽/滑行状态
                        case ViewPager.SCROLL_STATE_IDLE:
                            autoStop = 0;//恢复自动播放
                            //到达首尾时无动画跳转，实现无限循环
                            if (currentPosition == sliderSize - 1 || currentPosition == (getCount - sliderSize))
                                sliderPager.setCurrentItem(currentPosition, false);
                            break;
                        //当前为正在拖拽状态
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            autoStop = 1;//停止广告条播放
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        //初始化小圆点
        private void initPoints() {
            // Builds one dot per slide in the constructor, with the first one selected. Each dot
            // is 10 dp square, with 1 dp margins on three sides and 3 dp below; the radius
            // variable is reused to hold the 1 dp margin.
            for (int i = 0; i < sliderSize; i++) {
                ImageView dot = new ImageView(mContext);
                if (i == 0)
                    dot.setImageResource(R.drawable.slider_dot_select);
                else
                    dot.setImageResource(R.drawable.slider_dot_normal);
                int radius = Function.dpToPx(mContext, 10f);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(radius, radius);
                radius = Function.dpToPx(mContext, 1f);
                params.setMargins(radius, radius, radius, Function.dpToPx(mContext, 3f));
                sliderDots.addView(dot, params);
            }
        }

    }

}
