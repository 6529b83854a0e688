/*
 * Extends Theme with an icon path and bundle ID for a cross-promotion entry. The constructor only
 * passes the JSON to Theme, so both extra fields stay null until their setters run.
 */
package com.alvolor.plexiword.models;

import org.json.JSONObject;

public class CrossPromoTheme extends Theme {
    private String iconImagePath;
    private String bundleId;

    public CrossPromoTheme(JSONObject themeInfo) {
        super(themeInfo);
    }

    public String getIconImagePath() {
        return iconImagePath;
    }

    public void setIconImagePath(String iconImagePath) {
        this.iconImagePath = iconImagePath;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }
}
