/*
 * Carries a list of AppCompatRewardPreviewInfo entries inside a QfqRewardPreviewModel, on top of
 * AppCompatBaseInfo.
 */
package com.tortaren.sdk.appcompat.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppCompatRewardPreview extends AppCompatBaseInfo {

    public class QfqRewardPreviewModel {

        /**
         * Starts as an empty list, so getRewardList never returns null unless setRewardList(null)
         * is called. The getter hands out this live list.
         */
        private List<AppCompatRewardPreviewInfo> list = new ArrayList<>();

        public List<AppCompatRewardPreviewInfo> getRewardList() {
            return this.list;
        }

        public void setRewardList(List<AppCompatRewardPreviewInfo> data) {
            this.list = data;
        }
    }

    private QfqRewardPreviewModel model;

    public QfqRewardPreviewModel getModel() {
        return this.model;
    }

    public void setModel(QfqRewardPreviewModel model) {
        this.model = model;
    }

    @Override
    public AppCompatBaseInfo jsonObjToJavaBean(JSONObject obj) {
        return null;
    }
}
