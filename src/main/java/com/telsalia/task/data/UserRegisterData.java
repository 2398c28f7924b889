package com.telsalia.task.data;

import com.telsalia.task.entity.MessageEntity;

/**
 * The reply to a registration.
 */
public class UserRegisterData {

    private MessageEntity Message;

    public void setMessage(MessageEntity Message) {
        this.Message = Message;
    }

    public MessageEntity getMessage() {
        return Message;
    }
}
