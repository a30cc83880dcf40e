/*
 * Immutable event holding one JSON object as its payload; getInstance is shorthand for the
 * constructor.
 */
package com.lorrono.tata;

import com.alibaba.fastjson.JSONObject;

public class MessageEvent {
    public final JSONObject message;

    public static MessageEvent getInstance(JSONObject  message) {
        return new MessageEvent(message);
    }

    public MessageEvent(JSONObject message) {
        this.message = message;
    }

}
