/*
 * Bus event carrying a type plus optional cash and gold. The one-argument constructor leaves cash
 * at 0.0 and gold at 0; HomeActivity toasts type 1.
 */
package com.liquid.box.message;

public class LottieRedMessageEvent {
    public int type;
    public double cash;
    public long gold;

    public LottieRedMessageEvent(int type) {
        this.type = type;
    }

    public LottieRedMessageEvent(int type, double cash, long gold) {
        this.type = type;
        this.cash = cash;
        this.gold = gold;
    }
}
