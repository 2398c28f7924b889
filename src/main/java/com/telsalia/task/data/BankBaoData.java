/*
 * Plain holder for three string values (cashcoin, account, sum) and a list of CreditLogData
 * entries, filled and read through matching setters and getters. It has no logic and no defaults.
 */
package com.telsalia.task.data;

import java.util.List;

public class BankBaoData {

    private String cashcoin;
    private String account;
    private String sum;

    /**
     * Stays null until setLogs is called, so callers must check for null before iterating. The
     * list is stored by reference, not copied.
     */
    private List<CreditLogData> logs;

    public void setCashcoin(String cashcoin) {
        this.cashcoin = cashcoin;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public void setLogs(List<CreditLogData> logs) {
        this.logs = logs;
    }

    public String getCashcoin() {
        return cashcoin;
    }

    public String getAccount() {
        return account;
    }

    public String getSum() {
        return sum;
    }

    public List<CreditLogData> getLogs() {
        return logs;
    }
}
