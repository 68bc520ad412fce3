// Holder of the promote item type; getPromoteInfo answers a bare array of DataBean.
package com.huafu.doraemon.data.response.course;

public class InfoPromoteResponse {

    /** One promoted course, teacher, pass card or ticket. */
    public static class DataBean {
        private String targetId;
        private String targetName;
        private String targetDesc;
        private String targetImageUrl;
        private String activeCount;
        private String promoteType;
        private String planAvailable;
        private int orderNum;

        public String getTargetId() { return targetId; }
        public String getTargetName() { return targetName; }
        public String getTargetDesc() { return targetDesc; }
        public String getTargetImageUrl() { return targetImageUrl; }
        public String getActiveCount() { return activeCount; }
        public String getPromoteType() { return promoteType; }
        public String getPlanAvailable() { return planAvailable; }
        public int getOrderNum() { return orderNum; }
    }
}
