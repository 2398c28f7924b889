package com.telsalia.task.entity;

/**
 * The usual reply of the site's plugins: messageval is the status ("success", "login", ...),
 * messagestr the text shown to the user.
 */
public class MessageEntity {

    private String messageval;
    private String messagestr;

    public void setMessageval(String messageval) {
        this.messageval = messageval;
    }

    public String getMessageval() {
        return messageval;
    }

    public void setMessagestr(String messagestr) {
        this.messagestr = messagestr;
    }

    public String getMessagestr() {
        return messagestr;
    }
}
