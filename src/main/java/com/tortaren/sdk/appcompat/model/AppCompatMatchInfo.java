/*
 * Wraps a MatchModel holding one match flag, on top of AppCompatBaseInfo.
 */
package com.tortaren.sdk.appcompat.model;

import org.json.JSONObject;

public class AppCompatMatchInfo extends AppCompatBaseInfo {

    /**
     * An inner, non-static class, so creating one needs an enclosing AppCompatMatchInfo instance.
     */
    public class MatchModel {
        private boolean isMatch;

        public boolean isMatch() {
            return this.isMatch;
        }

        public void setMatch(boolean match) {
            this.isMatch = match;
        }
    }

    private MatchModel model;

    public MatchModel getModel() {
        return this.model;
    }

    public void setModel(MatchModel model) {
        this.model = model;
    }

    @Override
    public AppCompatBaseInfo jsonObjToJavaBean(JSONObject obj) {
        // Always returns null and ignores obj, so model changes only through setModel.
        return null;
    }
}
