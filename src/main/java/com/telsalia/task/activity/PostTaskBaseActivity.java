/*
 * Collects the first page of a reward-task post: category, title, repeat choice, submit and audit
 * hour limits, unit reward, head count and, for one task type, a deposit. It then hands the form
 * on as JSON. onCreate needs a "taskType" extra and maps it to a numeric code that sets the
 * default limits. It then restores any cached draft from shared preferences and fetches per-type
 * minimums and fee rates from the server. Three text watchers keep the total line current through
 * setMoneyTotal, and the fetched taskVar later tightens validation. attemptNext checks the fields,
 * caches the draft under "taskBaseJson" and starts PostTaskStepActivity with the same JSON.
 */
package com.telsalia.task.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.DateTimePickDialog;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.view.CommonToolbar;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Acts as the click listener for the clear icon, both limit rows, the auto-audit row and the
 * next-step button; onClick routes by view id.
 */
public class PostTaskBaseActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView clearCache;
    private EditText taskClass, taskTitle, taskReward, taskDeposit, taskNum;
    private RadioButton repeatYes, repeatNo;
    /**
     * Each dialog is built on first use and then kept, so opening it again shows the same instance
     * with its last selection still checked.
     */
    private AlertDialog numberSubmitDialog, numberAuditDialog;
    /**
     * taskVar holds the server minimums and fee rates and is null until getTaskVar succeeds;
     * taskBaseData is the draft restored from preferences or created in attemptNext.
     */
    private TaskRewardData taskVar, taskBaseData;
    private TextView taskSubmitLimit, taskAuditLimit, taskAuditAuto, moneyTotal, moneyTax;
    /**
     * taskTypeNumber is the code from getTaskTypeNumber, "0" for an unknown type; the limit logic
     * compares it as an integer.
     */
    private String taskType, taskTypeNumber = "0";
    private SharedPreferences sp;
    /**
     * Kept as "1" or "0" and written into the draft as is.
     */
    private String isRepeat = "0";
    /**
     * Both limits are hour counts kept as strings; onCreate overwrites these defaults according to
     * the task type.
     */
    private String submitLimit = "1";
    private String auditLimit = "3";
    /**
     * Epoch milliseconds of a chosen end time; stays 0 unless showDateTimePickDialog accepts a
     * pick, and attemptNext stores it either way.
     */
    private long endTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_task_base);
        //设置状态栏颜色
        Function.setStatusBarColor(this, "FULLSCREEN");
        //获取标题栏
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#00ffffff");
        toolbar.setTitle("发布悬赏");
        // Read once here and captured by the menu listener, so the listener keeps seeing null for
        // as long as this call returned null and shows the loading toast instead.
        final CommonData commonData = ((MyApplication)getApplication()).getCommonData();
        final List<String> menuTitles = Arrays.asList("发布规则", "接单规则", "信誉规则");
        toolbar.setMenu(menuTitles,0);
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int item) {
                if (commonData == null) {
                    Toast.makeText(PostTaskBaseActivity.this, "菜单数据加载中...", Toast.LENGTH_SHORT).show();
                    return;
                }
                String menuAddress = "";
                // The item index follows the order of menuTitles: 0 for posting rules, 1 for
                // joining rules, 2 for credit rules. Any other index leaves the path empty.
                switch (item) {
                    case 0:
                        menuAddress = commonData.getCommonUrl().getRulePost();
                        break;
                    case 1:
                        menuAddress = commonData.getCommonUrl().getRuleJoin();
                        break;
                    case 2:
                        menuAddress = commonData.getCommonUrl().getRuleCredit();
                        break;
                    default:break;
                }
                Intent intent = new Intent(PostTaskBaseActivity.this, WebBrowserActivity.class);
                intent.putExtra("browserType", "default");
                intent.putExtra("browserTitle", menuTitles.get(item));
                intent.putExtra("browserAddress", "https://task.app.example/" + menuAddress);
                startActivity(intent);
            }
        });

        // Without a type nothing below can be set up, so initialisation stops here: fields stay
        // unbound and no listeners are attached.
        taskType = getIntent().getStringExtra("taskType");
        if(taskType == null){
            Toast.makeText(PostTaskBaseActivity.this, "任务类型数据丢失，返回重试！", Toast.LENGTH_SHORT).show();
            return;
        }

        //绑定页面控件
        clearCache = (ImageView) findViewById(R.id.clearCache);
        taskClass = (EditText) findViewById(R.id.taskClass);
        taskTitle = (EditText) findViewById(R.id.taskTitle);
        repeatYes = (RadioButton) findViewById(R.id.repeatYes);
        repeatNo = (RadioButton) findViewById(R.id.repeatNo);
        RadioGroup repeatGroup = (RadioGroup) findViewById(R.id.repeatGroup);
        // Keeps isRepeat in step with the radio choice; initTaskBaseInfo also sets it directly
        // when it checks a restored button.
        repeatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.repeatYes: isRepeat = "1"; break;
                    case R.id.repeatNo: isRepeat = "0"; break;
                }
            }
        });
        taskSubmitLimit = (TextView) findViewById(R.id.taskSubmitLimit);
        taskAuditLimit = (TextView) findViewById(R.id.taskAuditLimit);
        taskAuditAuto = (TextView) findViewById(R.id.taskAuditAuto);
        taskReward = (EditText) findViewById(R.id.taskReward);
        taskDeposit = (EditText) findViewById(R.id.taskDeposit);
        taskNum = (EditText) findViewById(R.id.taskNum);
        moneyTotal = (TextView) findViewById(R.id.moneyTotal);
        moneyTax = (TextView) findViewById(R.id.moneyTax);

        //设置默认参数
        taskClass.requestFocus();
        // Hidden until initTaskBaseInfo finds a cached draft.
        clearCache.setVisibility(View.GONE);
        clearCache.setOnClickListener(this);
        taskSubmitLimit.setOnClickListener(this);
        taskAuditLimit.setOnClickListener(this);
        taskAuditAuto.setOnClickListener(this);

        LinearLayout depositBox = (LinearLayout)findViewById(R.id.depositBox);
        depositBox.setVisibility(View.GONE);
        // Only the guarantee type (code 5) shows the deposit row; the traffic type (code 10)
        // relabels the class and title fields as platform and purpose.
        if(taskType.equals("担保任务")){
            depositBox.setVisibility(View.VISIBLE);
        }else{
            depositBox.setVisibility(View.GONE);
            if(taskType.equals("推广引流")){
                TextView taskClassTips = (TextView)findViewById(R.id.taskClassTips);
                TextView taskTitleTips = (TextView)findViewById(R.id.taskTitleTips);
                taskClassTips.setText("引流平台：");
                taskTitleTips.setText("引流目的：");
                taskClass.setHint("请输入平台名称（QQ引流？微信引流？）");
                taskTitle.setHint("请说明引流目的（加人原因？加群用途？）");
            }
        }

        // The watchers are attached before the draft is restored, so each restored setText already
        // runs setMoneyTotal and the total reflects the draft. taskVar is still null at that
        // point, so the uncoloured total format is used.
        textChangeAction();                 //文本框监听
        initTaskBaseInfo();                 //载入基础信息
        toolbar.setTitle("发布悬赏(" + taskType + ")");

        //根据任务类型设置默认提交/审核期限
        taskTypeNumber = getTaskTypeNumber(taskType);
        if(Integer.valueOf(taskTypeNumber) <= 5){
            auditLimit = "24";
            submitLimit = "3";
            if(Integer.valueOf(taskTypeNumber) == 3){
                submitLimit = "24";
            }
        }else{
            auditLimit = "3";
            if(Integer.valueOf(taskTypeNumber) == 10){
                auditLimit = "24";
                submitLimit = "24";
            }
        }
        // Html.fromHtml renders the hour count in the accent colour; both dialogs rewrite these
        // texts in the same format.
        taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>"+ submitLimit +"</font> 小时内提交"));
        taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>"+ auditLimit +"</font> 小时内审核"));

        TextView nextStep = (TextView)findViewById(R.id.nextStep);
        nextStep.setOnClickListener(this);

        //获取悬赏基准参数
        getTaskVar();
    }

    //金额总和计算
    private void setMoneyTotal() {
        // Total = (reward + deposit) × count, with the deposit left out when its box is empty.
        // Example: reward 1.5, count 20, deposit 10 gives 230.0; with the deposit empty it gives
        // 30.0. If either reward or count fails to parse, both stay 0 and the total shows 0.0,
        // while a bad deposit only keeps the deposit at 0.
        float price=0;
        float deposit=0;
        try{
            deposit = Float.valueOf(taskDeposit.getText().toString());
        }catch (Exception ignored){}
        float num = 0;
        try{
            float parsedPrice = Float.valueOf(taskReward.getText().toString());
            // The count must parse as a whole number, so "2.5" fails here and the total drops to
            // zero.
            num = Integer.valueOf(taskNum.getText().toString());
            price = parsedPrice;
        }catch (Exception ignored){
            num = 0;
        }

        String mt = "";
        // Until the server parameters arrive, the total is shown without colour markup and the fee
        // line is left untouched.
        if(taskVar == null){
            mt = "共计 " + String.valueOf(price*num) + " 元";
        }else{
            if(taskDeposit.getText().toString().isEmpty()){
                mt = "共计 <font color='#72a6ff'>"+ String.valueOf(price*num) +"</font> 元";
            }else{
                mt = "共计 <font color='#72a6ff'>"+ String.valueOf((price+deposit)*num) +"</font> 元";
            }
            moneyTax.setVisibility(View.VISIBLE);
            // The service and VIP percentages are only displayed; they do not enter the computed
            // total.
            moneyTax.setText("服务费 "+ taskVar.getService() +"%，VIP "+ taskVar.getViper() +"%");
        }
        moneyTotal.setText(Html.fromHtml(mt));
    }

    //载入基础信息
    private void initTaskBaseInfo(){
        // sp is assigned here and reused by attemptNext and the clear action, so this must run
        // before either of them. taskType is already non-null at this point, because onCreate
        // returns earlier otherwise.
        sp = getSharedPreferences("Task_Base_Prefs", Context.MODE_PRIVATE);
        String cacheTaskBaseInfo = sp.getString("taskBaseJson", null);
        if(cacheTaskBaseInfo != null){
            taskBaseData = JSON.parseObject(cacheTaskBaseInfo, TaskRewardData.class);
            if(taskBaseData != null){
                clearCache.setVisibility(View.VISIBLE);
                if(taskType == null){
                    taskType = taskBaseData.getType();
                }
                taskClass.setText(taskBaseData.getClassName());
                // Puts the cursor after the restored category text.
                taskClass.setSelection(taskBaseData.getClassName().length());
                taskTitle.setText(taskBaseData.getTitle());
                if(taskBaseData.getIsRepeat().equals("1")){
                    repeatYes.setChecked(true);
                    isRepeat = "1";
                }else{
                    repeatNo.setChecked(true);
                    isRepeat = "0";
                }
                // The cached deposit is put back only for the guarantee type; for other types the
                // deposit box stays empty.
                if(taskType.equals("担保任务")){
                    taskDeposit.setText(taskBaseData.getDeposit());
                }
                taskReward.setText(taskBaseData.getReward());
                taskNum.setText(taskBaseData.getNum());
            }
        }
    }

    //根据任务类型返回任务类型代码
    private String getTaskTypeNumber(String taskType) {
        // Unlisted names fall through to "0", which the limit logic treats like codes 1–5.
        String type = "0";
        switch (taskType){
            case "下载APP":type = "1";break;
            case "账号注册":type = "2";break;
            case "认证绑卡":type = "3";break;
            case "电商相关":type = "4";break;
            case "担保任务":type = "5";break;
            case "简单关注":type = "6";break;
            case "简单转发":type = "7";break;
            case "简单投票":type = "8";break;
            case "简单采集":type = "9";break;
            case "推广引流":type = "10";break;
        }
        return type;
    }

    //获取悬赏基准参数json数据
    private void getTaskVar() {
        // The numeric code goes in the type query parameter, so the returned minimums belong to
        // this task type.
        Request request = new Request.Builder().url("https://api.app.example/plugin.php?id=yz_task:index&ac=var&mobile=2&type="+ taskTypeNumber).build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(PostTaskBaseActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();

            }
            @Override
            public void onSuccess(Call call, String result) throws IOException {
                // Once taskVar is set, attemptNext uses these values instead of the built-in
                // minimums of 10 people and 0.1, and setMoneyTotal switches to the coloured format
                // with the fee line.
                taskVar = JSON.parseObject(result, TaskRewardData.class);

                //设置悬赏基础参数
                taskReward.setHint(taskVar.getReward()+" 元 / 人");
                taskNum.setHint("最少 "+taskVar.getNum()+" 人");

                // Recomputed here because no text changes when the parameters arrive, so no
                // watcher fires.
                setMoneyTotal();
            }
        });
    }

    //对输入框进行监听
    private void textChangeAction() {
        //担保金额监听
        taskDeposit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // All three watchers recompute on every edit, including the setText calls made
                // during restore and by the clear action.
                setMoneyTotal();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        //任务单价监听
        taskReward.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setMoneyTotal();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        //任务数量监听
        taskNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setMoneyTotal();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    //弹出提交期限对话框
    private void showNumberSubmitDialog(){
        // Built only on the first call; later calls just show it again.
        if(numberSubmitDialog == null){
            View view = View.inflate(this, R.layout.dialog_select_number, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            numberSubmitDialog = builder.setView(view).setCancelable(false).create();

            RadioGroup numberGroup = (RadioGroup) view.findViewById(R.id.numberGroup);
            TextView btnCancel = view.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    numberSubmitDialog.dismiss();
                }
            });

            // The listener is attached before the default option is checked further down, so that
            // check runs it once while building: it assigns the same default and dismisses a
            // dialog that is not yet showing. Tapping the option already checked fires nothing, so
            // the dialog then closes only through Cancel.
            numberGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.number1:
                            // Option 1 stands for the type's shortest limit: 3 h for codes up to
                            // 5, 24 h for code 10, otherwise 1 h, matching the label set below.
                            // For code 10 the first two options both mean 24 h.
                            if(Integer.valueOf(taskTypeNumber) <= 5){
                                submitLimit = "3";
                            }else if(Integer.valueOf(taskTypeNumber) == 10){
                                submitLimit = "24";
                            }else{
                                submitLimit = "1";
                            }
                            break;
                        case R.id.number2:submitLimit = "24";break;
                        case R.id.number3:submitLimit = "72";break;
                        case R.id.number4:submitLimit = "120";break;
                        case R.id.number5: submitLimit = "168";break;
                    }
                    taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>"+ submitLimit +"</font> 小时内提交"));
                    numberSubmitDialog.dismiss();
                }
            });

            //根据任务类型设置默认选项
            RadioButton bt1 = (RadioButton) view.findViewById(R.id.number1);
            RadioButton bt2 = (RadioButton) view.findViewById(R.id.number2);
            if(Integer.valueOf(taskTypeNumber) <= 5){
                bt1.setText("3小时");
            }else if(Integer.valueOf(taskTypeNumber) == 10){
                bt1.setText("24小时");
            }else{
                bt1.setText("1小时");
            }
            // Code 3 starts on the second option (24 h), in line with the default onCreate shows.
            if(Integer.valueOf(taskTypeNumber) == 3){
                bt2.setChecked(true);
            }else{
                bt1.setChecked(true);
            }
        }
        numberSubmitDialog.show();
        Function.dialogFullWidth(this, numberSubmitDialog);
    }

    //弹出审核期限对话框
    private void showNumberAuditDialog(){
        if(numberAuditDialog==null){
            View view = View.inflate(this, R.layout.dialog_select_number, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            numberAuditDialog = builder.setView(view).setCancelable(false).create();

            RadioGroup numberGroup = (RadioGroup) view.findViewById(R.id.numberGroup);
            TextView btnCancel = view.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    numberAuditDialog.dismiss();
                }
            });

            numberGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        // In this dialog option 1 is 3 h for every type.
                        case R.id.number1:auditLimit = "3"; break;
                        case R.id.number2:auditLimit = "24"; break;
                        case R.id.number3:auditLimit = "72";break;
                        case R.id.number4:auditLimit = "120";break;
                        case R.id.number5: auditLimit = "168";break;
                    }
                    taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>"+ auditLimit +"</font> 小时内审核"));
                    numberAuditDialog.dismiss();
                }
            });

            //根据任务类型设置默认选项
            RadioButton bt1 = (RadioButton) view.findViewById(R.id.number1);
            RadioButton bt2 = (RadioButton) view.findViewById(R.id.number2);
            bt1.setText("3小时");
            // Codes up to 5 and code 10 start on 24 h and the rest on 3 h, the same defaults
            // onCreate shows.
            if(Integer.valueOf(taskTypeNumber) <= 5 || Integer.valueOf(taskTypeNumber) == 10){
                bt2.setChecked(true);
            }else{
                bt1.setChecked(true);
            }
        }
        numberAuditDialog.show();
        Function.dialogFullWidth(this, numberAuditDialog);
    }

    //表单基础数据验证
    private void attemptNext(){
        // Checks run in order: count, reward, title, category, deposit. Each failure overwrites
        // focusView, so every failing field shows its error but focus lands on the last failing
        // one in that order.
        boolean cancel = false;
        View focusView = null;
        taskNum.setError(null);
        taskReward.setError(null);
        taskDeposit.setError(null);
        taskTitle.setError(null);
        taskClass.setError(null);

        //任务数量验证
        if (TextUtils.isEmpty(taskNum.getText().toString())) {
            taskNum.setError("悬赏名额不能为空");
            focusView = taskNum;
            cancel = true;
        } else {
            int num = 0;
            try {
                num = Integer.valueOf(taskNum.getText().toString());
            } catch (Exception ignored) {}
            // Built-in minimum of 10 people until taskVar arrives; an unparsable count stays 0 and
            // fails. With the default, a count of 8 shows the error for at least 10.
            int NumVar = 10;
            if (taskVar != null) {
                NumVar = Integer.valueOf(taskVar.getNum());
            }
            if (num < NumVar) {
                taskNum.setError("悬赏名额最少" + NumVar + "人");
                focusView = taskNum;
                cancel = true;
            }
        }

        //任务单价验证
        if (TextUtils.isEmpty(taskReward.getText().toString())) {
            taskReward.setError("悬赏单价不能为空");
            focusView = taskReward;
            cancel = true;
        } else {
            float reward = 0;
            try {
                reward = Float.valueOf(taskReward.getText().toString());
            } catch (Exception ignored) {}
            // Built-in minimum of 0.1 per person, replaced by the server value once taskVar is
            // set.
            float RewardVar = (float)0.1;
            if (taskVar != null) {
                RewardVar = Float.valueOf(taskVar.getReward());
            }
            if (reward < RewardVar) {
                taskReward.setError("悬赏单价最少" + RewardVar + "元");
                focusView = taskReward;
                cancel = true;
            }
        }

        //任务标题验证
        if (TextUtils.isEmpty(taskTitle.getText().toString())) {
            taskTitle.setError("悬赏标题不能为空");
            focusView = taskTitle;
            cancel = true;
        }

        //项目名称验证
        if (TextUtils.isEmpty(taskClass.getText().toString())) {
            taskClass.setError("项目名称不能为空");
            focusView = taskClass;
            cancel = true;
        }

        //担保任务验证
        if (TextUtils.isEmpty(taskDeposit.getText().toString())) {
            if(taskType.equals("担保任务")){
                taskDeposit.setError("保证金额不能为空");
                focusView = taskDeposit;
                cancel = true;
            }
        }else if(Float.valueOf(taskDeposit.getText().toString()) >= 0 && Float.valueOf(taskDeposit.getText().toString()) < 10){
            taskDeposit.setError("保证金，每个任务10元起！");
            focusView = taskDeposit;
            cancel = true;
        }

        if (cancel){
            focusView.requestFocus();
        }else{
            // Reuses the restored draft object when there is one, overwriting every field set
            // below.
            if(taskBaseData == null){
                taskBaseData = new TaskRewardData();
            }
            taskBaseData.setType(taskType);
            taskBaseData.setTaskTypeNumber(taskTypeNumber);
            taskBaseData.setClassName(taskClass.getText().toString());      //设置任务项目名称
            taskBaseData.setTitle(taskTitle.getText().toString());          //设置任务标题
            taskBaseData.setIsRepeat(isRepeat);                             //提交限制选择
            taskBaseData.setSubmitLimit(submitLimit);                   //设置提交期限
            taskBaseData.setAuditLimit(auditLimit);                     //设置审核期限
            taskBaseData.setEndTime(String.valueOf(endTime));         //设置过期时间
            taskBaseData.setReward(taskReward.getText().toString());        //设置悬赏单价
            taskBaseData.setNum(taskNum.getText().toString());              //设置悬赏数量
            taskBaseData.setDeposit(taskDeposit.getText().toString());      //设置悬赏担保金

            // The same JSON is cached for the next visit and passed to the step screen. finish
            // closes this page, so Back from the next step does not return here.
            String taskBaseJson = JSON.toJSONString(taskBaseData);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("taskBaseJson", taskBaseJson);
            editor.apply();

            Intent intent = new Intent(PostTaskBaseActivity.this, PostTaskStepActivity.class);
            intent.putExtra("taskBaseJson", taskBaseJson);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //下一步
            case R.id.nextStep: attemptNext(); break;

            //清空
            case R.id.clearCache:
                // Each setText fires the watchers, so the total drops to 0. The stored draft is
                // cleared; the repeat choice is left as it is.
                sp.edit().remove("taskBaseJson").apply();
                taskClass.setText("");
                taskTitle.setText("");
                taskReward.setText("");
                taskNum.setText("");
                taskDeposit.setText("");
                break;

            //提交期限选择
            case R.id.taskSubmitLimit:
                showNumberSubmitDialog();
                break;

            //审核期限选择
            case R.id.taskAuditLimit:
            // The auto-audit row opens the same audit dialog as the audit limit row.
            case R.id.taskAuditAuto:
                showNumberAuditDialog();
                break;
        }
    }

    //弹出日期时间选择器
    private void showDateTimePickDialog() {
        // Now is captured before the picker opens; the shared Calendar c also seeds the picker and
        // later receives the chosen values.
        final Calendar c = Calendar.getInstance();
        final long nowMillis = c.getTimeInMillis();  //系统现在的时间
        Log.d("tag", "onClick: c.timeInMillis:" + nowMillis);
        DateTimePickDialog dateTimePickDialog = new DateTimePickDialog(this, c);
        dateTimePickDialog.setOnDateTimeSetListener(new DateTimePickDialog.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(DatePicker datePicker, TimePicker timePicker, int year, int month, int day, int hour, int minute) {
                // c is changed in place; its seconds and milliseconds keep the values from when it
                // was created.
                c.set(Calendar.YEAR,year);
                c.set(Calendar.MONTH,month);
                c.set(Calendar.DAY_OF_MONTH,day);
                c.set(Calendar.HOUR_OF_DAY,hour);
                c.set(Calendar.MINUTE,minute);
                long diffTimeMillis = c.getTimeInMillis();   //以毫秒的形式获取时间
                // A pick is accepted only if it is later than now plus the audit limit. Example:
                // with auditLimit "24" the offset is 86,400,000 ms, so a time 23 hours ahead
                // leaves endTime unchanged. The largest limit gives 168 × 3,600,000 = 604,800,000,
                // which still fits in an int.
                long minTImeMillis = Integer.valueOf(auditLimit) * 3600 * 1000;
                if(diffTimeMillis > nowMillis + minTImeMillis){
                    endTime = c.getTimeInMillis();   //以毫秒的形式获取时间
                    Log.d("tag", "onClick: endTime:" + endTime);
                }
            }
        });
    }
}
