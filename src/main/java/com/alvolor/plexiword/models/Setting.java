/*
 * Holds one settings entry with an id from SettingId, a SettingType, a title, a subtitle and an
 * int resource id, each with a plain getter and setter and no checks, so every field is null or 0
 * until set.
 */
package com.alvolor.plexiword.models;

public class Setting {
    private int resourceId;
    private String title;
    private String subTitle;

    /**
     * Stored through setType and read through getType; this class attaches no behaviour to either
     * constant.
     */
    public enum SettingType {
        SettingTypeSwitch,
        SettingTypeNormal
    }

    public enum SettingId {
        SettingSounds,
        SettingAlert,
        SettingShare,
        SettingAdvertisingOffer,
        SettingInterstitial,
        SettingAbout,
        SettingFeedback,
        SettingAccount,
        SettingAskUs,
        SettingRatePlexiword,
        SettingMoreGames
    }

    private SettingId id;
    private SettingType type;

    // getter method
    public SettingId getId() {
        return id;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public SettingType getType() {
        return type;
    }

    // setter method

    public void setId(SettingId id) {
        this.id = id;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(SettingType type) {
        this.type = type;
    }
}
