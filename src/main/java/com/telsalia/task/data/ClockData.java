package com.telsalia.task.data;

import java.util.List;

/**
 * The clock-in log: totals, the clock-in's action and end time, and the entries.
 */
public class ClockData {

    private String code;
    private String msg;
    private DataBean data;

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String clockCount;
        private String investCount;
        private String incomeCount;
        private String clockAction;
        private String endTime;
        private List<LogBean> clockLogs;

        public void setClockCount(String clockCount) {
            this.clockCount = clockCount;
        }

        public String getClockCount() {
            return clockCount;
        }

        public void setInvestCount(String investCount) {
            this.investCount = investCount;
        }

        public String getInvestCount() {
            return investCount;
        }

        public void setIncomeCount(String incomeCount) {
            this.incomeCount = incomeCount;
        }

        public String getIncomeCount() {
            return incomeCount;
        }

        public void setClockAction(String clockAction) {
            this.clockAction = clockAction;
        }

        public String getClockAction() {
            return clockAction;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setClockLogs(List<LogBean> clockLogs) {
            this.clockLogs = clockLogs;
        }

        public List<LogBean> getClockLogs() {
            return clockLogs;
        }
    }

    public static class LogBean {

        private String clocktime;
        private String income;
        private String money;
        private String status;

        public void setClocktime(String clocktime) {
            this.clocktime = clocktime;
        }

        public String getClocktime() {
            return clocktime;
        }

        public void setIncome(String income) {
            this.income = income;
        }

        public String getIncome() {
            return income;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getMoney() {
            return money;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }
}
