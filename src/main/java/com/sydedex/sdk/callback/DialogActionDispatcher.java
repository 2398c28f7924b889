/*
 * Eager singleton that forwards dialog events (ad info, text, text pairs, URLs, codes, errors and
 * completion) to one DialogActionListener. Each dispatch method forwards only when a listener is
 * set; otherwise the call does nothing. There is no getter, but the listener field is public.
 */
package com.sydedex.sdk.callback;

import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

public class DialogActionDispatcher {

    /**
     * Created at class load, so the single instance exists before any getInstance call.
     */
    private static DialogActionDispatcher instance = new DialogActionDispatcher();

    public DialogActionListener listener;

    public static DialogActionDispatcher getInstance() {
        return instance;
    }

    private DialogActionDispatcher() {

    }

    public void setListener(DialogActionListener listener) {
        this.listener = listener;
    }

    // 状态事件
    public void dispatchAdInfo(AdMetaInfo adMetaInfo, String pliantId, int code) {
        // The ad metadata, id and code reach the listener in the same order.
        if (null != listener) {
            listener.onAdInfo(adMetaInfo, pliantId, code);
        }
    }

    public void dispatchText(String pliantId) {
        if (null != listener) {
            listener.onText(pliantId);
        }
    }

    public void dispatchTextPair(String pliantId, String button) {
        if (null != listener) {
            listener.onTextPair(pliantId, button);
        }
    }

    public void dispatchUrl(String url) {
        if (null != listener) {
            listener.onUrl(url);
        }
    }

    public void dispatchCode(int code) {
        if (null != listener) {
            listener.onCode(code);
        }
    }

    /**
     * Without a listener the error message is dropped without a log.
     */
    public void dispatchError(String message) {
        if (null != listener) {
            listener.onError(message);
        }
    }

    public void dispatchComplete(String message) {
        if (null != listener) {
            listener.onComplete(message);
        }
    }
}
