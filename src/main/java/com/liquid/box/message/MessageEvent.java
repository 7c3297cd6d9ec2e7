/*
 * Bus event made of an int code, an optional string value and an optional long time. The shorter
 * constructors leave value null and time 0; HomeActivity acts on codes 2 and 20.
 */
package com.liquid.box.message;

public class MessageEvent {
    public static final int ROUND_TIP = 3;

    public int messageCode;
    public String value;
    public long time;

    public MessageEvent(int messageCode) {
        this.messageCode = messageCode;
    }

    public MessageEvent(int messageCode, String value) {
        this.messageCode = messageCode;
        this.value = value;
    }

    public MessageEvent(int messageCode, String value, long time) {
        this.messageCode = messageCode;
        this.value = value;
        this.time = time;
    }
}
