/*
 * Holds six display values for a popup: title, adCode, multipleCount, text, rewardCount and
 * rewardUnit. They are given together in the only constructor and can be replaced later through
 * setters. No value is checked or derived here, and rewardCount is kept as text rather than a
 * number.
 */
package com.tortaren.sdk.appcompat.model;

public class AppCompatPopWindowConfig
{
    private String title;
    private String adCode;
    private int multipleCount;
    private String text;
    private String rewardCount;
    private String rewardUnit;

    /**
     * Five of the six parameters are Strings, so passing them in the wrong order still compiles
     * but stores values in the wrong fields. There is no no-argument constructor, so every
     * instance starts with all six values supplied.
     */
    public AppCompatPopWindowConfig(String title, String adCode, int multipleCount, String text, String rewardCount, String rewardUnit)
    {
        this.title = title;
        this.adCode = adCode;
        this.multipleCount = multipleCount;
        this.text = text;
        this.rewardCount = rewardCount;
        this.rewardUnit = rewardUnit;
    }

    public String getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(String rewardCount) {
        this.rewardCount = rewardCount;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public void setRewardUnit(String rewardUnit) {
        this.rewardUnit = rewardUnit;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public int getMultipleCount() {
        return multipleCount;
    }

    public void setMultipleCount(int multipleCount) {
        this.multipleCount = multipleCount;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
            this.text = text;
    }
}
