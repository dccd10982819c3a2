package com.pelronex.tdapp.model.http;

/**
 * ERROR and NO_CONNECTION are negative, so they can never clash with a real HTTP status;
 * responseCode stays 0 until setResponseCode is called.
 */
public class HTTPResponse {

    public static final int ERROR = -1;
    public static final int OKAY = 200;
    public static final int NO_CONNECTION = -2;

    private String responseContent;
    private int responseCode;
    private String originURL;

    public void setResponseContent(String responseContent) {
        this.responseContent = responseContent;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setOriginURL(String originURL) {
        this.originURL = originURL;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getOriginURL() {
        return originURL;
    }

    public String getResponseContent() {
        return responseContent;
    }
}
