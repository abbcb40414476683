/*
 * Maps one search_history row through the app.db annotations: the search word in column name and a
 * long value in column time.
 */
package com.other.xgltable;

/** One search word (table search_history). */
@app.db.Table(name = "search_history")
public class XgloSearchHistoryEntity {
    @app.db.Column(name = "name")
    private String name;
    @app.db.Column(name = "time")
    private long time;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
}
