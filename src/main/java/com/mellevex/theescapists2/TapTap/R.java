package com.mellevex.theescapists2.TapTap;

public final class R {
    public static final class anim {
        public static final int push_up_in=0x7f050008;
    }
    public static final class color {
        public static final int color_tap=0x7f090000;
        public static final int color_title=0x7f090001;
    }
    public static final class drawable {
        public static final int auth_tip_button=0x7f02000f;
        public static final int back=0x7f020010;
        public static final int bg_button=0x7f020011;
        public static final int bg_dialog_open=0x7f020012;
        public static final int bg_divider=0x7f020013;
        public static final int bottom_line=0x7f020015;
        public static final int close=0x7f02008c;
        public static final int dialog_bg_round=0x7f02008e;
        public static final int ic_close=0x7f02009d;
        public static final int ic_logo=0x7f02009f;
        public static final int ic_tap=0x7f0200a0;
        public static final int ic_tap_logo=0x7f0200a1;
        public static final int progress_bg=0x7f0200a3;
        public static final int tip_background=0x7f0200ac;
        public static final int tip_button_bg=0x7f0200ad;
    }
    public static final class id {
        public static final int bt_account_tip=0x7f0c0006;
        public static final int bt_guest_tip_enter=0x7f0c00f6;
        public static final int bt_guest_tip_quit=0x7f0c00f7;
        public static final int bt_guest_tip_real=0x7f0c00f5;
        public static final int bt_submit=0x7f0c00ff;
        public static final int dialog_choose_cn_iv=0x7f0c0135;
        public static final int dialog_choose_cn_tv=0x7f0c0136;
        public static final int dialog_choose_container=0x7f0c0133;
        public static final int dialog_choose_global_iv=0x7f0c0138;
        public static final int dialog_choose_global_tv=0x7f0c0139;
        public static final int dialog_close_button=0x7f0c0132;
        public static final int dialog_install_button=0x7f0c013c;
        public static final int dialog_install_container=0x7f0c013a;
        public static final int dialog_install_message=0x7f0c013b;
        public static final int dialog_loading_container=0x7f0c013d;
        public static final int dialog_open_cn_button=0x7f0c0134;
        public static final int dialog_open_global_button=0x7f0c0137;
        public static final int dialog_root=0x7f0c0131;
        public static final int et_identify=0x7f0c00fd;
        public static final int et_name=0x7f0c00fc;
        public static final int et_phone=0x7f0c00fe;
        public static final int ib_pop_count_close=0x7f0c013f;
        public static final int iv_auth_back=0x7f0c00f9;
        public static final int iv_auth_close=0x7f0c00fb;
        public static final int ll_auth_tip=0x7f0c0100;
        public static final int ll_guest_tip_switch=0x7f0c00f3;
        public static final int ll_real_container=0x7f0c00f8;
        public static final int ll_tip_container=0x7f0c00f0;
        public static final int pb_tip=0x7f0c0140;
        public static final int tv_account_tip=0x7f0c0005;
        public static final int tv_guest_tip_content=0x7f0c00f2;
        public static final int tv_guest_tip_title=0x7f0c00f1;
        public static final int tv_pop_count_content=0x7f0c013e;
        public static final int tv_progress_tip=0x7f0c0141;
        public static final int tv_real_tip=0x7f0c0101;
        public static final int tv_real_title=0x7f0c00fa;
        public static final int tv_switch=0x7f0c00f4;
    }
    public static final class layout {
        public static final int account_anti_tip_dialog=0x7f040000;
        public static final int account_tip_dialog=0x7f040001;
        public static final int dialog_limit_tip=0x7f040039;
        public static final int dialog_real_name=0x7f04003a;
        public static final int layout_dialog=0x7f04003f;
        public static final int pop_count_time_tip=0x7f040040;
        public static final int progress_tip_dialog=0x7f040041;
    }
    public static final class string {
        public static final int account_fail=0x7f080000;
        public static final int auth_tip=0x7f080001;
        public static final int dialog_choose_tap_cn=0x7f080011;
        public static final int dialog_choose_tap_global=0x7f080012;
        public static final int dialog_choose_title=0x7f080013;
        public static final int download_tap=0x7f080002;
        public static final int network_error_tip=0x7f080003;
        public static final int night_strict=0x7f080004;
        public static final int night_tip_15=0x7f080005;
        public static final int night_tip_seconds=0x7f080006;
        public static final int ok=0x7f080007;
        public static final int openTap=0x7f080008;
        public static final int pay_limit=0x7f080009;
        public static final int pay_month_limit=0x7f08000a;
        public static final int pay_strict=0x7f08000b;
        public static final int retry=0x7f08000c;
        public static final int taptap_alert_download_taptap=0x7f080014;
        public static final int taptap_alert_license_no=0x7f080015;
        public static final int taptap_string_checking_license=0x7f080016;
        public static final int taptap_string_download_taptap=0x7f080017;
        public static final int taptap_string_open_taptap=0x7f080018;
        public static final int time_limit=0x7f08000d;
        public static final int time_tip_15=0x7f08000e;
        public static final int time_tip_seconds=0x7f08000f;
        public static final int version_update=0x7f080010;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int tipDialog=0x7f070001;
    }
}
