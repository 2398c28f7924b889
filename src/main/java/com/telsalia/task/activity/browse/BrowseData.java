package com.telsalia.task.activity.browse;

import java.util.List;

/**
 * The browse tasks (ads to view): code, msg and the tasks in data.
 */
public class BrowseData {

    private String code;
    private String msg;
    private List<DataBean> data;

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

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String aid;
        private String tid;
        private String uid;
        private String appid;
        private String title;
        private String text;
        private String pic;
        private String url;
        private String price;
        private String num;
        private String already;
        private String endtime;
        private String dateline;

        public void setAid(String aid) {
            this.aid = aid;
        }

        public String getAid() {
            return aid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getTid() {
            return tid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUid() {
            return uid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getAppid() {
            return appid;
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

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getPic() {
            return pic;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getPrice() {
            return price;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getNum() {
            return num;
        }

        public void setAlready(String already) {
            this.already = already;
        }

        public String getAlready() {
            return already;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }

        public String getDateline() {
            return dateline;
        }
    }
}
