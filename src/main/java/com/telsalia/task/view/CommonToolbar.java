/*
 * Builds a toolbar from a layout with a back arrow, a title and a menu slot that holds either a
 * text button or an icon. Callers set the colours, the title and one of three menu forms. Icon
 * menus with items open a popup of up to five rows, which is built on the first click and kept
 * until a later setMenu call clears it. Clicks on the back arrow, the plain menu views and the
 * popup rows land in onClick. It finishes the host activity or reports a position to the
 * registered MenuItemClickListener, and menuSize links the chosen menu list to the position the
 * bottom row reports.
 */
package com.telsalia.task.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.base.Function;

import java.util.List;

/**
 * 自定义的Toolbar组件
 * 实现 View.OnClickListener 接收点击事件
 */
public class CommonToolbar extends LinearLayout implements View.OnClickListener {
    /**
     * Must be an Activity, because onClick casts it to finish the screen when the back arrow is
     * tapped.
     */
    private Context mContext;
    private LinearLayout toolbarBox;
    private ImageView goBack, iconMenu;
    private TextView titleName, textMenu;

    /**
     * Created by the first showMenuWindow call and reused; each setMenu with items dismisses and
     * drops it, so the next click rebuilds it with the new items.
     */
    private PopupWindow menuWindow;
    private int menuSize;   // 菜单项数量，用于计算最后一项的位置
    private MenuItemClickListener menuItemClickListener;

    public CommonToolbar(Context context) {
        this(context, null);
    }

    public CommonToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        // The inflated layout is added as this LinearLayout's single child, so the fields below
        // all point into that child.
        View view = View.inflate(mContext, R.layout.common_toolbar_view, null);
        toolbarBox = view.findViewById(R.id.toolbarBox);
        titleName = view.findViewById(R.id.titleName);
        textMenu = view.findViewById(R.id.textMenu);
        iconMenu = view.findViewById(R.id.iconMenu);
        goBack = view.findViewById(R.id.goBack);
        goBack.setOnClickListener(this);
        addView(view);
    }

    public void setFitsWindows(boolean fitsWindows) {
        // Forwards to the inner box that carries the background, not to this outer layout.
        toolbarBox.setFitsSystemWindows(fitsWindows);
    }

    /**
     * 设置 Toolbar 的颜色样式
     *
     * @param navigationStyle 导航键和文字的颜色样式，white表示白色
     * @param style           Toolbar背景颜色，例如“#ffffff”，为空时使用默认背景
     */
    public void setStyle(String navigationStyle, String style) {
        if (navigationStyle != null && !navigationStyle.isEmpty()) {
            // Only "white" changes colours; any other value, including null or empty, leaves the
            // arrow, icon and text colours as the layout set them.
            if (navigationStyle.equals("white")) {
                goBack.setImageResource(R.drawable.arrow_left_white);
                iconMenu.setImageResource(R.drawable.icon_more);
                titleName.setTextColor(Color.parseColor("#ffffff"));
                textMenu.setTextColor(Color.parseColor("#ffffff"));
            }
        }

        if (style != null && !style.isEmpty()) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
            // as a malformed hex value.
            toolbarBox.setBackgroundColor(Color.parseColor(style));
        } else {
            toolbarBox.setBackgroundResource(R.drawable.background_toolbar);
        }
    }

    public void setTitle(String title) {
        titleName.setText(title);
    }

    /**
     * @param title   标题名称
     * @param gravity 标题位置
     */
    public void setTitle(String title, int gravity) {
        titleName.setText(title);
        titleName.setGravity(gravity);
        // A left-aligned title drops all its padding; other gravities keep the layout's padding.
        if (gravity == Gravity.LEFT) {
            titleName.setPadding(0, 0, 0, 0);
        }
    }

    public void setMenu(String menu) {
        iconMenu.setVisibility(GONE);
        textMenu.setVisibility(VISIBLE);
        textMenu.setText(menu);
        // A tap on the text menu goes to onClick, which reports position 0.
        textMenu.setOnClickListener(this);
    }

    /**
     * @param menus   弹窗显示的item
     * @param iconRes menuItem图标，传入0时保持当前图标
     */
    public void setMenu(final List<String> menus, int iconRes) {
        textMenu.setVisibility(GONE);
        iconMenu.setVisibility(VISIBLE);
        // With no items, tapping the icon goes to onClick and reports position 0, just like the
        // text menu.
        if (menus == null || menus.size() <= 0) {
            iconMenu.setOnClickListener(this);
        } else {
            // Stored for onClick, which maps the bottom row to menuSize - 1.
            menuSize = menus.size();
            if (menuWindow != null) {
                menuWindow.dismiss();
            }
            // Cleared so the next click rebuilds the popup from this list; the old popup is
            // dismissed first in case it is still showing.
            menuWindow = null;
            // The 14 dp offset is negated when passed on, so the popup opens that far above the
            // icon's bottom edge.
            final int yOff = Function.dpToPx(mContext, 14);
            iconMenu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenuWindow(v, menus, 0, -yOff);
                }
            });
        }
        if (iconRes != 0) {
            iconMenu.setImageResource(iconRes);
        }
    }

    /**
     * Same popup setup, but with caller offsets given in dp; xOff 10 and yOff 5 become pixels, and
     * the popup is shown 5 dp higher. With a null or empty list nothing changes, not even which
     * menu view is visible.
     */
    public void setMenu(final List<String> menus, int xOff, int yOff) {
        if (menus != null && menus.size() > 0) {
            menuSize = menus.size();
            if (menuWindow != null) {
                menuWindow.dismiss();
            }
            menuWindow = null;
            final int xOff1 = Function.dpToPx(mContext, xOff);
            final int yOff1 = Function.dpToPx(mContext, yOff);
            textMenu.setVisibility(GONE);
            iconMenu.setVisibility(VISIBLE);
            iconMenu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenuWindow(v, menus, xOff1, -yOff1);
                }
            });
        }
    }

    /**
     * 创建并显示弹窗
     */
    private void showMenuWindow(View view, List<String> menus, int xOff, int yOff) {
        // The rows are filled once, from the list passed on this first click; later clicks reuse
        // them until setMenu clears menuWindow.
        if (menuWindow == null) {
            View popupView = View.inflate(mContext, R.layout.popup_menu_item, null);
            /*
             * 这里将 popup_menu_item 下的每个 item 布局 RelativeLayout赋值给 itemBox，
             * 将其 TextView赋值给 itemTitle
             */
            RelativeLayout itemBox1 = popupView.findViewById(R.id.itemBox1);
            RelativeLayout itemBox2 = popupView.findViewById(R.id.itemBox2);
            RelativeLayout itemBox3 = popupView.findViewById(R.id.itemBox3);
            RelativeLayout itemBox4 = popupView.findViewById(R.id.itemBox4);
            RelativeLayout itemBox5 = popupView.findViewById(R.id.itemBox5);
            TextView itemTitle1 = popupView.findViewById(R.id.itemTitle1);
            TextView itemTitle2 = popupView.findViewById(R.id.itemTitle2);
            TextView itemTitle3 = popupView.findViewById(R.id.itemTitle3);
            TextView itemTitle4 = popupView.findViewById(R.id.itemTitle4);
            TextView itemTitle5 = popupView.findViewById(R.id.itemTitle5);
            // The rows use this toolbar as their listener, so a row tap goes through onClick,
            // which maps the row's id to a position.
            itemBox1.setOnClickListener(this);
            itemBox2.setOnClickListener(this);
            itemBox3.setOnClickListener(this);
            itemBox4.setOnClickListener(this);
            itemBox5.setOnClickListener(this);
            /*
             * 弹窗最多显示 5 个item，最后一项固定放在 itemTitle5，
             * 其余按顺序显示在前面的 itemBox 中
             */
            switch (menus.size()) {
                case 5:
                    itemBox1.setVisibility(VISIBLE);
                    itemBox2.setVisibility(VISIBLE);
                    itemBox3.setVisibility(VISIBLE);
                    itemBox4.setVisibility(VISIBLE);
                    itemTitle1.setText(menus.get(0));
                    itemTitle2.setText(menus.get(1));
                    itemTitle3.setText(menus.get(2));
                    itemTitle4.setText(menus.get(3));
                    itemTitle5.setText(menus.get(4));
                    break;
                // With four items a, b, c and d, rows 1 to 3 get a, b and c, and d goes to row 5;
                // row 4 is not made visible here.
                case 4:
                    itemBox1.setVisibility(VISIBLE);
                    itemBox2.setVisibility(VISIBLE);
                    itemBox3.setVisibility(VISIBLE);
                    itemTitle1.setText(menus.get(0));
                    itemTitle2.setText(menus.get(1));
                    itemTitle3.setText(menus.get(2));
                    itemTitle5.setText(menus.get(3));
                    break;
                case 3:
                    itemBox1.setVisibility(VISIBLE);
                    itemBox2.setVisibility(VISIBLE);
                    itemTitle1.setText(menus.get(0));
                    itemTitle2.setText(menus.get(1));
                    itemTitle5.setText(menus.get(2));
                    break;
                case 2:
                    itemBox1.setVisibility(VISIBLE);
                    itemTitle1.setText(menus.get(0));
                    itemTitle5.setText(menus.get(1));
                    break;
                case 1:
                    itemTitle5.setText(menus.get(0));
                    break;
            }
            // 宽和高为 WRAP_CONTENT，且弹窗可获取焦点
            menuWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        // 弹窗已显示时再次点击则关闭
        if (menuWindow.isShowing()) {
            // A second tap on the menu while the popup is open closes it instead of showing it
            // again.
            menuWindow.dismiss();
        } else {
            // Anchored below the tapped menu view and shifted by the pixel offsets chosen in
            // setMenu.
            menuWindow.showAsDropDown(view, xOff, yOff);
        }
    }

    /**
     * 设置菜单项点击监听
     */
    public void setMenuItemClickListener(MenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Rows 1 to 4 report fixed positions 0 to 3. For a three-item list the visible rows 1, 2
        // and 5 report 0, 1 and 2.
        int r = v.getId();
        /*
         * 当最下方的 itemBox5 被点击时，会返回 menuSize - 1 的数值
         */
        switch (r) {
            case R.id.goBack:
                ((Activity) mContext).finish();
                break;
            case R.id.itemBox1:
                // Each row closes the popup first, then reports its position only if a listener is
                // set.
                menuWindow.dismiss();
                if (menuItemClickListener != null) {
                    menuItemClickListener.menuItemClick(0);
                }
                break;
            case R.id.itemBox2:
                menuWindow.dismiss();
                if (menuItemClickListener != null) {
                    menuItemClickListener.menuItemClick(1);
                }
                break;
            case R.id.itemBox3:
                menuWindow.dismiss();
                if (menuItemClickListener != null) {
                    menuItemClickListener.menuItemClick(2);
                }
                break;
            case R.id.itemBox4:
                menuWindow.dismiss();
                if (menuItemClickListener != null) {
                    menuItemClickListener.menuItemClick(3);
                }
                break;
            case R.id.itemBox5:
                menuWindow.dismiss();
                if (menuItemClickListener != null) {
                    menuItemClickListener.menuItemClick(menuSize - 1);
                }
                break;
            // The plain icon and text menus report 0 and involve no popup.
            case R.id.iconMenu:
            case R.id.textMenu:
                if (menuItemClickListener != null) {
                    menuItemClickListener.menuItemClick(0);
                }
                break;
        }
    }

    /*
     * 菜单项点击回调，position 标识被点击的菜单项
     */
    public interface MenuItemClickListener {
        void menuItemClick(int position);
    }
}
