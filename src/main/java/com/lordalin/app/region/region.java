/*
 * Immutable region entry. regionadapter shows its title, compares its position with index.mhk[0]
 * to pick the highlighted card, and hands all three fields to index.upregion on click.
 */
package com.lordalin.app.region;

public class region {
    private int position;
    private String title;
    private String value;

    public region(int position, String title, String value) {
        this.position = position;
        this.title = title;
        this.value = value;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
