/*
 * One item of the log array in Match.Live, read by Gson. Every field is boxed, so any key missing
 * from the JSON leaves that field null, and callers must check before unboxing.
 */
package com.pelronex.tdapp.model.json;

import com.google.gson.annotations.SerializedName;

public class LogEntry {

    @SerializedName("id")
    private String id;
    @SerializedName("timestamp")
    private Integer timestamp;
    @SerializedName("action")
    private String action;
    @SerializedName("account_id")
    private String accountId;
    @SerializedName("delta")
    private Integer delta;

    public Integer getDelta() {
        return delta;
    }

    public String getId() {
        return id;
    }

    public String getAction() {
        return action;
    }

    public Integer getTimestamp() {
        return timestamp;
    }

    public String getAccountId() {
        return accountId;
    }
}
