/*
 * Builds the home screen as a RecyclerView of four fixed rows: a looping image slider with dot
 * indicators and a search entry, a grid of feature buttons, a rotating notice line, and a task
 * grid. Each row is drawn by its own inner holder, whose setData reads the shared homeData field
 * at bind time, so updateRecycler only has to swap that field and rebind. The slider holder keeps
 * a single-thread scheduled executor in the adapter's sliderAuto field. After 8 seconds it ticks
 * every 5 seconds into a main-thread Handler that moves the pager. The notice holder's Handler
 * re-posts itself every 3.5 seconds, and noticeTicker keeps later binds from starting another
 * loop.
 */
package com.telsalia.task.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.activity.tasklist.TaskListActivity;
import com.telsalia.task.activity.TaskSearchActivity;
import com.telsalia.task.activity.WebBrowserActivity;
import com.telsalia.task.base.Function;
import com.telsalia.task.data.HomeData;
import com.telsalia.task.view.AutoTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HomeAdapter extends RecyclerView.Adapter {
    /**
     * Each type constant is also the row position it renders: getItemViewType maps positions 0 to
     * 2 to the same number and every later position to TYPE_TASK.
     */
    private static final int TYPE_SLIDER = 0;
    private static final int TYPE_BANNER = 1;
    private static final int TYPE_NOTICE = 2;
    private static final int TYPE_TASK = 3;
    private Context mContext;
    private HomeData homeData;
    /**
     * Holds the executor of the most recently created slider holder, so that creating another
     * holder can shut the old one down first.
     */
    public ScheduledExecutorService sliderAuto;
    /**
     * Shared by all notice holders: the handler of the holder whose bind started the ticker loop,
     * null before the first notice bind. Later binds only refresh the list that the running loop
     * reads.
     */
    public Handler noticeTicker;

    public HomeAdapter(Context context, HomeData data) {
        mContext = context;
        homeData = data;
    }

    /**
     * Null data is ignored and the rows keep their previous content; otherwise every row is
     * rebound from the new data.
     */
    public void updateRecycler(HomeData data) {
        if (data != null) {
            this.homeData = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null only for a view type outside 0 to 3, and getItemViewType never returns one.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_SLIDER) {
            View v = View.inflate(mContext, R.layout.recycler_index_slider, null);
            holder = new SliderViewHolder(v);
        } else if (viewType == TYPE_BANNER) {
            View v = View.inflate(mContext, R.layout.recycler_index_banner, null);
            holder = new BannerViewHolder(v);
        } else if (viewType == TYPE_NOTICE) {
            View v = View.inflate(mContext, R.layout.recycler_index_notice, null);
            holder = new NoticeViewHolder(v);
        } else if (viewType == TYPE_TASK) {
            View v = View.inflate(mContext, R.layout.recycler_index_task, null);
            holder = new TaskViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Branches on position instead of holder type; this is correct because position and view
        // type are equal, so each cast meets the holder class that onCreateViewHolder made for
        // that type, with position 3 falling to the task holder.
        if (position == TYPE_SLIDER) {
            ((SliderViewHolder) holder).setData();
        } else if (position == TYPE_BANNER) {
            ((BannerViewHolder) holder).setData();
        } else if (position == TYPE_NOTICE) {
            ((NoticeViewHolder) holder).setData();
        } else {
            ((TaskViewHolder) holder).setData();
        }
    }

    @Override
    public int getItemCount() {
        // The row count is fixed whatever the data holds, because each holder copes with null
        // homeData on its own.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == TYPE_SLIDER) {
            return TYPE_SLIDER;
        } else if (position == TYPE_BANNER) {
            return TYPE_BANNER;
        } else if (position == TYPE_NOTICE) {
            return TYPE_NOTICE;
        } else {
            return TYPE_TASK;
        }
    }

    /**
     * @function 轮播图ViewHolder
     */
    class SliderViewHolder extends RecyclerView.ViewHolder {
        private ViewPager sliderPager;
        private LinearLayout sliderDots, searchTask;
        /**
         * sliderSize is the number of real slides, getCount is the virtual page count handed to
         * the pager, and currentPosition is a virtual page index.
         */
        private int sliderSize = 3, getCount, currentPosition;
        /**
         * Sent as the message code on each tick: 0 lets the handler move the pager, 1 (set while
         * the user drags) only advances the counter.
         */
        private int autoStop = 0;

        public SliderViewHolder(View itemView) {
            super(itemView);
            sliderDots = (LinearLayout) itemView.findViewById(R.id.sliderDots);
            searchTask = (LinearLayout) itemView.findViewById(R.id.searchTask);
            sliderPager = (ViewPager) itemView.findViewById(R.id.sliderPager);
            // Size, page count and dots are set when the holder is created and are recomputed in
            // setData when a later updateRecycler brings a different slider count.
            sliderSize = homeData != null ? homeData.getSlider().size() : 3;
            // Fifty copies of the slides in a row, started in the middle so there is room to swipe
            // both ways; for example, 4 slides give 200 pages starting at page 100, which shows
            // slide 100 % 4 = 0.
            getCount = sliderSize * 50;
            currentPosition = sliderSize * 25;
            // Stops the ticks of an earlier slider holder so that no two executors drive the pager
            // at once.
            if (sliderAuto != null) sliderAuto.shutdown();
            sliderAuto = Executors.newSingleThreadScheduledExecutor();
            // Runs on the executor thread, so it only posts to the main-thread handler, which
            // bumps the counter. Clearing pending messages first stops ticks from piling up.
            sliderAuto.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessage(autoStop);
                }
            }, 8, 5, TimeUnit.SECONDS);
            initPoints();
        }

        @SuppressLint("HandlerLeak")
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The counter moves even during a drag; when the page changes, onPageSelected
                // overwrites it with the page actually selected.
                currentPosition += 1;
                if (msg.what == 0) {
                    sliderPager.setCurrentItem(currentPosition);
                }
            }
        };

        public void setData() {
            // With no data the list stays empty; HomeSliderAdapter then takes the count as 3 for
            // its modulo and draws pages without images.
            List<HomeData.SliderEntity> sliderEntities = new ArrayList<HomeData.SliderEntity>();
            if (homeData != null) {
                sliderEntities = homeData.getSlider();
            }
            // Null data counts as 3 slides, the same default that the constructor and
            // HomeSliderAdapter use.
            int newSize = homeData != null ? homeData.getSlider().size() : 3;
            if (newSize != sliderSize) {
                sliderSize = newSize;
                getCount = sliderSize * 50;
                currentPosition = sliderSize * 25;
                sliderDots.removeAllViews();
                initPoints();
            }
            // The page count passed here is the one for the current slider count.
            sliderPager.setAdapter(new HomeSliderAdapter(mContext, sliderEntities, getCount));
            // A new adapter resets the pager, so it is moved back to the saved virtual page.
            sliderPager.setCurrentItem(currentPosition);
            // Clears the listener from any earlier bind so that listeners don't pile up across
            // rebinds.
            sliderPager.clearOnPageChangeListeners();
            sliderPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Selecting either end page records the page at the other end that shows the
                    // same slide; with 3 slides, page 149 maps to 2 and page 0 maps to 147, both
                    // equal modulo 3.
                    if (position == getCount - 1) {
                        currentPosition = sliderSize - 1;
                    } else if (position == 0) {
                        currentPosition = getCount - sliderSize;
                    } else {
                        currentPosition = position;
                    }
                    // Slide index whose dot is highlighted; for example, page 76 with 3 slides
                    // lights dot 1.
                    int realCount = currentPosition % sliderSize;
                    for (int i = 0; i < sliderDots.getChildCount(); i++) {
                        ImageView imageView = (ImageView) sliderDots.getChildAt(i);
                        if (i == realCount) {
                            imageView.setImageResource(R.drawable.slider_dot_select);
                        } else {
                            imageView.setImageResource(R.drawable.slider_dot_normal);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                    switch (i) {
                        case ViewPager.SCROLL_STATE_IDLE:
                            autoStop = 0;
                            // The jump to the remapped page waits for the scroll to settle and
                            // runs without animation, so the visible slide stays the same while
                            // the pager moves away from the end.
                            if (currentPosition == sliderSize - 1 || currentPosition == getCount - sliderSize) {
                                sliderPager.setCurrentItem(currentPosition, false);
                            }
                            break;
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            // Pauses the auto-advance for as long as the user is dragging.
                            autoStop = 1;
                            break;
                        case ViewPager.SCROLL_STATE_SETTLING:
                            break;
                    }
                }
            });
            searchTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TaskSearchActivity.class);
                    mContext.startActivity(intent);
                }
            });
        }

        /**
         * 初始化指示器
         */
        private void initPoints() {
            // Called from the constructor, and from setData after the old dots are removed when
            // the slider count changes. One 10dp dot per slide, with the first selected to match
            // the start position.
            for (int i = 0; i < sliderSize; i++) {
                ImageView imageview = new ImageView(mContext);
                if (i == 0) {
                    imageview.setImageResource(R.drawable.slider_dot_select);
                } else {
                    imageview.setImageResource(R.drawable.slider_dot_normal);
                }
                int px = Function.dpToPx(mContext, 10);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(px, px);
                int px2 = Function.dpToPx(mContext, 1);
                // The 1dp margin on three sides and 3dp at the bottom are converted to pixels for
                // the device density, like the dot size.
                layoutParams.setMargins(px2, px2, px2, Function.dpToPx(mContext, 3));
                sliderDots.addView(imageview, layoutParams);
            }
        }
    }

    /**
     * @function 功能按钮ViewHolder
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        private GridView bannerGrid;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerGrid = (GridView) itemView.findViewById(R.id.bannerGrid);
        }

        public void setData() {
            // Without data the grid is hidden; data that comes later shows it again.
            if (homeData != null) {
                bannerGrid.setVisibility(View.VISIBLE);
                // A new grid adapter is built on each bind from the current banner list.
                bannerGrid.setAdapter(new HomeBannerAdapter(mContext, homeData.getBanner()));
            } else {
                bannerGrid.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @function 公告滚动ViewHolder
     */
    class NoticeViewHolder extends RecyclerView.ViewHolder {
        private AutoTextView mAutoTextView;
        /**
         * Lines the ticker cycles through; each tick reads it afresh, so lines from a rebind
         * appear from the next tick on.
         */
        private ArrayList<String> mStringArray = new ArrayList<>();
        private int mLoopCount = 0;
        private AlertDialog confirmDialog;
        private View confirmView;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            mAutoTextView = (AutoTextView) itemView.findViewById(R.id.id_main_switcher);
        }

        public void setData() {
            // Cleared first so that lines from an earlier bind don't stay in the list.
            mStringArray.clear();
            if (homeData != null && !homeData.getNotice().isEmpty()) {
                for (int i = 0; i < homeData.getNotice().size(); i++) {
                    mStringArray.add(homeData.getNotice().get(i).getSubject());
                }
            } else {
                // Without data or notices, three fixed lines fill the list, so it is never empty
                // when the tick divides by its size.
                mStringArray.add("欢迎使用" + mContext.getString(R.string.app_name) + "APP");
                mStringArray.add("貌似没有网，请检查网络链接状态！");
                mStringArray.add("或者，服务器正在升级中！");
            }
            if (noticeTicker == null) {
                noticeTicker = mHandler;
                mHandler.sendEmptyMessage(0);
            }
        }

        @SuppressLint("HandlerLeak")
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    // Captured as final so the click listener opens the notice that was shown at
                    // this tick, even after the text moves on.
                    final int i = mLoopCount % mStringArray.size();
                    mAutoTextView.next();
                    mAutoTextView.setText(mStringArray.get(i));
                    if (homeData != null) {
                        mAutoTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // the shown text may be a fallback line with no matching notice
                                if (i >= homeData.getNotice().size()) {
                                    return;
                                }
                                // Type "1" opens the notice in the in-app browser at the message
                                // appended to the portal base address; every other type shows the
                                // message text in a dialog.
                                if (homeData.getNotice().get(i).getType().equals("1") && !homeData.getNotice().isEmpty()) {
                                    Intent intent = new Intent(mContext, WebBrowserActivity.class);
                                    intent.putExtra("browserType", "default");
                                    intent.putExtra("browserTitle", "公 告");
                                    intent.putExtra("browserAddress", "https://portal.example/" + homeData.getNotice().get(i).getMessage());
                                    mContext.startActivity(intent);
                                } else {
                                    showConfirmDialog(homeData.getNotice().get(i).getMessage());
                                }
                            }
                        });
                    }
                    mLoopCount++;
                    // Re-posts itself, so the ticker advances every 3.5 seconds until the
                    // activity finishes or HomeFragment removes it at onDestroy.
                    if (!(mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
                        sendEmptyMessageDelayed(0, 3500);
                    }
                }
            }
        };

        /**
         * 公告弹窗
         */
        private void showConfirmDialog(String content) {
            // The dialog is built once per holder and reused; each call only replaces the content
            // text.
            if (confirmDialog == null) {
                confirmView = View.inflate(mContext, R.layout.common_dialog_confirm, null);
                TextView title = (TextView) confirmView.findViewById(R.id.dialogTitle);
                TextView cancelText = (TextView) confirmView.findViewById(R.id.negativeButton);
                TextView saveText = (TextView) confirmView.findViewById(R.id.positiveButton);
                title.setText("最新公告");
                // Only the positive button is shown, and the dialog can't be cancelled, so that
                // button is the only way to dismiss it.
                cancelText.setVisibility(View.GONE);
                saveText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
                LinearLayout payTips = (LinearLayout) confirmView.findViewById(R.id.payTips);
                payTips.setVisibility(View.GONE);
                confirmDialog = new AlertDialog.Builder(mContext).setView(confirmView).setCancelable(false).create();
            }
            TextView contentView = (TextView) confirmView.findViewById(R.id.dialogContent);
            contentView.setText(content);
            confirmDialog.show();
        }
    }

    /**
     * @function 任务列表ViewHolder
     */
    class TaskViewHolder extends RecyclerView.ViewHolder {
        private GridView taskGrid;
        private TextView moreTask;

        public TaskViewHolder(View itemView) {
            super(itemView);
            taskGrid = (GridView) itemView.findViewById(R.id.taskGrid);
            moreTask = (TextView) itemView.findViewById(R.id.moreTask);
        }

        public void setData() {
            // The grid is hidden without data, but the "more" link below is wired in both cases.
            if (homeData != null) {
                taskGrid.setAdapter(new HomeTaskAdapter(mContext, homeData.getTask()));
                taskGrid.setVisibility(View.VISIBLE);
            } else {
                taskGrid.setVisibility(View.GONE);
            }
            moreTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, TaskListActivity.class));
                }
            });
        }
    }
}
