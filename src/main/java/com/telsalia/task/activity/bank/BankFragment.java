/*
 * Shows the user's deposit summary, takes new deposits and links to the records list. onCreateView
 * inflates the layout and finds the buttons. onActivityCreated then fetches the rate summary,
 * loads a native ad into its container and attaches the click handlers, so the views exist before
 * any callback touches them. The parsed summary is kept in bankData and later supplies the minimum
 * amount checked by the deposit dialog. A successful deposit closes the dialog and fetches the
 * summary again so the totals include it.
 */
package com.telsalia.task.activity.bank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qq.e.o.ads.v2.ads.nativ.NativeAD;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MsgBean;

import java.util.HashMap;
import java.util.Map;

public class BankFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private View mView;

    private NativeAD nad;
    // 广点通广告
    private FrameLayout nativeContainer;

    private AlertDialog putDialog;
    private View putView;
    private TextView btnPut, btnOut;

    private BankData bankData;

    /**
     * The title goes into the arguments bundle so it survives fragment re-creation. Nothing in
     * this class reads it back.
     */
    public static BankFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("title", title);
        BankFragment fragment = new BankFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The context is the host activity. It is used for inflation, dialogs, toasts and intents.
        mContext = getActivity();
        mView = View.inflate(mContext, R.layout.fragment_bank, null);
        btnPut = mView.findViewById(R.id.btnPut);
        btnOut = mView.findViewById(R.id.btnOut);

        // 广点通广告
        nativeContainer = mView.findViewById(R.id.nativeContainer);

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Called here rather than in onCreateView because the success callback looks up views
        // inside mView, which must already be inflated.
        getData();

        // 广点通广告
        nad = new NativeAD(getActivity(), nativeContainer, 640, 0, 0, null);
        nad.loadAD();

        btnPut.setOnClickListener(this);
        btnOut.setOnClickListener(this);
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("ac", "rate");

        ApiUtils.post("https://api.example/plugin.php?id=yz_bank:deposit&mobile=2", map, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}

            @Override
            public void onSuccess(String jsonString) {
                // Overwrites the shared summary that showPutDialog reads for the minimum deposit.
                // If parsing yields null, the old value and the texts stay as they were.
                bankData = JSON.parseObject(jsonString, BankData.class);
                if (bankData != null) {
                    TextView depositRate = mView.findViewById(R.id.depositRate);
                    TextView lastIncome = mView.findViewById(R.id.lastIncome);
                    TextView allIncome = mView.findViewById(R.id.allIncome);
                    TextView allMoney = mView.findViewById(R.id.allMoney);

                    depositRate.setText(bankData.getDepositRate());
                    lastIncome.setText(bankData.getLastIncome());
                    allIncome.setText("+" + bankData.getAllIncome());
                    allMoney.setText(bankData.getAllMoney());
                }
            }

            @Override
            public void onFailure(int errorCode) {
                ApiError.showError(mContext, errorCode);
            }
        });
    }

    private void showPutDialog() {
        // The dialog and its view are built once and reused. The close button is wired only at
        // creation.
        if (putDialog == null) {
            putView = View.inflate(mContext, R.layout.dialog_bank_despoit, null);
            ImageView btnClose = putView.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    putDialog.dismiss();
                }
            });
            putDialog = new AlertDialog.Builder(mContext).setView(putView).create();
        }

        final EditText putMoney = putView.findViewById(R.id.putMoney);
        TextView btnConfirm = putView.findViewById(R.id.btnConfirm);
        // The confirm listener is set each time the dialog is shown, replacing the previous one.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                putMoney.setError(null);
                if (putMoney.getText().toString().isEmpty()) {
                    putMoney.setError("存入金额不能为空");
                    putMoney.requestFocus();
                } else {
                    // Defaults to 1 when the summary has not arrived yet, so deposits are still
                    // checked against a floor.
                    int putMoneyLeast = 1;
                    if (bankData != null) {
                        putMoneyLeast = Integer.valueOf(bankData.getPutLeast());
                    }
                    int putValue;
                    try {
                        putValue = Integer.valueOf(putMoney.getText().toString());
                    } catch (NumberFormatException e) {
                        // Unparseable input, such as "12.5" or a value outside int range, becomes
                        // Integer.MIN_VALUE so it always fails the minimum check below.
                        putValue = Integer.MIN_VALUE;
                    }
                    // With putLeast "100", input "50" shows the minimum message, while "100" goes
                    // on to putAction with the raw text.
                    if (putValue < putMoneyLeast) {
                        putMoney.setError("存入金额" + putMoneyLeast + "元起");
                        putMoney.requestFocus();
                    } else {
                        putAction(putMoney.getText().toString());
                    }
                }
            }
        });
        putDialog.show();
    }

    private void putAction(String money) {
        UserProfileData userProfile = Function.getUserProfile(mContext);
        // A missing profile or a member_uid of "0" counts as not logged in and sends the user to
        // login verification instead of posting.
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            Map<String, String> map = new HashMap<>();
            map.put("ac", "put");
            map.put("putMoney", money);
            map.put("formhash", userProfile.getVariables().getFormhash());
            map.put("subput", "true");

            ApiUtils.post("https://api.example/plugin.php?id=yz_bank:deposit&mobile=2", map, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {}

                @Override
                public void onSuccess(String jsonString) {
                    MsgBean msgBean = JSON.parseObject(jsonString, MsgBean.class);
                    if (msgBean.getCode().equals("success")) {
                        Function.toast(mContext, msgBean.getMsg());
                        putDialog.dismiss();
                        // Fetches the summary again so the rate, income and total texts include
                        // the new deposit.
                        getData();
                    } else {
                        ApiError.showMsg(mContext, msgBean.getCode(), msgBean.getMsg());
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    ApiError.showError(mContext, errorCode);
                }
            });
        } else {
            Jump.loginVerify(mContext);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPut:
                showPutDialog();
                break;
            case R.id.btnOut:
                Intent bankLogIntent = new Intent(mContext, BankLogActivity.class);
                startActivity(bankLogIntent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onActivityCreated has created the
        // ad.
        if (nad != null) {
            nad.destroy();
        }
    }
}
