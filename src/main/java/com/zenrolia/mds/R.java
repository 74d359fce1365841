package com.zenrolia.mds;

public final class R {
    private R() {}

    public static final class color {
        public static int colorPrimary = 2131099702;
        public static int colorPrimaryDark = 2131099703;
        public static int iconBackground = 2131099781;
        public static int splashscreen_background = 2131100453;
        private color() {}
    }

    public static final class drawable {
        public static int assets_logo = 2131230842;
        public static int assets_splash_frames_frame_01 = 2131230843;
        public static int assets_splash_frames_frame_02 = 2131230844;
        public static int assets_splash_frames_frame_03 = 2131230845;
        public static int assets_splash_frames_frame_04 = 2131230846;
        public static int assets_splash_frames_frame_05 = 2131230847;
        public static int assets_splash_frames_frame_06 = 2131230848;
        public static int assets_splash_frames_frame_07 = 2131230849;
        public static int assets_splash_frames_frame_08 = 2131230850;
        public static int assets_splash_frames_frame_09 = 2131230851;
        public static int assets_splash_frames_frame_10 = 2131230852;
        public static int assets_splash_frames_frame_11 = 2131230853;
        public static int assets_splash_frames_frame_12 = 2131230854;
        public static int assets_splash_frames_frame_13 = 2131230855;
        public static int assets_splash_frames_frame_14 = 2131230856;
        public static int assets_splash_frames_frame_15 = 2131230857;
        public static int assets_splash_frames_frame_16 = 2131230858;
        public static int assets_splash_frames_frame_17 = 2131230859;
        public static int assets_splash_frames_frame_18 = 2131230860;
        public static int assets_splash_frames_frame_19 = 2131230861;
        public static int assets_splash_frames_frame_20 = 2131230862;
        public static int assets_splash_frames_frame_21 = 2131230863;
        public static int assets_splash_frames_frame_22 = 2131230864;
        public static int assets_splash_frames_frame_23 = 2131230865;
        public static int assets_splash_frames_frame_24 = 2131230866;
        public static int assets_splash_frames_frame_25 = 2131230867;
        public static int assets_splash_frames_frame_26 = 2131230868;
        public static int assets_splash_frames_frame_27 = 2131230869;
        public static int assets_splash_frames_frame_28 = 2131230870;
        public static int assets_splash_frames_frame_29 = 2131230871;
        public static int assets_splash_frames_frame_30 = 2131230872;
        public static int assets_splash_frames_frame_31 = 2131230873;
        public static int assets_splash_frames_frame_32 = 2131230874;
        public static int assets_splash_frames_frame_33 = 2131230875;
        public static int assets_splash_frames_frame_34 = 2131230876;
        public static int assets_splash_frames_frame_35 = 2131230877;
        public static int assets_splash_frames_frame_36 = 2131230878;
        public static int assets_splash_frames_frame_37 = 2131230879;
        public static int assets_splash_frames_frame_38 = 2131230880;
        public static int assets_splash_frames_frame_39 = 2131230881;
        public static int assets_splash_frames_frame_40 = 2131230882;
        public static int assets_splash_frames_frame_41 = 2131230883;
        public static int assets_splash_frames_frame_42 = 2131230884;
        public static int assets_splash_frames_frame_43 = 2131230885;
        public static int assets_splash_frames_frame_44 = 2131230886;
        public static int assets_splash_frames_frame_45 = 2131230887;
        public static int assets_splash_frames_frame_46 = 2131230888;
        public static int assets_splash_frames_frame_47 = 2131230889;
        public static int assets_splash_frames_frame_48 = 2131230890;
        public static int assets_splash_frames_frame_49 = 2131230891;
        public static int assets_splash_frames_frame_50 = 2131230892;
        public static int assets_splash_frames_frame_51 = 2131230893;
        public static int assets_splash_frames_frame_52 = 2131230894;
        public static int assets_splash_frames_frame_53 = 2131230895;
        public static int assets_splash_frames_frame_54 = 2131230896;
        public static int assets_splash_frames_frame_55 = 2131230897;
        public static int assets_splash_frames_frame_56 = 2131230898;
        public static int assets_splash_frames_frame_57 = 2131230899;
        public static int assets_splash_frames_frame_58 = 2131230900;
        public static int assets_splash_frames_frame_59 = 2131230901;
        public static int assets_splash_frames_frame_60 = 2131230902;
        public static int assets_splash_frames_frame_61 = 2131230903;
        public static int assets_splash_frames_frame_62 = 2131230904;
        public static int assets_splash_frames_frame_63 = 2131230905;
        public static int assets_splash_frames_frame_64 = 2131230906;
        public static int assets_splash_frames_frame_65 = 2131230907;
        public static int assets_splash_frames_frame_66 = 2131230908;
        public static int assets_splash_frames_frame_67 = 2131230909;
        public static int assets_splash_frames_frame_68 = 2131230910;
        public static int assets_splash_frames_frame_69 = 2131230911;
        public static int assets_splash_frames_frame_70 = 2131230912;
        public static int assets_splash_frames_frame_71 = 2131230913;
        public static int assets_splash_frames_frame_72 = 2131230914;
        public static int assets_splash_frames_frame_73 = 2131230915;
        public static int assets_splash_frames_frame_74 = 2131230916;
        public static int assets_splash_frames_frame_75 = 2131230917;
        public static int assets_splash_frames_frame_76 = 2131230918;
        public static int assets_splash_frames_frame_77 = 2131230919;
        public static int assets_splash_frames_frame_78 = 2131230920;
        public static int assets_splash_frames_frame_79 = 2131230921;
        public static int assets_splash_frames_frame_80 = 2131230922;
        public static int bg_alarm_circle = 2131230926;
        public static int bg_amount_pill = 2131230927;
        public static int bg_avatar_circle = 2131230928;
        public static int bg_btn_accept = 2131230929;
        public static int bg_btn_decline = 2131230930;
        public static int bg_btn_ghost = 2131230931;
        public static int bg_call_backdrop = 2131230932;
        public static int bg_icon_circle = 2131230933;
        public static int bg_info_box = 2131230934;
        public static int bg_item_row = 2131230935;
        public static int bg_meta_pill = 2131230936;
        public static int bg_notif_btn_accept = 2131230937;
        public static int bg_notif_btn_silence = 2131230938;
        public static int bg_notif_card = 2131230939;
        public static int bg_notif_price_pill = 2131230940;
        public static int bg_pill_channel = 2131230941;
        public static int bg_pill_channel_solid = 2131230942;
        public static int bg_pill_paid = 2131230943;
        public static int bg_ripple_circle = 2131230944;
        public static int bg_sheet_card = 2131230945;
        public static int ic_launcher_background = 2131231087;
        public static int order_logo = 2131231254;
        public static int rn_edit_text_material = 2131231263;
        public static int splashscreen_logo = 2131231268;
        private drawable() {}
    }

    public static final class id {
        public static int btnAcceptWide = 2131361910;
        public static int btnNotifAccept = 2131361911;
        public static int btnNotifSilence = 2131361912;
        public static int btnSilenceCall = 2131361913;
        public static int flAlarmContainer = 2131362072;
        public static int flIconCircle = 2131362073;
        public static int itemsListContainer = 2131362119;
        public static int llInfoBox = 2131362134;
        public static int notifBrandDot = 2131362209;
        public static int notifBrandText = 2131362210;
        public static int notifIcon = 2131362211;
        public static int notifPricePill = 2131362212;
        public static int notifSubtitle = 2131362213;
        public static int notifTitle = 2131362214;
        public static int tvAcceptBtnText = 2131362400;
        public static int tvAlarmTitle = 2131362401;
        public static int tvAvatarInitial = 2131362402;
        public static int tvCallerName = 2131362403;
        public static int tvCallerSub = 2131362404;
        public static int tvCardAmount = 2131362405;
        public static int tvCardOrderId = 2131362406;
        public static int tvCardTime = 2131362407;
        public static int tvChannelPill = 2131362408;
        public static int tvCustomerAddress = 2131362409;
        public static int tvCustomerName = 2131362410;
        public static int tvFootNote = 2131362411;
        public static int tvItemsSectionTitle = 2131362412;
        public static int tvPaymentTag = 2131362413;
        public static int tvSilenceBtnText = 2131362414;
        public static int tvWaitTimer = 2131362415;
        public static int vRippleRing = 2131362422;
        private id() {}
    }

    public static final class integer {
        public static int react_native_dev_server_port = 2131427398;
        private integer() {}
    }

    public static final class layout {
        public static int activity_incoming_call = 2131558428;
        public static int notification_heads_up_custom = 2131558530;
        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_foreground = 2131755009;
        public static int ic_launcher_round = 2131755010;
        private mipmap() {}
    }

    public static final class raw {
        public static int assets_order_ring_chime = 2131886080;
        public static int assets_scan_err = 2131886081;
        public static int assets_scan_ok = 2131886082;
        public static int bgmx = 2131886083;
        public static int keep = 2131886085;
        public static int new_order = 2131886086;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 2131886087;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 2131886088;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 2131886089;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 2131886090;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 2131886091;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands = 2131886092;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular = 2131886093;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid = 2131886094;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 2131886095;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 2131886096;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 2131886097;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 2131886098;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 2131886099;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 2131886100;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 2131886101;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 2131886102;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 2131886103;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 2131886104;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 2131886105;
        public static int node_modules_expogooglefonts_manrope_200extralight_manrope_200extralight = 2131886106;
        public static int node_modules_expogooglefonts_manrope_300light_manrope_300light = 2131886107;
        public static int node_modules_expogooglefonts_manrope_400regular_manrope_400regular = 2131886108;
        public static int node_modules_expogooglefonts_manrope_500medium_manrope_500medium = 2131886109;
        public static int node_modules_expogooglefonts_manrope_600semibold_manrope_600semibold = 2131886110;
        public static int node_modules_expogooglefonts_manrope_700bold_manrope_700bold = 2131886111;
        public static int node_modules_expogooglefonts_manrope_800extrabold_manrope_800extrabold = 2131886112;
        public static int node_modules_expogooglefonts_spacegrotesk_300light_spacegrotesk_300light = 2131886113;
        public static int node_modules_expogooglefonts_spacegrotesk_400regular_spacegrotesk_400regular = 2131886114;
        public static int node_modules_expogooglefonts_spacegrotesk_500medium_spacegrotesk_500medium = 2131886115;
        public static int node_modules_expogooglefonts_spacegrotesk_600semibold_spacegrotesk_600semibold = 2131886116;
        public static int node_modules_expogooglefonts_spacegrotesk_700bold_spacegrotesk_700bold = 2131886117;
        public static int order_ring_chime = 2131886118;
        public static int scan_err = 2131886119;
        public static int scan_ok = 2131886120;
        private raw() {}
    }

    public static final class string {
        public static int app_name = 2131951647;
        public static int default_web_client_id = 2131951726;
        public static int expo_runtime_version = 2131951800;
        public static int expo_splash_screen_resize_mode = 2131951801;
        public static int expo_splash_screen_status_bar_translucent = 2131951802;
        public static int expo_system_ui_user_interface_style = 2131951803;
        public static int firebase_database_url = 2131951818;
        public static int gcm_defaultSenderId = 2131951819;
        public static int google_api_key = 2131951823;
        public static int google_app_id = 2131951824;
        public static int google_crash_reporting_api_key = 2131951825;
        public static int google_storage_bucket = 2131951826;
        public static int project_id = 2131951962;
        public static int react_native_dev_server_ip = 2131951966;
        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2132017165;
        public static int Theme_App_SplashScreen = 2132017732;
        private style() {}
    }
}
