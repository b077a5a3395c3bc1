/*
 * Holds four values set by callers: two ad type ints and two ad code strings. The ints default to
 * 0 and the strings to null. No getter checks or combines them; each returns exactly what was last
 * set.
 */
package com.tortaren.sdk.appcompat.model;

public class AppCompatMixAdResult {
    private int showAdType;
    private String realShowAdCodeId;
    private String cacheAdCode;
    private int cacheAdType;

    public int getShowAdType() {
        return showAdType;
    }

    public void setShowAdType(int showAdType) {
        this.showAdType = showAdType;
    }

    public String getRealShowAdCodeId() {
        return realShowAdCodeId;
    }

    public void setRealShowAdCodeId(String realShowAdCodeId) {
        this.realShowAdCodeId = realShowAdCodeId;
    }

    public String getCacheAdCode() {
        return cacheAdCode;
    }

    public void setCacheAdCode(String cacheAdCode) {
        this.cacheAdCode = cacheAdCode;
    }

    public int getCacheAdType() {
        return cacheAdType;
    }

    public void setCacheAdType(int cacheAdType) {
        this.cacheAdType = cacheAdType;
    }
}
