/*
 * Drives a home screen list with exactly five rows in a fixed order: an auto-scrolling image
 * slider with a search entry, a grid of banner shortcuts, a rotating notice line, a task grid and
 * a forum grid. Each row's holder reads the adapter's shared commonData when it is bound, so
 * updateRecycler swaps that object and rebinds every row. Two timed loops run alongside binding. A
 * scheduled executor held in sliderAuto ticks the slider from a background thread through a
 * Handler. A self-rescheduling Handler cycles the notice text, and the noticeAuto flag starts it
 * only once per adapter.
 */
package com.telsalia.task.activity.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.activity.TaskSearchActivity;
import com.telsalia.task.activity.tasklist.TaskListActivity;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.view.AutoTextView;
import com.telsalia.task.view.MyGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HomeAdapter extends RecyclerView.Adapter {

    private Context mContext;

    /**
     * Row type ids. getItemViewType maps positions 0 to 3 to the first four, and every later
     * position to TYPE_FORUM; onCreateViewHolder turns each id into its holder.
     */
    private static final int TYPE_SLIDER = 0;
    private static final int TYPE_BANNER = 1;
    private static final int TYPE_NOTICE = 2;
    private static final int TYPE_TASK = 3;
    private static final int TYPE_FORUM = 4;

    private CommonData commonData;
    /**
     * Public so the owner can stop it. Each new SliderViewHolder shuts down the executor stored
     * here before storing its own, so only the most recently built slider keeps ticking.
     */
    public ScheduledExecutorService sliderAuto;
    /**
     * True until the first notice bind starts the text loop. It then stays false, so later binds
     * only refill the strings and never start a second loop.
     */
    private boolean noticeAuto = true;

    HomeAdapter(Context mContext, CommonData commonData) {
        this.mContext = mContext;
        this.commonData = commonData;
    }

    /**
     * A null argument is ignored and the old data stays on screen; otherwise all five rows rebind
     * against the new object.
     */
    public void updateRecycler(CommonData commonData) {
        if (commonData != null) {
            this.commonData = commonData;
            notifyDataSetChanged();
        }
    }

    /**
     * 创建一个新的 ViewHolder 实例
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_SLIDER) {
            return new SliderViewHolder(View.inflate(mContext, R.layout.recycler_home_slider, null));
        } else if (viewType == TYPE_BANNER) {
            return new BannerViewHolder(View.inflate(mContext, R.layout.recycler_home_banner, null));
        } else if (viewType == TYPE_NOTICE) {
            return new NoticeViewHolder(View.inflate(mContext, R.layout.recycler_home_notice, null));
        } else if (viewType == TYPE_TASK) {
            return new TaskViewHolder(View.inflate(mContext, R.layout.recycler_home_task, null));
        } else {
            return new ForumViewHolder(View.inflate(mContext, R.layout.recycler_home_forum, null));
        }
    }

    /**
     * 获取数据并绑定到布局上
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding dispatches on position exactly as getItemViewType does, so each cast matches the
        // holder built for that position. Changing the row order means changing both methods
        // together.
        if (position == 0) {
            ((SliderViewHolder) holder).setData();
        } else if (position == 1) {
            ((BannerViewHolder) holder).setData();
        } else if (position == 2) {
            ((NoticeViewHolder) holder).setData();
        } else if (position == 3) {
            ((TaskViewHolder) holder).setData();
        } else {
            ((ForumViewHolder) holder).setData();
        }
    }

    /**
     * 得到总行数
     */
    @Override
    public int getItemCount() {
        // The row count is fixed, so rows with missing data hide parts of themselves rather than
        // being removed.
        return 5;
    }

    /**
     * 如果有多个不同的布局,根据不同的条件,获取不同的布局
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_SLIDER;
        }
        if (position == 1) {
            return TYPE_BANNER;
        }
        if (position == 2) {
            return TYPE_NOTICE;
        }
        if (position == 3) {
            return TYPE_TASK;
        }
        return TYPE_FORUM;
    }

    private class SliderViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout sliderDots;
        private LinearLayout searchTask;

        private ViewPager sliderPager;
        /**
         * The size is read when the holder is built, and falls back to 3 if no data exists yet.
         * A bind whose data has a different size resets the page count and rebuilds the dots.
         */
        private int sliderSize = commonData != null ? commonData.getSlider().size() : 3;
        /**
         * Pages in the pager are 50 copies of the slide set, so the user can swipe either way for
         * a long time; with 3 slides that is 150 pages.
         */
        private int getCount = sliderSize * 50;
        /**
         * Starts in the middle copy on a page that maps to slide 0: with 3 slides, page 75, and 75
         * % 3 = 0.
         */
        private int currentPosition = sliderSize * 25;
        /**
         * Sent as the ticker's message code: 0 lets handleMessage advance, while 1, set during a
         * drag, turns the tick into a no-op. Volatile because the main thread writes it and the
         * executor thread reads it.
         */
        private volatile int autoStop = 0;

        // 消息为 1（用户正在拖动）时不自动翻页
        @SuppressLint("HandlerLeak")
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The Handler is built along with the holder's fields in onCreateViewHolder, so
                // messages sent from the executor are handled on that thread's looper and may
                // touch the pager.
                if (msg.what == 0) {
                    // Advancing one page fires onPageSelected, which wraps the position when it
                    // reaches either end.
                    currentPosition++;
                    sliderPager.setCurrentItem(currentPosition);
                }
            }
        };

        private SliderViewHolder(View view) {
            super(view);
            sliderDots = (LinearLayout) view.findViewById(R.id.sliderDots);
            searchTask = (LinearLayout) view.findViewById(R.id.searchTask);
            sliderPager = (ViewPager) view.findViewById(R.id.sliderPager);

            // 设置自动轮播图片，并每5秒更新一次
            if (sliderAuto != null) {
                sliderAuto.shutdown();
            }
            sliderAuto = Executors.newSingleThreadScheduledExecutor();
            sliderAuto.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // Queued messages are dropped before each send, so ticks cannot pile up while
                    // the main thread is busy, and each tick moves the slider at most one page.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessage(autoStop);
                }
            }, 8L, 5L, TimeUnit.SECONDS);

            // Dots are built here from sliderSize, and rebuilt on bind only when the size changes.
            initPoints();
        }

        public void setData() {
            List<CommonData.SliderEntity> list = new ArrayList<>();
            // With no data the list stays empty while sliderSize keeps its old value, so the dots
            // and the page count are left as they were.
            list = (commonData != null) ? commonData.getSlider() : list;
            if (commonData != null && list.size() != sliderSize) {
                sliderSize = list.size();
                getCount = sliderSize * 50;
                currentPosition = sliderSize * 25;
                // initPoints only appends, so the old dots must be removed first; otherwise the
                // indicator would show both sets.
                sliderDots.removeAllViews();
                initPoints();
            }

            // 图片轮播
            HomeAdapterSlider homeAdapterSlider = new HomeAdapterSlider(mContext, list, getCount);
            // A new slide adapter is set on every bind, and the pager goes back to
            // currentPosition, which after a size change is again the middle copy.
            sliderPager.setAdapter(homeAdapterSlider);
            sliderPager.setCurrentItem(currentPosition);
            // Without this, each rebind would stack one more listener, and every one of them would
            // repaint the dots.
            sliderPager.clearOnPageChangeListeners();
            sliderPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Reaching an end page stores the matching page of the opposite copy. With 3
                    // slides, page 149 becomes 2 and page 0 becomes 147. The slide is unchanged,
                    // since 149 % 3 = 2 and 0 % 3 = 147 % 3 = 0.
                    if (position == getCount - 1) {
                        currentPosition = sliderSize - 1;
                    } else if (position == 0) {
                        currentPosition = getCount - sliderSize;
                    } else {
                        currentPosition = position;
                    }
                    // 当前下标对应的指示点显示为选中状态，其余显示为普通状态
                    int location = currentPosition % sliderSize;
                    for (int i = 0; i < sliderDots.getChildCount(); i++) {
                        ImageView ivPot = (ImageView) sliderDots.getChildAt(i);
                        if (i == location) {
                            ivPot.setImageResource(R.drawable.slider_dot_select);
                        } else {
                            ivPot.setImageResource(R.drawable.slider_dot_normal);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    switch (state) {
                        case ViewPager.SCROLL_STATE_IDLE:
                            autoStop = 0;
                            // Once scrolling settles on a swapped position, the pager jumps there
                            // without animation. The same slide stays on screen, but there is now
                            // room to keep swiping.
                            if (currentPosition == sliderSize - 1 || currentPosition == getCount - sliderSize) {
                                sliderPager.setCurrentItem(currentPosition, false);
                            }
                            break;
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            // While dragging, every tick is a no-op until the scroll returns to
                            // idle.
                            autoStop = 1;
                            break;
                        case ViewPager.SCROLL_STATE_SETTLING:
                            break;
                    }
                }
            });

            // 点击搜索任务
            searchTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, TaskSearchActivity.class);
                    mContext.startActivity(intent);
                }
            });
        }

        // 为图片轮播添加指示小点
        private void initPoints() {
            // One dot per slide, with the first marked selected to match the starting page. Each
            // dot is 10 dp square, with 1 dp margins on the sides and top and 3 dp below.
            for (int i = 0; i < sliderSize; i++) {
                ImageView imageView = new ImageView(mContext);
                if (i == 0) {
                    imageView.setImageResource(R.drawable.slider_dot_select);
                } else {
                    imageView.setImageResource(R.drawable.slider_dot_normal);
                }
                int dp10 = Function.dpToPx(mContext, 10);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp10, dp10);
                int dp1 = Function.dpToPx(mContext, 1);
                int dp3 = Function.dpToPx(mContext, 3);
                params.setMargins(dp1, dp1, dp1, dp3);
                sliderDots.addView(imageView, params);
            }
        }
    }

    private class BannerViewHolder extends RecyclerView.ViewHolder {

        private MyGridView bannerGrid;

        private BannerViewHolder(View view) {
            super(view);
            bannerGrid = (MyGridView) view.findViewById(R.id.bannerGrid);
        }

        public void setData() {
            // With no data at all the grid is hidden. A non-null object with a null banner list
            // shows an empty grid, since HomeAdapterBanner treats null as an empty list.
            if (commonData != null) {
                HomeAdapterBanner homeAdapterBanner = new HomeAdapterBanner(mContext, commonData.getBanner());
                bannerGrid.setAdapter(homeAdapterBanner);
                bannerGrid.setVisibility(View.VISIBLE);
            } else {
                bannerGrid.setVisibility(View.GONE);
            }
        }
    }

    private class NoticeViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout item;
        private AutoTextView mAutoTextView;
        private ArrayList<String> mStringArray = new ArrayList<>();
        private int mLoopCount = 0;

        private NoticeViewHolder(View view) {
            super(view);
            item = (LinearLayout) view.findViewById(R.id.item);
            mAutoTextView = (AutoTextView) view.findViewById(R.id.id_main_switcher);
            // The loop pauses while the row is off the window and resumes when it returns.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Resumes only a loop that has already been started, has text to show and is
                    // not already queued, so reattaching never runs two loops at once.
                    if (!noticeAuto && !mStringArray.isEmpty() && !mHandler.hasMessages(0)) {
                        mHandler.sendEmptyMessage(0);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    mHandler.removeMessages(0);
                }
            });
        }

        public void setData() {
            // A non-null store entry hides the whole notice row and leaves the loop as it is.
            if (commonData != null && commonData.getStore() != null) {
                item.setVisibility(View.GONE);
            } else {
                mStringArray.clear();
                // Subjects are copied in order, so the loop's index into this list is also an
                // index into getNotice(), which the click handler relies on.
                if (commonData != null && commonData.getNotice() != null && !commonData.getNotice().isEmpty()) {
                    for (int i = 0; i < commonData.getNotice().size(); i++) {
                        mStringArray.add(commonData.getNotice().get(i).getSubject());
                    }
                } else {
                    // With no notices, three fixed lines are shown instead; none of them maps to a
                    // notice entry.
                    mStringArray.add("欢迎使用" + mContext.getString(R.string.app_name) + "APP");
                    mStringArray.add("貌似没有网，请检查网络链接状态！");
                    mStringArray.add("或者，服务器正在升级中！");
                }
                // Only the first bind for this adapter starts the loop. The message then
                // reschedules itself, so later binds only change the strings it reads.
                if (noticeAuto) {
                    noticeAuto = false;
                    mHandler.sendEmptyMessage(0);
                }
            }
        }

        @SuppressLint("HandlerLeak")
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    // The counter keeps growing, and the modulo maps it onto the current list:
                    // with 3 strings, counts 0, 1, 2 and 3 show items 0, 1, 2 and 0. A refill with
                    // a different size still gives an index in range.
                    final int index = mLoopCount % mStringArray.size();
                    mAutoTextView.next();
                    mAutoTextView.setText(mStringArray.get(index));
                    if (commonData != null) {
                        // The listener is replaced on every tick and captures that tick's index,
                        // so a tap acts on the text currently shown.
                        mAutoTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 显示的是默认提示文字时没有对应的公告
                                if (commonData.getNotice() == null || index >= commonData.getNotice().size()) {
                                    return;
                                }
                                // Type "1" passes the notice message to Jump.browser; any other
                                // type shows it in the confirm dialog.
                                if (commonData.getNotice().get(index).getType().equals("1") && !commonData.getNotice().isEmpty()) {
                                    Jump.browser(mContext, "公 告", commonData.getNotice().get(index).getMessage(), null);
                                } else {
                                    showConfirmDialog(commonData.getNotice().get(index).getMessage());
                                }
                            }
                        });
                    }
                    mLoopCount++;
                    // Reschedules itself every 3.5 s while the row is attached to a window.
                    sendEmptyMessageDelayed(0, 3500);
                }
            }
        };

        private View confirmView;
        private AlertDialog confirmDialog;

        private void showConfirmDialog(String message) {
            // The dialog is built once per holder and reused, and only the content text changes
            // between calls. It cannot be cancelled, so the single visible button is the only way
            // to close it.
            if (confirmDialog == null) {
                confirmView = View.inflate(mContext, R.layout.common_dialog_confirm, null);
                TextView dialogTitle = (TextView) confirmView.findViewById(R.id.dialogTitle);
                TextView negativeButton = (TextView) confirmView.findViewById(R.id.negativeButton);
                TextView positiveButton = (TextView) confirmView.findViewById(R.id.positiveButton);

                dialogTitle.setText("最新公告");
                negativeButton.setVisibility(View.GONE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });

                LinearLayout payTips = (LinearLayout) confirmView.findViewById(R.id.payTips);
                payTips.setVisibility(View.GONE);

                confirmDialog = new AlertDialog.Builder(mContext).setView(confirmView).setCancelable(false).create();
            }

            TextView dialogContent = (TextView) confirmView.findViewById(R.id.dialogContent);
            dialogContent.setText(message);

            confirmDialog.show();
        }
    }

    private class TaskViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout titleBox;
        private MyGridView gridTask;
        private TextView moreTask;
        private ImageView more;

        private TaskViewHolder(View view) {
            super(view);
            titleBox = (LinearLayout) view.findViewById(R.id.titleBox);
            gridTask = (MyGridView) view.findViewById(R.id.gridTask);
            moreTask = (TextView) view.findViewById(R.id.moreTask);
            more = (ImageView) view.findViewById(R.id.more);
        }

        public void setData() {
            // The title and the text link appear only when there is task data. The click listeners
            // are set either way, and both open the same task list screen.
            if (commonData != null && commonData.getTask() != null) {
                HomeAdapterTask homeAdapterTask = new HomeAdapterTask(mContext, commonData.getTask());
                gridTask.setAdapter(homeAdapterTask);
                titleBox.setVisibility(View.VISIBLE);
                moreTask.setVisibility(View.VISIBLE);
            } else {
                titleBox.setVisibility(View.GONE);
                moreTask.setVisibility(View.GONE);
            }

            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, TaskListActivity.class));
                }
            });
            moreTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, TaskListActivity.class));
                }
            });
        }
    }

    private class ForumViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout titleBox;
        private MyGridView gridForum;
        private ImageView moreForum;

        private ForumViewHolder(View view) {
            super(view);
            titleBox = (LinearLayout) view.findViewById(R.id.titleBox);
            gridForum = (MyGridView) view.findViewById(R.id.gridForum);
            moreForum = (ImageView) view.findViewById(R.id.moreForum);
        }

        public void setData() {
            // Without forum data only the title is hidden, and the grid adapter is not touched.
            if (commonData == null || commonData.getForum() == null) {
                titleBox.setVisibility(View.GONE);
            } else {
                HomeAdapterForum homeAdapterForum = new HomeAdapterForum(mContext, commonData.getForum());
                gridForum.setAdapter(homeAdapterForum);
            }
            moreForum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

}
