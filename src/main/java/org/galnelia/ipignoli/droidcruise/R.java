package org.galnelia.ipignoli.droidcruise;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int gps_accuracy=0x7f070000;
        public static final int gps_accuracy_values=0x7f070001;
        public static final int orientation=0x7f070002;
        public static final int orientation_values=0x7f070003;
        public static final int speed_limits_pc=0x7f070004;
        public static final int speed_limits_pc_values=0x7f070005;
        public static final int tips=0x7f070006;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int border=0x7f020000;
        public static final int border_speed=0x7f020001;
        public static final int btn_radar=0x7f020002;
        public static final int btn_record_route_start=0x7f020003;
        public static final int btn_record_route_stop=0x7f020004;
        public static final int btn_tutor=0x7f020005;
        public static final int btn_volume_off=0x7f020006;
        public static final int btn_volume_on=0x7f020007;
        public static final int empty=0x7f020008;
        public static final int gps_alert=0x7f020009;
        public static final int gps_ok=0x7f02000a;
        public static final int gps_warning=0x7f02000b;
        public static final int ic_launcher_droidcruise=0x7f02000c;
        public static final int ic_list_radar=0x7f02000d;
        public static final int ic_list_radar_sent=0x7f02000e;
        public static final int ic_list_route=0x7f02000f;
        public static final int ic_list_route_sent=0x7f020010;
        public static final int ic_list_tutor=0x7f020011;
        public static final int ic_list_tutor_sent=0x7f020012;
        public static final int lcd_dark_0=0x7f020013;
        public static final int lcd_dark_1=0x7f020014;
        public static final int lcd_dark_2=0x7f020015;
        public static final int lcd_dark_3=0x7f020016;
        public static final int lcd_dark_4=0x7f020017;
        public static final int lcd_dark_5=0x7f020018;
        public static final int lcd_dark_6=0x7f020019;
        public static final int lcd_dark_7=0x7f02001a;
        public static final int lcd_dark_8=0x7f02001b;
        public static final int lcd_dark_9=0x7f02001c;
        public static final int lcd_dark_a=0x7f02001d;
        public static final int lcd_dark_alert_0=0x7f02001e;
        public static final int lcd_dark_alert_1=0x7f02001f;
        public static final int lcd_dark_alert_2=0x7f020020;
        public static final int lcd_dark_alert_3=0x7f020021;
        public static final int lcd_dark_alert_4=0x7f020022;
        public static final int lcd_dark_alert_5=0x7f020023;
        public static final int lcd_dark_alert_6=0x7f020024;
        public static final int lcd_dark_alert_7=0x7f020025;
        public static final int lcd_dark_alert_8=0x7f020026;
        public static final int lcd_dark_alert_9=0x7f020027;
        public static final int lcd_dark_alert_a=0x7f020028;
        public static final int lcd_dark_alert_dash=0x7f020029;
        public static final int lcd_dark_alert_m=0x7f02002a;
        public static final int lcd_dark_alert_x=0x7f02002b;
        public static final int lcd_dark_dash=0x7f02002c;
        public static final int lcd_dark_empty=0x7f02002d;
        public static final int lcd_dark_m=0x7f02002e;
        public static final int lcd_dark_ok_0=0x7f02002f;
        public static final int lcd_dark_ok_1=0x7f020030;
        public static final int lcd_dark_ok_2=0x7f020031;
        public static final int lcd_dark_ok_3=0x7f020032;
        public static final int lcd_dark_ok_4=0x7f020033;
        public static final int lcd_dark_ok_5=0x7f020034;
        public static final int lcd_dark_ok_6=0x7f020035;
        public static final int lcd_dark_ok_7=0x7f020036;
        public static final int lcd_dark_ok_8=0x7f020037;
        public static final int lcd_dark_ok_9=0x7f020038;
        public static final int lcd_dark_ok_a=0x7f020039;
        public static final int lcd_dark_ok_dash=0x7f02003a;
        public static final int lcd_dark_ok_m=0x7f02003b;
        public static final int lcd_dark_ok_x=0x7f02003c;
        public static final int lcd_dark_warning_0=0x7f02003d;
        public static final int lcd_dark_warning_1=0x7f02003e;
        public static final int lcd_dark_warning_2=0x7f02003f;
        public static final int lcd_dark_warning_3=0x7f020040;
        public static final int lcd_dark_warning_4=0x7f020041;
        public static final int lcd_dark_warning_5=0x7f020042;
        public static final int lcd_dark_warning_6=0x7f020043;
        public static final int lcd_dark_warning_7=0x7f020044;
        public static final int lcd_dark_warning_8=0x7f020045;
        public static final int lcd_dark_warning_9=0x7f020046;
        public static final int lcd_dark_warning_a=0x7f020047;
        public static final int lcd_dark_warning_dash=0x7f020048;
        public static final int lcd_dark_warning_m=0x7f020049;
        public static final int lcd_dark_warning_x=0x7f02004a;
        public static final int lcd_dark_x=0x7f02004b;
        public static final int stat_notify_gps_alert=0x7f02004c;
        public static final int stat_notify_gps_warning=0x7f02004d;
        public static final int stat_notify_radar=0x7f02004e;
        public static final int stat_notify_speed=0x7f02004f;
        public static final int stat_notify_tutor=0x7f020050;
    }
    public static final class id {
        public static final int btn_disclaimer=0x7f090001;
        public static final int btn_radar=0x7f090012;
        public static final int btn_record_route=0x7f090010;
        public static final int btn_tip_next=0x7f09001a;
        public static final int btn_tip_ok=0x7f090019;
        public static final int btn_tip_previous=0x7f090018;
        public static final int btn_tutor=0x7f090011;
        public static final int btn_volume=0x7f09000f;
        public static final int chk_disclaimer=0x7f090000;
        public static final int chk_tip=0x7f090017;
        public static final int droidcruise_preferences=0x7f09001b;
        public static final int droidcruise_recording_list=0x7f09001c;
        public static final int img_avgspeed_h=0x7f090007;
        public static final int img_avgspeed_t=0x7f090008;
        public static final int img_avgspeed_u=0x7f090009;
        public static final int img_gps_state=0x7f090003;
        public static final int img_sgtspeed_h=0x7f09000a;
        public static final int img_sgtspeed_t=0x7f09000b;
        public static final int img_sgtspeed_u=0x7f09000c;
        public static final int img_speed_h=0x7f090004;
        public static final int img_speed_t=0x7f090005;
        public static final int img_speed_u=0x7f090006;
        public static final int recording_date=0x7f090014;
        public static final int recording_icon=0x7f090013;
        public static final int recording_locality=0x7f090015;
        public static final int txt_end=0x7f09000e;
        public static final int txt_limit=0x7f09000d;
        public static final int txt_route=0x7f090002;
        public static final int txt_tip=0x7f090016;
    }
    public static final class layout {
        public static final int disclaimer=0x7f030000;
        public static final int main=0x7f030001;
        public static final int recording_list=0x7f030002;
        public static final int row_recording=0x7f030003;
        public static final int tip=0x7f030004;
    }
    public static final class menu {
        public static final int droidcruise_menu=0x7f080000;
    }
    public static final class raw {
        public static final int routes=0x7f050000;
    }
    public static final class string {
        public static final int Always_show_notifications=0x7f060001;
        public static final int AverageSpeed=0x7f060002;
        public static final int Cancel=0x7f060003;
        public static final int Delete_recording=0x7f060006;
        public static final int Device_identification=0x7f060007;
        public static final int Device_not_ready=0x7f060008;
        public static final int Disclaimer=0x7f060009;
        public static final int Enable_TTS_for_notifications=0x7f06000b;
        public static final int End=0x7f06000c;
        public static final int GPS=0x7f060011;
        public static final int GPS_accuracy=0x7f060012;
        public static final int GPS_alert=0x7f060013;
        public static final int GPS_is_disabled_do_you_wish_to_activate_it=0x7f060014;
        public static final int GPS_is_disabled_or_bad_satellite_reception=0x7f060015;
        public static final int GPS_unavailable=0x7f060016;
        public static final int I_agree=0x7f060017;
        public static final int Inaccurate_GPS_position=0x7f060019;
        public static final int Information_recorded=0x7f06001a;
        public static final int Information_sent_Thanks=0x7f06001b;
        public static final int Lim=0x7f06001c;
        public static final int Location_posting=0x7f06001d;
        public static final int Next=0x7f06001e;
        public static final int Orientation=0x7f060020;
        public static final int Please_slow_down=0x7f060021;
        public static final int Possible_bad_satellite_reception=0x7f060022;
        public static final int Preferences=0x7f060023;
        public static final int Press_back_again_to_exit=0x7f060024;
        public static final int Previous=0x7f060025;
        public static final int Radar_alert=0x7f060026;
        public static final int Really_delete_selected_recording=0x7f060027;
        public static final int Recording_deleted=0x7f060028;
        public static final int Recording_deletion=0x7f060029;
        public static final int Recording_list=0x7f06002a;
        public static final int Recording_load=0x7f06002b;
        public static final int Recording_retrieve=0x7f06002c;
        public static final int Road_monitored_by_tutor=0x7f060042;
        public static final int Route_data_loading_complete=0x7f06002d;
        public static final int Route_loading=0x7f06002e;
        public static final int Route_posting=0x7f06002f;
        public static final int Route_recording_started=0x7f060030;
        public static final int Send_recording=0x7f060031;
        public static final int Send_recordings_immediately=0x7f060032;
        public static final int Send_recordings_immediately_after_registration=0x7f060033;
        public static final int Selected_recording_as_already_been_sent=0x7f060034;
        public static final int Set_gps_accuracy=0x7f060035;
        public static final int Set_speed_limit_pc=0x7f060036;
        public static final int Show_disclaimer=0x7f060037;
        public static final int Show_notifications_even_when_the_app_is_not_active=0x7f060039;
        public static final int Show_tips=0x7f06003a;
        public static final int Speed=0x7f06003c;
        public static final int Speed_alert=0x7f06003d;
        public static final int Speed_control_approaching=0x7f06003e;
        public static final int Speed_limit=0x7f06003f;
        public static final int Speed_limit_overlayed=0x7f060040;
        public static final int Suggested_speed=0x7f060041;
        public static final int Tip=0x7f060043;
        public static final int Tutor_alert=0x7f060045;
        public static final int Tutor_free_route=0x7f060044;
        public static final int Use_TTS=0x7f060046;
        public static final int Watch_your_speed=0x7f060049;
        public static final int app_name=0x7f060000;
        public static final int change_orientation=0x7f060004;
        public static final int database=0x7f060005;
        public static final int disclaimer_text=0x7f06000a;
        public static final int err_archive_not_valid=0x7f06000d;
        public static final int err_on=0x7f06000e;
        public static final int err_on_route_load=0x7f06000f;
        public static final int err_unhandled_tag=0x7f060010;
        public static final int in_progress=0x7f060018;
        public static final int ok=0x7f06001f;
        public static final int show_disclaimer_at_startup=0x7f060038;
        public static final int show_tips_at_startup=0x7f06003b;
        public static final int volume_off=0x7f060047;
        public static final int volume_on=0x7f060048;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
