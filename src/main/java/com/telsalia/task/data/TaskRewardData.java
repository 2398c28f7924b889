package com.telsalia.task.data;

import com.alibaba.fastjson.annotation.JSONField;
import java.util.List;

/**
 * One task: owner, reward and limits, counters, steps, comments, and the report and plea of a
 * dispute. Flags are strings ("0"/"1") as the server sends them.
 */
public class TaskRewardData {

    private String tid;
    private String lid;
    private String pid;
    private String uid;
    private String ruid;
    private String username;
    private String avatar;
    private String title;
    private String text;
    private String type;
    private String className;
    private String taskTypeNumber;
    private String status;
    private String reward;
    private String rewardCredit;
    private String money;
    private String deposit;
    private String num;
    private String packetCount;
    private String pass;
    private String failed;
    private String auditCount;
    private String ingCount;
    private String browse;
    private String browseCount;
    private String auditLimit;
    private String submitLimit;
    private String taskLimit;
    private String endTime;
    private String dateline;
    private String topTime;
    private String shareTime;
    private String isRepeat;
    private String isRefresh;
    private String repeatClass;
    private String viper;
    private String service;
    private String feedid;
    private String downUrl;
    private String reason;
    private String reporter;
    private String reportContent;
    private String reportPicture;
    private String pleaContent;
    private String pleaPicture;
    private Boolean alreadyJoin;
    private List<TaskExtendData.DataBean> comment;
    private List<StepBean> step;

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTid() {
        return tid;
    }

    public void setLid(String lid) {
        this.lid = lid;
    }

    public String getLid() {
        return lid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPid() {
        return pid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setRuid(String ruid) {
        this.ruid = ruid;
    }

    public String getRuid() {
        return ruid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setTaskTypeNumber(String taskTypeNumber) {
        this.taskTypeNumber = taskTypeNumber;
    }

    public String getTaskTypeNumber() {
        return taskTypeNumber;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getReward() {
        return reward;
    }

    public void setRewardCredit(String rewardCredit) {
        this.rewardCredit = rewardCredit;
    }

    public String getRewardCredit() {
        return rewardCredit;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getMoney() {
        return money;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getNum() {
        return num;
    }

    public void setPacketCount(String packetCount) {
        this.packetCount = packetCount;
    }

    public String getPacketCount() {
        return packetCount;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getPass() {
        return pass;
    }

    public void setFailed(String failed) {
        this.failed = failed;
    }

    public String getFailed() {
        return failed;
    }

    public void setAuditCount(String auditCount) {
        this.auditCount = auditCount;
    }

    public String getAuditCount() {
        return auditCount;
    }

    public void setIngCount(String ingCount) {
        this.ingCount = ingCount;
    }

    public String getIngCount() {
        return ingCount;
    }

    public void setBrowse(String browse) {
        this.browse = browse;
    }

    public String getBrowse() {
        return browse;
    }

    public void setBrowseCount(String browseCount) {
        this.browseCount = browseCount;
    }

    public String getBrowseCount() {
        return browseCount;
    }

    public void setAuditLimit(String auditLimit) {
        this.auditLimit = auditLimit;
    }

    public String getAuditLimit() {
        return auditLimit;
    }

    public void setSubmitLimit(String submitLimit) {
        this.submitLimit = submitLimit;
    }

    public String getSubmitLimit() {
        return submitLimit;
    }

    public void setTaskLimit(String taskLimit) {
        this.taskLimit = taskLimit;
    }

    public String getTaskLimit() {
        return taskLimit;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getDateline() {
        return dateline;
    }

    public void setTopTime(String topTime) {
        this.topTime = topTime;
    }

    public String getTopTime() {
        return topTime;
    }

    public void setShareTime(String shareTime) {
        this.shareTime = shareTime;
    }

    public String getShareTime() {
        return shareTime;
    }

    public void setIsRepeat(String isRepeat) {
        this.isRepeat = isRepeat;
    }

    public String getIsRepeat() {
        return isRepeat;
    }

    public void setIsRefresh(String isRefresh) {
        this.isRefresh = isRefresh;
    }

    public String getIsRefresh() {
        return isRefresh;
    }

    public void setRepeatClass(String repeatClass) {
        this.repeatClass = repeatClass;
    }

    public String getRepeatClass() {
        return repeatClass;
    }

    public void setViper(String viper) {
        this.viper = viper;
    }

    public String getViper() {
        return viper;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getService() {
        return service;
    }

    public void setFeedid(String feedid) {
        this.feedid = feedid;
    }

    public String getFeedid() {
        return feedid;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }

    public void setReporter(String reporter) {
        this.reporter = reporter;
    }

    public String getReporter() {
        return reporter;
    }

    public void setReportContent(String reportContent) {
        this.reportContent = reportContent;
    }

    public String getReportContent() {
        return reportContent;
    }

    public void setReportPicture(String reportPicture) {
        this.reportPicture = reportPicture;
    }

    public String getReportPicture() {
        return reportPicture;
    }

    public void setPleaContent(String pleaContent) {
        this.pleaContent = pleaContent;
    }

    public String getPleaContent() {
        return pleaContent;
    }

    public void setPleaPicture(String pleaPicture) {
        this.pleaPicture = pleaPicture;
    }

    public String getPleaPicture() {
        return pleaPicture;
    }

    public void setAlreadyJoin(Boolean alreadyJoin) {
        this.alreadyJoin = alreadyJoin;
    }

    public Boolean getAlreadyJoin() {
        return alreadyJoin;
    }

    public void setComment(List<TaskExtendData.DataBean> comment) {
        this.comment = comment;
    }

    public List<TaskExtendData.DataBean> getComment() {
        return comment;
    }

    @JSONField(deserialize = false)
    @SuppressWarnings("unchecked")
    public void setStep(List<? extends TaskStepData> step) {
        this.step = (List<StepBean>) step;
    }

    /**
     * The steps are read as TaskStepData and, by the step editor, as StepBean: the JSON makes
     * StepBeans, which are both.
     */
    @JSONField(name = "step", serialize = false)
    public void setStepBeans(List<StepBean> step) {
        this.step = step;
    }

    @SuppressWarnings("unchecked")
    public <T extends TaskStepData> List<T> getStep() {
        return (List<T>) step;
    }

    public static class StepBean extends TaskStepData {
    }
}
