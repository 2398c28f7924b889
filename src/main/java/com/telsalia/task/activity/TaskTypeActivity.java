/*
 * Lets the user pick the kind of task to publish, but only after ticking the rules checkbox. A
 * toolbar menu opens the posting, order-taking and credit rule pages in the in-app browser. When
 * shared data is present, a banner image with an external link and the HTML rule text are filled
 * in. Each type option opens the posting screen with its label as the task type, except browse,
 * which opens the browse-post screen. Any handled tap then closes this screen.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.browse.BrowsePostActivity;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.view.CommonToolbar;

import java.util.Arrays;
import java.util.List;

public class TaskTypeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Type options, each wired to this activity's onClick, which reads only the tapped view's id.
     */
    private LinearLayout download, register, verify, business, follow, share, vote, collect, deposit, weChat, other, browse;
    /**
     * Gates every option in onClick. Nothing opens while it is unchecked.
     */
    private CheckBox checkRule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_type);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar commonToolbar = findViewById(R.id.toolbar);
        commonToolbar.setFitsWindows(true);
        commonToolbar.setStyle("white", "");
        commonToolbar.setTitle("选择发布类型");

        // Declared final so the banner click listener below can read it.
        final CommonData commonData = ((MyApplication) getApplication()).getCommonData();

        List<String> menuTitles = Arrays.asList("发布规则", "接单规则", "信誉规则");
        // The menu order here matches the switch in menuItemClick: 0 is posting rules, 1
        // order-taking rules and 2 credit rules.
        commonToolbar.setMenu(menuTitles, 0);
        commonToolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int index) {
                // Read again at tap time, so rule links work even if the shared data arrives after
                // this screen was created. While it is still null, the tap only shows a loading
                // toast.
                CommonData commonData = ((MyApplication) getApplication()).getCommonData();
                if (commonData != null) {
                    String url = "";
                    switch (index) {
                        case 0:
                            url = commonData.getCommonUrl().getRulePost();
                            break;
                        case 1:
                            url = commonData.getCommonUrl().getRuleJoin();
                            break;
                        case 2:
                            url = commonData.getCommonUrl().getRuleCredit();
                            break;
                    }
                    // The chosen menu title is reused as the browser title, and the relative rule
                    // path is prefixed with the fixed host.
                    Intent intent = new Intent(TaskTypeActivity.this, WebBrowserActivity.class);
                    intent.putExtra("browserType", "default");
                    intent.putExtra("browserTitle", menuTitles.get(index));
                    intent.putExtra("browserAddress", "https://task.example/" + url);
                    startActivity(intent);
                } else {
                    Toast.makeText(TaskTypeActivity.this, "菜单数据加载中...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        download = findViewById(R.id.download);
        register = findViewById(R.id.register);
        verify = findViewById(R.id.verify);
        business = findViewById(R.id.business);
        follow = findViewById(R.id.follow);
        share = findViewById(R.id.share);
        vote = findViewById(R.id.vote);
        collect = findViewById(R.id.collect);
        deposit = findViewById(R.id.deposit);
        weChat = findViewById(R.id.weChat);
        other = findViewById(R.id.other);
        browse = findViewById(R.id.browse);
        download.setOnClickListener(this);
        register.setOnClickListener(this);
        verify.setOnClickListener(this);
        business.setOnClickListener(this);
        follow.setOnClickListener(this);
        share.setOnClickListener(this);
        vote.setOnClickListener(this);
        collect.setOnClickListener(this);
        deposit.setOnClickListener(this);
        weChat.setOnClickListener(this);
        other.setOnClickListener(this);
        browse.setOnClickListener(this);

        checkRule = findViewById(R.id.checkRule);

        // Without shared data the banner keeps its layout image with no click action, and the rule
        // text is left as laid out.
        if (commonData != null) {
            ImageView yzBanner = findViewById(R.id.yzBanner);
            if (commonData.getTelsalia() != null && commonData.getTelsalia().getBanner() != null) {
                Picasso.with(this).load("https://task.example/" + commonData.getTelsalia().getBanner()).into(yzBanner);
            }

            // The URL is read again at click time from the same CommonData captured above.
            if (commonData.getTelsalia() != null && commonData.getTelsalia().getUrl() != null) {
                yzBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse(commonData.getTelsalia().getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
            }

            if (commonData.getRule() != null) {
                TextView postRule = findViewById(R.id.postRule);
                // Rules are joined as HTML separated by two line breaks. For example, reasons "A"
                // and "B" become "A<br><br>B<br><br>", rendered as two paragraphs with trailing
                // space.
                StringBuilder reason = new StringBuilder();
                for (int i = 0; i < commonData.getRule().size(); i++) {
                    reason.append(commonData.getRule().get(i).getReason()).append("<br><br>");
                }
                postRule.setText(Html.fromHtml(reason.toString()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (checkRule.isChecked()) {
            Intent intent;
            switch (v.getId()) {
                case R.id.download:
                    // Each publishing type opens the same posting screen, told apart only by the
                    // label passed as the "taskType" extra.
                    intent = new Intent(this, PostTaskBaseActivity.class);
                    intent.putExtra("taskType", "下载APP");
                    this.startActivity(intent);
                    break;

                case R.id.register:
                    intent = new Intent(this, PostTaskBaseActivity.class);
                    intent.putExtra("taskType", "账号注册");
                    this.startActivity(intent);
                    break;

                case R.id.verify:
                    intent = new Intent(this, PostTaskBaseActivity.class);
                    intent.putExtra("taskType", "认证绑卡");
                    this.startActivity(intent);
                    break;

                case R.id.business:
                    intent = new Intent(this, PostTaskBaseActivity.class);
                    intent.putExtra("taskType", "电商相关");
                    this.startActivity(intent);
                    break;

                case R.id.follow:
                    intent = new Intent(this, PostTaskBaseActivity.class);
                    intent.putExtra("taskType", "简单关注");
                    this.startActivity(intent);
                    break;

                case R.id.share:
                    intent = new Intent(this, PostTaskBaseActivity.class);
                    intent.putExtra("taskType", "简单转发");
                    this.startActivity(intent);
                    break;

                case R.id.vote:
                    intent = new Intent(this, PostTaskBaseActivity.class);
                    intent.putExtra("taskType", "简单投票");
                    this.startActivity(intent);
                    break;

                case R.id.collect:
                    intent = new Intent(this, PostTaskBaseActivity.class);
                    intent.putExtra("taskType", "简单采集");
                    this.startActivity(intent);
                    break;

                case R.id.deposit:
                    intent = new Intent(this, PostTaskBaseActivity.class);
                    intent.putExtra("taskType", "担保任务");
                    this.startActivity(intent);
                    break;

                case R.id.weChat:
                    // This type shows a warning toast about its higher service fee but still goes
                    // on to the posting screen.
                    Function.toast(this, "引流服务费较高，请慎重发布！");
                    intent = new Intent(this, PostTaskBaseActivity.class);
                    intent.putExtra("taskType", "推广引流");
                    this.startActivity(intent);
                    break;

                case R.id.other:
                    intent = new Intent(this, PostTaskBaseActivity.class);
                    intent.putExtra("taskType", "其它任务");
                    this.startActivity(intent);
                    break;

                case R.id.browse:
                    // Browse tasks go to a separate screen, with both extras set to "browse".
                    intent = new Intent(this, BrowsePostActivity.class);
                    intent.putExtra("mode", "browse");
                    intent.putExtra("toActivity", "browse");
                    this.startActivity(intent);
                    break;
            }
            // Finishing after launching keeps this picker off the back stack, so going back from
            // the opened screen skips it.
            this.finish();
        } else {
            // With the rules unchecked, only a reminder toast is shown and the screen stays open.
            Function.toast(this, "请阅读发布规则，并勾选同意！");
        }
    }
}
