/*
 * Bean holding a large set of configuration values, each set and read through its own setter and
 * getter with no checks or defaults. Most values are strings, including ones that look numeric
 * such as taxes, limits and hours, so readers must parse them and handle null. Three fields
 * (plugin_name, extract_card, sms_sign) are typed Object, so their getters return whatever was
 * stored and callers must test the type before using it. coin_credit and coin_deposit follow the
 * same plain pattern.
 */
package com.telsalia.task.data;

public class BankVarData {

    /**
     * Every String field reads null until its setter runs; nothing here substitutes a default.
     */
    private String coin_transform;
    /**
     * The only camelCase field; all others keep their underscore names, and their accessors repeat
     * those underscores.
     */
    private String aliPayType;
    private String extract_password;
    /**
     * Typed Object rather than String, so any value shape can be stored here and getPlugin_name
     * returns it unchanged.
     */
    private Object plugin_name;
    private String coin_pay;
    private String coin_cash;
    private String coin_name;
    private String cash_name;
    private String extract;
    private String extract_zone;
    private String extract_task_tax;
    private String extract_tax;
    /**
     * The tax minimum, maximum and free values are separate strings; nothing in this class checks
     * that the minimum is not above the maximum.
     */
    private String extract_tax_min;
    private String extract_tax_max;
    private String extract_tax_free;
    /**
     * Another Object field; callers of getExtract_card must check its runtime type before casting.
     */
    private Object extract_card;
    private String limit_groups;
    private String limit_cd;
    private String limit_cz;
    private String limit_czok;
    private String limit_czyy;
    private String limit_czokyy;
    /**
     * Limit values are all kept as text, so a blank or non-numeric string reaches the caller as is
     * and must be handled when parsed.
     */
    private String limit_day;
    private String limit_kf;
    private String limit_huibao;
    private String limit_order;
    private String vip_huibao;
    /**
     * The SMS values are plain strings returned as stored, with no transformation.
     */
    private String sms_key;
    private String sms_secret;
    /**
     * The third Object field, returned unchanged by getSms_sign.
     */
    private Object sms_sign;
    private String sms_boman;
    /**
     * Start and end hours are independent strings; no check ties one to the other or keeps either
     * in a range.
     */
    private String start_hour;
    private String end_hour;
    private String radio_yuyue;
    //积分
    private String coin_credit;
    // 保证金
    private String coin_deposit;

    public String getAliPayType() {
        return aliPayType;
    }

    public void setAliPayType(String aliPayType) {
        this.aliPayType = aliPayType;
    }

    /**
     * Like every setter here, it overwrites the field with the argument, null included.
     */
    public void setCoin_transform(String coin_transform) {
        this.coin_transform = coin_transform;
    }

    public String getCoin_transform() {
        return coin_transform;
    }

    public void setExtract_password(String extract_password) {
        this.extract_password = extract_password;
    }

    public String getExtract_password() {
        return extract_password;
    }

    public void setPlugin_name(Object plugin_name) {
        this.plugin_name = plugin_name;
    }

    public void setCoin_pay(String coin_pay) {
        this.coin_pay = coin_pay;
    }

    public void setCoin_cash(String coin_cash) {
        this.coin_cash = coin_cash;
    }

    public void setCoin_name(String coin_name) {
        this.coin_name = coin_name;
    }

    public void setCash_name(String cash_name) {
        this.cash_name = cash_name;
    }

    public void setExtract(String extract) {
        this.extract = extract;
    }

    public void setExtract_zone(String extract_zone) {
        this.extract_zone = extract_zone;
    }

    public String getExtract_task_tax() {
        return extract_task_tax;
    }

    public void setExtract_task_tax(String extract_task_tax) {
        this.extract_task_tax = extract_task_tax;
    }

    public void setExtract_tax(String extract_tax) {
        this.extract_tax = extract_tax;
    }

    public void setExtract_tax_min(String extract_tax_min) {
        this.extract_tax_min = extract_tax_min;
    }

    public void setExtract_tax_max(String extract_tax_max) {
        this.extract_tax_max = extract_tax_max;
    }

    public void setExtract_tax_free(String extract_tax_free) {
        this.extract_tax_free = extract_tax_free;
    }

    public void setExtract_card(Object extract_card) {
        this.extract_card = extract_card;
    }

    public void setLimit_groups(String limit_groups) {
        this.limit_groups = limit_groups;
    }

    public void setLimit_cd(String limit_cd) {
        this.limit_cd = limit_cd;
    }

    public void setLimit_cz(String limit_cz) {
        this.limit_cz = limit_cz;
    }

    public void setLimit_czok(String limit_czok) {
        this.limit_czok = limit_czok;
    }

    public void setLimit_czyy(String limit_czyy) {
        this.limit_czyy = limit_czyy;
    }

    public void setLimit_czokyy(String limit_czokyy) {
        this.limit_czokyy = limit_czokyy;
    }

    public void setLimit_day(String limit_day) {
        this.limit_day = limit_day;
    }

    public void setLimit_kf(String limit_kf) {
        this.limit_kf = limit_kf;
    }

    public void setLimit_huibao(String limit_huibao) {
        this.limit_huibao = limit_huibao;
    }

    public void setLimit_order(String limit_order) {
        this.limit_order = limit_order;
    }

    public void setVip_huibao(String vip_huibao) {
        this.vip_huibao = vip_huibao;
    }

    public void setSms_key(String sms_key) {
        this.sms_key = sms_key;
    }

    public void setSms_secret(String sms_secret) {
        this.sms_secret = sms_secret;
    }

    public void setSms_sign(Object sms_sign) {
        this.sms_sign = sms_sign;
    }

    public void setSms_boman(String sms_boman) {
        this.sms_boman = sms_boman;
    }

    public void setStart_hour(String start_hour) {
        this.start_hour = start_hour;
    }

    public void setEnd_hour(String end_hour) {
        this.end_hour = end_hour;
    }

    public void setRadio_yuyue(String radio_yuyue) {
        this.radio_yuyue = radio_yuyue;
    }

    /**
     * Returns Object, matching the field, so the result needs an instanceof check before any cast.
     */
    public Object getPlugin_name() {
        return plugin_name;
    }

    public String getCoin_pay() {
        return coin_pay;
    }

    public String getCoin_cash() {
        return coin_cash;
    }

    public String getCoin_name() {
        return coin_name;
    }

    public String getCash_name() {
        return cash_name;
    }

    public String getExtract() {
        return extract;
    }

    public String getExtract_zone() {
        return extract_zone;
    }

    public String getExtract_tax() {
        return extract_tax;
    }

    public String getExtract_tax_min() {
        return extract_tax_min;
    }

    public String getExtract_tax_max() {
        return extract_tax_max;
    }

    public String getExtract_tax_free() {
        return extract_tax_free;
    }

    /**
     * Returns the stored Object as is; null if setExtract_card was never called.
     */
    public Object getExtract_card() {
        return extract_card;
    }

    public String getLimit_groups() {
        return limit_groups;
    }

    public String getLimit_cd() {
        return limit_cd;
    }

    public String getLimit_cz() {
        return limit_cz;
    }

    public String getLimit_czok() {
        return limit_czok;
    }

    public String getLimit_czyy() {
        return limit_czyy;
    }

    public String getLimit_czokyy() {
        return limit_czokyy;
    }

    public String getLimit_day() {
        return limit_day;
    }

    public String getLimit_kf() {
        return limit_kf;
    }

    public String getLimit_huibao() {
        return limit_huibao;
    }

    public String getLimit_order() {
        return limit_order;
    }

    public String getVip_huibao() {
        return vip_huibao;
    }

    public String getSms_key() {
        return sms_key;
    }

    public String getSms_secret() {
        return sms_secret;
    }

    /**
     * Returns Object; callers decide how to interpret it.
     */
    public Object getSms_sign() {
        return sms_sign;
    }

    public String getSms_boman() {
        return sms_boman;
    }

    public String getStart_hour() {
        return start_hour;
    }

    public String getEnd_hour() {
        return end_hour;
    }

    public String getRadio_yuyue() {
        return radio_yuyue;
    }

    /**
     * Returns null until setCoin_credit is called.
     */
    public String getCoin_credit() {
        return coin_credit;
    }

    public void setCoin_credit(String coin_credit) {
        this.coin_credit = coin_credit;
    }

    /**
     * Returns null until setCoin_deposit is called.
     */
    public String getCoin_deposit() {
        return coin_deposit;
    }

    public void setCoin_deposit(String coin_deposit) {
        this.coin_deposit = coin_deposit;
    }
}
