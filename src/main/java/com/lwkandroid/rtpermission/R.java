package com.lwkandroid.rtpermission;

public final class R {

    private R() {
    }

    public static final class color {
        public static final int black_rtdialog = 2131099685;
        public static final int green_rtdialog = 2131099800;

        private color() {
        }
    }

    public static final class dimen {
        public static final int radius_bg_rtdialog = 2131165532;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ic_body_sensor = 2131230970;
        public static final int ic_audio = 2131230966;
        public static final int ic_calendar = 2131230974;
        public static final int ic_camera = 2131230976;
        public static final int ic_contact = 2131230996;
        public static final int ic_location = 2131231028;
        public static final int ic_phone = 2131231041;
        public static final int ic_sdcard = 2131231052;
        public static final int ic_sms = 2131231059;
        public static final int ic_unkonw_permission = 2131231060;

        private drawable() {
        }
    }

    public static final class id {
        public static final int lv_rtdialog = 2131296622;
        public static final int tv_rtdialog_title = 2131296871;
        public static final int tv_rtdialog_negative = 2131296869;
        public static final int img_permission_logo = 2131296570;
        public static final int tv_permission_name = 2131296863;
        public static final int tv_permission_desc = 2131296862;
        public static final int tv_rtdialog_message = 2131296868;
        public static final int tv_rtdialog_positive = 2131296870;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_rtpermission = 2131492893;
        public static final int layout_rtdialog = 2131492977;
        public static final int listitem_rtdialog = 2131492980;

        private layout() {
        }
    }

    public static final class string {
        public static final int rtpermission_rationale_dialog_message = 2131821058;
        public static final int rtpermission_dialog_title = 2131821054;
        public static final int rationale_camera = 2131821041;
        public static final int rationale_location = 2131821043;
        public static final int rtpermission_nerverask_dialog_message = 2131821056;
        public static final int rationale_calendar = 2131821040;
        public static final int permission_audio = 2131821028;
        public static final int rationale_audio = 2131821039;
        public static final int permission_camera = 2131821030;
        public static final int permission_calendar = 2131821029;
        public static final int rationale_contact = 2131821042;
        public static final int permission_contact = 2131821031;
        public static final int permission_unkown = 2131821037;
        public static final int rationale_sensors = 2131821046;
        public static final int rationale_sdcard = 2131821045;
        public static final int rationale_sms = 2131821047;
        public static final int rationale_phone = 2131821044;
        public static final int permission_phone = 2131821033;
        public static final int rtpermission_nerverask_dialog_cancel = 2131821055;
        public static final int rtpermission_nerverask_dialog_setting = 2131821057;
        public static final int rationale_unknow = 2131821048;
        public static final int permission_sensors = 2131821035;
        public static final int permission_sdcard = 2131821034;
        public static final int permission_sms = 2131821036;
        public static final int permission_location = 2131821032;
        public static final int rtpermission_rationale_dialog_next = 2131821059;

        private string() {
        }
    }

    public static final class style {
        public static final int RTPActStyle = 2131886357;

        private style() {
        }
    }
}
