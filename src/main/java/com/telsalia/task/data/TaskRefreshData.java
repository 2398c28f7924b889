package com.telsalia.task.data;

import com.alibaba.fastjson.JSONObject;
import java.util.List;

/**
 * A task's auto-refresh: the account, its plan and the refresh entries, handed on as JSON to
 * the refresh editor.
 */
public class TaskRefreshData {

    private String account;
    private Object plan;
    private List<RefreshBean> refresh;

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public void setPlan(Object plan) {
        this.plan = plan;
    }

    public Object getPlan() {
        return plan;
    }

    public void setRefresh(List<RefreshBean> refresh) {
        this.refresh = refresh;
    }

    public List<RefreshBean> getRefresh() {
        return refresh;
    }

    public static class RefreshBean extends JSONObject {
    }
}
