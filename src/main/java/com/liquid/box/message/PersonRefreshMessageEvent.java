/*
 * Bus event pairing an int type with an int value.
 */
package com.liquid.box.message;

public class PersonRefreshMessageEvent {
    public int type;
    public int value;

    public PersonRefreshMessageEvent(int type, int value) {
        this.type = type;
        this.value = value;
    }
}
