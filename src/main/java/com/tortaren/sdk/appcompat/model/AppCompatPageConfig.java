/*
 * Groups three page-appearance settings: a status bar, a toolbar and a set of button flags. Each
 * is an inner class, so creating one needs an AppCompatPageConfig instance. Setting a section
 * replaces it whole. All three sections are null until set, so callers must null-check the
 * getters. Only the status bar has logic: its dark and light flags interact, and the order of
 * setter calls changes what isDark() reports.
 */
package com.tortaren.sdk.appcompat.model;

public class AppCompatPageConfig {

    private QfqStatusbar statusbar;
    private QfqToolbar toolbar;
    private QfqButtonInfo buttonInfo;

    public QfqStatusbar getStatusbar() {
        return this.statusbar;
    }

    public void setStatusbar(QfqStatusbar statusbar) {
        this.statusbar = statusbar;
    }

    public QfqToolbar getToolbar() {
        return this.toolbar;
    }

    public void setToolbar(QfqToolbar toolbar) {
        this.toolbar = toolbar;
    }

    public QfqButtonInfo getButtonInfo() {
        return this.buttonInfo;
    }

    public void setButtonInfo(QfqButtonInfo buttonInfo) {
        this.buttonInfo = buttonInfo;
    }

    /**
     * With nothing set, both isDark and isLight are false, and isDark() still reports true.
     */
    public class QfqStatusbar {
        private boolean isDark;
        private boolean isLight;
        private boolean isPenetrable;
        private String statusbarColor;

        public boolean isDark() {
            // The stored dark flag is consulted only when isLight is true; otherwise dark is
            // reported. For example, a fresh object gives isDark() true. After setLight(true) and
            // setDark(false), it gives false.
            return isLight ? isDark : true;
        }

        public void setDark(boolean dark) {
            // Setting dark to true clears isLight. So setDark(true) followed by setLight(true)
            // leaves both getters true, while the reverse order leaves isLight false.
            if (dark) {
                this.isLight = false;
            }
            // Setting dark to false does not change isLight. If isLight is still false, isDark()
            // keeps returning true.
            this.isDark = dark;
        }

        public boolean isLight() {
            return this.isLight;
        }

        public void setLight(boolean isLight) {
            this.isLight = isLight;
        }

        public boolean isPenetrable() {
            return this.isPenetrable;
        }

        public void setPenetrable(boolean isPenetrable) {
            this.isPenetrable = isPenetrable;
        }

        public String getStatusbarColor() {
            return this.statusbarColor;
        }

        public void setStatusbarColor(String statusbarColor) {
            this.statusbarColor = statusbarColor;
        }
    }

    public class QfqToolbar {

        /**
         * Stored as a plain int with no range check, and 0 until set.
         */
        private int toolbarStatus;

        private String toolbarBgColor;

        private String title;

        public int getToolbarStatus() {
            return this.toolbarStatus;
        }

        public void setToolbarStatus(int toolbarStatus) {
            this.toolbarStatus = toolbarStatus;
        }

        public String getToolbarBgColor() {
            return this.toolbarBgColor;
        }

        public void setToolbarBgColor(String toolbarBgColor) {
            this.toolbarBgColor = toolbarBgColor;
        }

        public String getTitle() {
            return this.title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public class QfqButtonInfo {

        private boolean hasPullToRefresh;

        private boolean hasRefresh;

        private boolean hasBack;

        private boolean hasClose;

        private boolean hasInterceptBackBtn;

        /**
         * This getter has no is-prefix, unlike the other button flags, so bean-style tools will
         * not match it with setHasPullToRefresh.
         */
        public boolean hasPullToRefresh() {
            return this.hasPullToRefresh;
        }

        public void setHasPullToRefresh(boolean hasPullToRefresh) {
            this.hasPullToRefresh = hasPullToRefresh;
        }

        public boolean isHasRefresh() {
            return this.hasRefresh;
        }

        public void setHasRefresh(boolean hasRefresh) {
            this.hasRefresh = hasRefresh;
        }

        public boolean isHasBack() {
            return this.hasBack;
        }

        public void setHasBack(boolean hasBack) {
            this.hasBack = hasBack;
        }

        public boolean isHasClose() {
            return this.hasClose;
        }

        public void setHasClose(boolean hasClose) {
            this.hasClose = hasClose;
        }

        public boolean isHasInterceptBackBtn() {
            return this.hasInterceptBackBtn;
        }

        public void setHasInterceptBackBtn(boolean hasInterceptBackBtn) {
            this.hasInterceptBackBtn = hasInterceptBackBtn;
        }
    }
}
