/*
 * Shows one paged credit-log list for a mode and uid pair, taken from newInstance arguments.
 * getData posts the request for the current page, and setAdapter either creates the adapter on the
 * first response or replaces or appends rows, depending on page. Pull-to-refresh resets page to 1;
 * load-more increments it. When a user whose group id is "1" taps a row, realPosition records that
 * row for later dialogs. In recharge mode, an unpaid record opens a manual-recharge confirmation
 * that calls adminRecharge. In other modes, some task-related titles open a dialog that hands a
 * parsed task id to TaskCloseActivity.
 */
package com.telsalia.task.activity.bank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.data.CreditLogData;
import com.telsalia.task.R;
import com.telsalia.task.activity.TaskCloseActivity;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreditFragment extends Fragment {
    private Context mContext;
    private String mode, uid;
    /**
     * page is 1-based; it is raised before a load-more request and lowered again when that page
     * comes back empty. realPosition indexes creditData and is read later by the dialog handlers.
     */
    private int page = 1, realPosition;
    /**
     * After a load-more it is the same list instance the adapter holds, so appended rows appear in
     * both.
     */
    private List<CreditLogData> creditData;
    private AlertDialog moreDialog, confirmDialog;
    private View moreView, confirmView;
    
    private ListView creditList;
    private SwipeRefreshView swipeRefresh;
    private CreditAdapter creditAdapter;
    
    /**
     * Arguments travel in a Bundle so the fragment framework can recreate the fragment with the
     * same mode and uid.
     */
    public static CreditFragment newInstance(String mode, String uid) {
        Bundle bundle = new Bundle();
        bundle.putString("mode", mode);
        bundle.putString("uid", uid);
        CreditFragment myFragment = new CreditFragment();
        myFragment.setArguments(bundle);
        return myFragment;
    }
    
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is kept as the Context used by dialogs, toasts and requests.
        mContext = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mode = bundle.getString("mode");
            uid = bundle.getString("uid");
        }
        View view = View.inflate(mContext, R.layout.fragment_credit, null);
        creditList = view.findViewById(R.id.creditList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        return view;
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        creditList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the checks so that showConfirmDialog, adminRecharge and
                // showMoreDialog all act on this row.
                realPosition = position;
                if (mode != null) {
                    UserProfileData userProfile = Function.getUserProfile(mContext);
                    // Taps do nothing unless a profile exists and its group id is "1".
                    if (userProfile == null || !userProfile.getVariables().getGroupid().equals("1")) return;
                    if (mode.equals("recharge")) {
                        // In recharge mode only records with status "1" open the confirmation;
                        // other modes react only to the two task-related titles.
                        if (creditData.get(realPosition).getStatus().equals("1")) {
                            showConfirmDialog();
                        }
                    } else {
                        if (creditData.get(realPosition).getTitle().equals("悬赏任务")
                                || creditData.get(realPosition).getTitle().equals("悬赏提现")) {
                            showMoreDialog(creditData.get(realPosition).getTitle());
                        }
                    }
                }
                
            }
        });
        
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from page 1, so setAdapter takes its replace branch.
                page = 1;
                getData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is incremented before the request; setAdapter or stopAfterFailure may
                // roll it back.
                page += 1;
                getData();
            }
        });
        swipeRefresh.setFooterBackground("#ffffff");
        
        // The adapter is a field, so it outlives a recreated view; in that case it is reattached
        // instead of reloaded, and the end-of-list state is restored when there is no data.
        if (creditAdapter == null) {
            getData();
            
        } else {
            creditList.setAdapter(creditAdapter);
            if (creditData == null || creditData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        }
    }
    
    private void getData() {
        Log.d("tips", "CreditFragment: mode=" + mode);
        Map<String, String> params = new HashMap<>();
        if (uid != null) params.put("uid", uid);
        String url;
        // Recharge mode uses the czLog action with mode "gm"; every other mode uses the credit
        // action with its own mode value. The page number is appended to the URL in both cases.
        if (mode.equals("recharge")) {
            params.put("mode", "gm");
            url = "https://api.server.example/plugin.php?id=yz_bank:index&ac=czLog&mobile=2&page=" + page;
        } else {
            params.put("mode", mode);
            url = "https://api.server.example/plugin.php?id=yz_bank:index&ac=credit&mobile=2&page=" + page;
        }
        ApiUtils.post(url, params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            
            }
            
            @Override
            public void onSuccess(String response) {
                List<CreditLogData> data = JSON.parseArray(response, CreditLogData.class);
                setAdapter(data);
            }
            
            @Override
            public void onFailure(int errorCode) {
                ApiError.showError(mContext, errorCode);
                // A failed first load still creates an adapter with null data, so later refreshes
                // use the update path. Later failures let swipeRefresh adjust the page number it
                // returns.
                if (creditAdapter == null) {
                    setAdapter(null);
                } else {
                    page = swipeRefresh.stopAfterFailure(page);
                }
            }
        });
    }
    
    private void setAdapter(List<CreditLogData> data) {
        // The first response creates the adapter, and the end-of-list state is set if it brought
        // no rows.
        if (creditAdapter == null) {
            creditData = data;
            creditAdapter = new CreditAdapter(mContext, data);
            creditList.setAdapter(creditAdapter);
            if (data == null || data.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            if (page == 1) {
                // On refresh a null response keeps the old creditData, and updateAdapter also
                // ignores null, so the list stays as it was.
                if (data != null) creditData = data;
                creditAdapter.updateAdapter(data);
                if (data != null && data.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                // On load-more, rows are appended to creditData. An empty page undoes the
                // increment: for example, page 3 returning nothing sets page back to 2 and marks
                // the end of the list.
                if (data != null && data.size() > 0) {
                    creditData.addAll(data);
                    creditAdapter.updateAdapter(creditData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    page -= 1;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }
    
    private void showConfirmDialog() {
        // The dialog is built once; the text and the positive listener are set again on every
        // call.
        if (confirmDialog == null) {
            confirmView = View.inflate(mContext, R.layout.common_dialog_confirm, null);
            TextView negative = confirmView.findViewById(R.id.negativeButton);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog = new AlertDialog.Builder(mContext)
                    .setView(confirmView)
                    .setCancelable(false)
                    .create();
        }
        TextView content = confirmView.findViewById(R.id.dialogContent);
        content.setText("确认人工补单？");
        TextView positive = confirmView.findViewById(R.id.positiveButton);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adminRecharge();
            }
        });
        confirmDialog.show();
    }
    
    /**
     * Sends the tapped record's "other" field as the order id to the manual-recharge action.
     */
    private void adminRecharge() {
        Map<String, String> params = new HashMap<>();
        params.put("orderID", creditData.get(realPosition).getOther());
        ApiUtils.get("https://api.server.example/plugin.php?id=yz_bank:index&ac=czgm&mobile=2", params,
                new ApiUtils.onDisposeListener() {
                    @Override
                    public void onBefore(String url) {
                    
                    }
    
                    @Override
                    public void onSuccess(String response) {
                        MessageEntity msgEntity = JSON.parseObject(response, MessageEntity.class);
                        if (msgEntity != null) {
                            // Only on success is the dialog closed and the list reloaded from page
                            // 1; the server message is shown as a toast either way.
                            if (msgEntity.getMessageval().equals("success")) {
                                confirmDialog.dismiss();
                                page = 1;
                                getData();
                            }
                            Function.toast(mContext, msgEntity.getMessagestr());
                        }
                    }
    
                    @Override
                    public void onFailure(int errorCode) {
                        ApiError.showError(mContext, errorCode);
                    }
                });
    }
    
    /**
     * Builds the dialog once from the chat "more" layout, hiding its user and report rows and
     * showing its cancel button.
     */
    private void showMoreDialog(final String title) {
        if (moreDialog == null) {
            moreView = View.inflate(mContext, R.layout.dialog_chat_more, null);
            LinearLayout toUser = moreView.findViewById(R.id.toUser);
            LinearLayout toReport = moreView.findViewById(R.id.toReport);
            toUser.setVisibility(View.GONE);
            toReport.setVisibility(View.GONE);
            TextView negative = moreView.findViewById(R.id.negativeButton);
            negative.setVisibility(View.VISIBLE);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moreDialog.dismiss();
                }
            });
            moreDialog = new AlertDialog.Builder(mContext)
                    .setView(moreView)
                    .create();
        }
        
        final EditText taskID = moreView.findViewById(R.id.taskID);
        // Cleared first so a previous row's task id does not remain when this row yields none.
        taskID.setText("");
        // The task id is the text after the first ":" and before either the "审核" separator (for
        // the 悬赏任务 title) or "，" (otherwise). For example, "x:123审核y" gives "123". If either split
        // finds no separator, the field stays empty.
        if (creditData.get(realPosition).getContext() != null && !creditData.get(realPosition).getContext().isEmpty()) {
            String[] texts = creditData.get(realPosition).getContext().split(":");
            if (texts.length > 1) {
                String[] newTexts;
                if (title.equals("悬赏任务")) {
                    newTexts = texts[1].split("审核");
                } else {
                    newTexts = texts[1].split("，");
                }
                if (newTexts.length > 1) {
                    taskID.setText(newTexts[0]);
                }
            }
        }
    
        TextView btnTask = moreView.findViewById(R.id.btnTask);
        // Reset on each show so the click reads the field's current text, which may have been
        // edited. The fragment's uid is sent as "riskUser".
        btnTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TaskCloseActivity.class);
                intent.putExtra("riskUser", uid);
                intent.putExtra("taskID", taskID.getText().toString());
                startActivity(intent);
                moreDialog.dismiss();
            }
        });
        moreDialog.show();
    }
}
