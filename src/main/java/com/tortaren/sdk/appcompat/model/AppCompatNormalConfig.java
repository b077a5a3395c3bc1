/*
 * Carries a NormalModel of five integer settings (times, interval, turn, slide, due) on top of
 * AppCompatBaseInfo. Nothing here reads the JSON: the model is filled only through setModel and
 * the model's setters, and every integer is 0 until set.
 */
package com.tortaren.sdk.appcompat.model;

import org.json.JSONObject;

public class AppCompatNormalConfig extends AppCompatBaseInfo {

    /**
     * A non-static inner class, so a NormalModel can only be created with an AppCompatNormalConfig
     * instance as its outer object. No setter checks its range, so negative values are kept as
     * given.
     */
    public class NormalModel {
        private int times;
        private int interval;
        private int turn;
        private int slide;
        private int due;

        public int getTimes() {
            return this.times;
        }

        public void setTimes(int times) {
            this.times = times;
        }

        public int getInterval() {
            return this.interval;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public int getTurn() {
            return this.turn;
        }

        public void setTurn(int turn) {
            this.turn = turn;
        }

        public int getSlide() {
            return this.slide;
        }

        public void setSlide(int slide) {
            this.slide = slide;
        }

        public int getDue() {
            return this.due;
        }

        public void setDue(int due) {
            this.due = due;
        }
    }

    private NormalModel model;

    public NormalModel getModel() {
        return this.model;
    }

    public void setModel(NormalModel model) {
        this.model = model;
    }

    @Override
    public AppCompatBaseInfo jsonObjToJavaBean(JSONObject obj) {
        return null;
    }
}
