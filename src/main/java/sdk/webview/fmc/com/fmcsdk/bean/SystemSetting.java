/*
 * Server settings response: the common fields plus one record holding eight settings, IS_GPS
 * through MOBILE_TITLE_RIGHT_COLOR, all kept as strings. Each getter and setter carries a fastjson
 * @JSONField naming its upper-case key, so reading and writing use exactly those keys rather than
 * names derived from the accessor. The record stays null until set.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;

/**
 * 服务器的系统参数设置
 */
public class SystemSetting extends BaseData {
    private RecordBean record;

    public RecordBean getRecord() {
        return record;
    }

    public void setRecord(RecordBean record) {
        this.record = record;
    }

    public static class RecordBean {
        /**
         * Every value, COMPRESSION_SIZE and TRAJECTORY_CYCLE included, stays a String. Converting
         * to numbers or flags is up to the caller, and an absent key leaves null.
         */
        private String IS_GPS;
        private String TRAJECTORY_CYCLE;
        private String APP_START_PAGE_IMG;
        private String ABOUT_PAGE_IMG;
        private String COMPRESSION_SIZE;
        private String MOBILE_FONT_COLOR;
        private String MOBILE_TITLE_LEFT_COLOR;
        private String MOBILE_TITLE_RIGHT_COLOR;

        /**
         * A getter and its setter must carry the same name; if they differ, serialising writes one
         * key while parsing expects another.
         */
        @JSONField(name = "IS_GPS")
        public String getIS_GPS() {
            return IS_GPS;
        }

        @JSONField(name = "IS_GPS")
        public void setIS_GPS(String IS_GPS) {
            this.IS_GPS = IS_GPS;
        }

        @JSONField(name = "TRAJECTORY_CYCLE")
        public String getTRAJECTORY_CYCLE() {
            return TRAJECTORY_CYCLE;
        }

        @JSONField(name = "TRAJECTORY_CYCLE")
        public void setTRAJECTORY_CYCLE(String TRAJECTORY_CYCLE) {
            this.TRAJECTORY_CYCLE = TRAJECTORY_CYCLE;
        }

        @JSONField(name = "APP_START_PAGE_IMG")
        public String getAPP_START_PAGE_IMG() {
            return APP_START_PAGE_IMG;
        }

        @JSONField(name = "APP_START_PAGE_IMG")
        public void setAPP_START_PAGE_IMG(String APP_START_PAGE_IMG) {
            this.APP_START_PAGE_IMG = APP_START_PAGE_IMG;
        }

        @JSONField(name = "ABOUT_PAGE_IMG")
        public String getABOUT_PAGE_IMG() {
            return ABOUT_PAGE_IMG;
        }

        @JSONField(name = "ABOUT_PAGE_IMG")
        public void setABOUT_PAGE_IMG(String ABOUT_PAGE_IMG) {
            this.ABOUT_PAGE_IMG = ABOUT_PAGE_IMG;
        }

        @JSONField(name = "COMPRESSION_SIZE")
        public String getCOMPRESSION_SIZE() {
            return COMPRESSION_SIZE;
        }

        @JSONField(name = "COMPRESSION_SIZE")
        public void setCOMPRESSION_SIZE(String COMPRESSION_SIZE) {
            this.COMPRESSION_SIZE = COMPRESSION_SIZE;
        }

        @JSONField(name = "MOBILE_FONT_COLOR")
        public String getMOBILE_FONT_COLOR() {
            return MOBILE_FONT_COLOR;
        }

        @JSONField(name = "MOBILE_FONT_COLOR")
        public void setMOBILE_FONT_COLOR(String MOBILE_FONT_COLOR) {
            this.MOBILE_FONT_COLOR = MOBILE_FONT_COLOR;
        }

        @JSONField(name = "MOBILE_TITLE_LEFT_COLOR")
        public String getMOBILE_TITLE_LEFT_COLOR() {
            return MOBILE_TITLE_LEFT_COLOR;
        }

        @JSONField(name = "MOBILE_TITLE_LEFT_COLOR")
        public void setMOBILE_TITLE_LEFT_COLOR(String MOBILE_TITLE_LEFT_COLOR) {
            this.MOBILE_TITLE_LEFT_COLOR = MOBILE_TITLE_LEFT_COLOR;
        }

        /**
         * Adding a setting means adding a field plus a getter and setter pair, both annotated with
         * the same upper-case key.
         */
        @JSONField(name = "MOBILE_TITLE_RIGHT_COLOR")
        public String getMOBILE_TITLE_RIGHT_COLOR() {
            return MOBILE_TITLE_RIGHT_COLOR;
        }

        @JSONField(name = "MOBILE_TITLE_RIGHT_COLOR")
        public void setMOBILE_TITLE_RIGHT_COLOR(String MOBILE_TITLE_RIGHT_COLOR) {
            this.MOBILE_TITLE_RIGHT_COLOR = MOBILE_TITLE_RIGHT_COLOR;
        }
    }
}
