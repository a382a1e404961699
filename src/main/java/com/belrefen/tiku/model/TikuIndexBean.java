/*
 * Holds the tiku home summary: accuracy, item count, study time, and a nested module status whose
 * app_paper part carries is_open and open_subject as strings. It has no parsing or logic of its
 * own; values arrive through setters or reflective mapping.
 */
package com.belrefen.tiku.model;

public class TikuIndexBean {

    private int accuracy;
    private int item_num;
    private String study_time;
    /**
     * Stays null until set, so getModule_info_status().getApp_paper() needs a null check at each
     * level.
     */
    private ModuleInfoStatusBean module_info_status;

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public int getItem_num() {
        return item_num;
    }

    public void setItem_num(int item_num) {
        this.item_num = item_num;
    }

    public String getStudy_time() {
        return study_time;
    }

    public void setStudy_time(String study_time) {
        this.study_time = study_time;
    }

    public ModuleInfoStatusBean getModule_info_status() {
        return module_info_status;
    }

    public void setModule_info_status(ModuleInfoStatusBean module_info_status) {
        this.module_info_status = module_info_status;
    }

    public static class ModuleInfoStatusBean {
        private AppPaperBean app_paper;

        public AppPaperBean getApp_paper() {
            return app_paper;
        }

        public void setApp_paper(AppPaperBean app_paper) {
            this.app_paper = app_paper;
        }

        public static class AppPaperBean {
            /**
             * Kept as a String rather than a boolean, so callers compare its text value.
             */
            private String is_open;
            private String open_subject;

            public String getIs_open() {
                return is_open;
            }

            public void setIs_open(String is_open) {
                this.is_open = is_open;
            }

            public String getOpen_subject() {
                return open_subject;
            }

            public void setOpen_subject(String open_subject) {
                this.open_subject = open_subject;
            }
        }
    }
}
