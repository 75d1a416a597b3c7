/*
 * Immutable holder of one list entry: a title to show, a value passed on when it is chosen, and
 * its position number.
 */
package com.lordalin.app.type;

public class type {
    private int position;
    private String title;
    private String value;
    public type(int position, String title, String value) {
        this.position = position;
        this.title = title;
        this.value = value;
    }
    public int getPosition() {
        return position;
    }
    public  String getTitle() {
        return title;
    }
    public String getValue() {
        return value;
    }
}
