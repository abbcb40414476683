package com.http.apibean;

/** The app modules the switch list (SwitchApi, module ids 1..10 in this order) turns on or off. */
public enum OpenStatus {
    SEARCH, CATE, TOPIC, RANK, AUDIT, PRIVACY, HISTORY, INVITE, FEEDBACK, SEARCHRANK
}
