/*
 * Describes one stream of a match, listed in Match.Core, with channel, language, provider, viewer
 * count and an optional set of HLS variants. Each variant gives a quality, URL and protocol. All
 * fields are boxed or arrays, so missing keys read as null.
 */
package com.pelronex.tdapp.model.json;

import com.google.gson.annotations.SerializedName;

public class Stream {

    /**
     * Non-static inner class, so each HLSStream instance is bound to an enclosing Stream.
     */
    public class HLSStream {
        @SerializedName("quality")
        private String quality;
        @SerializedName("url")
        private String URL;
        @SerializedName("protocol")
        private String protocol;

        public String getQuality() {
            return quality;
        }

        public String getURL() {
            return URL;
        }

        public String getProtocol() {
            return protocol;
        }
    }

    @SerializedName("embed_id")
    private String id;
    @SerializedName("channel")
    private String channelName;
    @SerializedName("language")
    private String languageCode;
    @SerializedName("title")
    private String title;
    @SerializedName("provider")
    private String provider;
    @SerializedName("viewers")
    private Long viewers;
    /**
     * getConfirmedLanguage returns this boxed, so null means the key was missing, which is
     * distinct from false.
     */
    @SerializedName("lang_confirmed")
    private Boolean confirmedLanguage;
    @SerializedName("hls_streams")
    private HLSStream[] HLSStreams;
    /**
     * HLSEnabled is a separate flag from the hls_streams array, and nothing here checks that they
     * agree.
     */
    @SerializedName("hls_enabled")
    private Boolean HLSEnabled;

    public Long getViewers() {
        return viewers;
    }

    public String getProvider() {
        return provider;
    }

    public Boolean getConfirmedLanguage() {
        return confirmedLanguage;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Boolean getHLSEnabled() {
        return HLSEnabled;
    }

    public HLSStream[] getHLSStreams() {
        return HLSStreams;
    }

}
