/*
 * Holds a channel tab's id, which BlockApi takes as block_id, and the tab's name.
 */
package com.http.apibean;

/** A home channel tab. */
public class NavConf {

    private int nav_id;
    private String nav_name;

    public int getNav_id() {
        return nav_id;
    }

    public String getNav_name() {
        return nav_name;
    }
}
