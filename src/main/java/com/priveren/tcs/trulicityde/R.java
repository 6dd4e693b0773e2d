package com.priveren.tcs.trulicityde;

public final class R {

    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adSizes = 2130771969;
        public static final int adUnitId = 2130771970;
        public static final int barColor = 2130771988;
        public static final int barLength = 2130771996;
        public static final int barWidth = 2130771995;
        public static final int buyButtonAppearance = 2130772006;
        public static final int buyButtonHeight = 2130772003;
        public static final int buyButtonText = 2130772005;
        public static final int buyButtonWidth = 2130772004;
        public static final int cameraBearing = 2130771972;
        public static final int cameraTargetLat = 2130771973;
        public static final int cameraTargetLng = 2130771974;
        public static final int cameraTilt = 2130771975;
        public static final int cameraZoom = 2130771976;
        public static final int circleColor = 2130771993;
        public static final int contourColor = 2130771997;
        public static final int contourSize = 2130771998;
        public static final int delayMillis = 2130771992;
        public static final int environment = 2130772000;
        public static final int fragmentMode = 2130772002;
        public static final int fragmentStyle = 2130772001;
        public static final int mapType = 2130771971;
        public static final int maskedWalletDetailsBackground = 2130772009;
        public static final int maskedWalletDetailsButtonBackground = 2130772011;
        public static final int maskedWalletDetailsButtonTextAppearance = 2130772010;
        public static final int maskedWalletDetailsHeaderTextAppearance = 2130772008;
        public static final int maskedWalletDetailsLogoImageType = 2130772013;
        public static final int maskedWalletDetailsLogoTextColor = 2130772012;
        public static final int maskedWalletDetailsTextAppearance = 2130772007;
        public static final int radius = 2130771994;
        public static final int rimColor = 2130771989;
        public static final int rimWidth = 2130771990;
        public static final int spinSpeed = 2130771991;
        public static final int text = 2130771985;
        public static final int textColor = 2130771986;
        public static final int textSize = 2130771987;
        public static final int theme = 2130771999;
        public static final int uiCompass = 2130771977;
        public static final int uiRotateGestures = 2130771978;
        public static final int uiScrollGestures = 2130771979;
        public static final int uiTiltGestures = 2130771980;
        public static final int uiZoomControls = 2130771981;
        public static final int uiZoomGestures = 2130771982;
        public static final int useViewLifecycle = 2130771983;
        public static final int zOrderOnTop = 2130771984;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131099648;
        public static final int common_signin_btn_dark_text_default = 2131099649;
        public static final int common_signin_btn_dark_text_disabled = 2131099650;
        public static final int common_signin_btn_dark_text_focused = 2131099651;
        public static final int common_signin_btn_dark_text_pressed = 2131099652;
        public static final int common_signin_btn_default_background = 2131099653;
        public static final int common_signin_btn_light_text_default = 2131099654;
        public static final int common_signin_btn_light_text_disabled = 2131099655;
        public static final int common_signin_btn_light_text_focused = 2131099656;
        public static final int common_signin_btn_light_text_pressed = 2131099657;
        public static final int common_signin_btn_text_dark = 2131099671;
        public static final int common_signin_btn_text_light = 2131099672;
        public static final int wallet_bright_foreground_disabled_holo_light = 2131099658;
        public static final int wallet_bright_foreground_holo_dark = 2131099659;
        public static final int wallet_bright_foreground_holo_light = 2131099660;
        public static final int wallet_dim_foreground_disabled_holo_dark = 2131099661;
        public static final int wallet_dim_foreground_holo_dark = 2131099662;
        public static final int wallet_dim_foreground_inverse_disabled_holo_dark = 2131099663;
        public static final int wallet_dim_foreground_inverse_holo_dark = 2131099664;
        public static final int wallet_highlighted_text_holo_dark = 2131099665;
        public static final int wallet_highlighted_text_holo_light = 2131099666;
        public static final int wallet_hint_foreground_holo_dark = 2131099667;
        public static final int wallet_hint_foreground_holo_light = 2131099668;
        public static final int wallet_holo_blue_light = 2131099669;
        public static final int wallet_link_text_light = 2131099670;
        public static final int wallet_primary_text_holo_light = 2131099673;
        public static final int wallet_secondary_text_holo_dark = 2131099674;
    }

    public static final class drawable {
        public static final int common_signin_btn_icon_dark = 2130837504;
        public static final int common_signin_btn_icon_disabled_dark = 2130837505;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837506;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837507;
        public static final int common_signin_btn_icon_disabled_light = 2130837508;
        public static final int common_signin_btn_icon_focus_dark = 2130837509;
        public static final int common_signin_btn_icon_focus_light = 2130837510;
        public static final int common_signin_btn_icon_light = 2130837511;
        public static final int common_signin_btn_icon_normal_dark = 2130837512;
        public static final int common_signin_btn_icon_normal_light = 2130837513;
        public static final int common_signin_btn_icon_pressed_dark = 2130837514;
        public static final int common_signin_btn_icon_pressed_light = 2130837515;
        public static final int common_signin_btn_text_dark = 2130837516;
        public static final int common_signin_btn_text_disabled_dark = 2130837517;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837518;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837519;
        public static final int common_signin_btn_text_disabled_light = 2130837520;
        public static final int common_signin_btn_text_focus_dark = 2130837521;
        public static final int common_signin_btn_text_focus_light = 2130837522;
        public static final int common_signin_btn_text_light = 2130837523;
        public static final int common_signin_btn_text_normal_dark = 2130837524;
        public static final int common_signin_btn_text_normal_light = 2130837525;
        public static final int common_signin_btn_text_pressed_dark = 2130837526;
        public static final int common_signin_btn_text_pressed_light = 2130837527;
        public static final int ic_action_next_item = 2130837528;
        public static final int ic_action_previous_item = 2130837529;
        public static final int ic_action_remove = 2130837530;
        public static final int ic_notif = 2130837531;
        public static final int ic_plusone_medium_off_client = 2130837532;
        public static final int ic_plusone_small_off_client = 2130837533;
        public static final int ic_plusone_standard_off_client = 2130837534;
        public static final int ic_plusone_tall_off_client = 2130837535;
        public static final int icon = 2130837536;
        public static final int powered_by_google_dark = 2130837537;
        public static final int powered_by_google_light = 2130837538;
        public static final int screen = 2130837539;
    }

    public static final class id {
        public static final int book_now = 2131296270;
        public static final int buyButton = 2131296266;
        public static final int buy_now = 2131296271;
        public static final int buy_with_google = 2131296272;
        public static final int classic = 2131296273;
        public static final int grayscale = 2131296274;
        public static final int holo_dark = 2131296261;
        public static final int holo_light = 2131296262;
        public static final int hybrid = 2131296256;
        public static final int match_parent = 2131296268;
        public static final int monochrome = 2131296275;
        public static final int none = 2131296257;
        public static final int normal = 2131296258;
        public static final int production = 2131296263;
        public static final int progressBarDownload = 2131296277;
        public static final int sandbox = 2131296264;
        public static final int satellite = 2131296259;
        public static final int selectionDetails = 2131296267;
        public static final int strict_sandbox = 2131296265;
        public static final int terrain = 2131296260;
        public static final int textView1 = 2131296276;
        public static final int videoView = 2131296278;
        public static final int wrap_content = 2131296269;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131165184;
    }

    public static final class layout {
        public static final int progress_bar_activity_view = 2130903040;
        public static final int video_layout_view = 2130903041;
    }

    public static final class string {
        public static final int activity_name = 2131034144;
        public static final int app_name = 2131034145;
        public static final int auth_client_needs_enabling_title = 2131034112;
        public static final int auth_client_needs_installation_title = 2131034113;
        public static final int auth_client_needs_update_title = 2131034114;
        public static final int auth_client_play_services_err_notification_msg = 2131034115;
        public static final int auth_client_requested_by_msg = 2131034116;
        public static final int auth_client_using_bad_version_title = 2131034117;
        public static final int common_google_play_services_enable_button = 2131034118;
        public static final int common_google_play_services_enable_text = 2131034119;
        public static final int common_google_play_services_enable_title = 2131034120;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131034121;
        public static final int common_google_play_services_install_button = 2131034122;
        public static final int common_google_play_services_install_text_phone = 2131034123;
        public static final int common_google_play_services_install_text_tablet = 2131034124;
        public static final int common_google_play_services_install_title = 2131034125;
        public static final int common_google_play_services_invalid_account_text = 2131034126;
        public static final int common_google_play_services_invalid_account_title = 2131034127;
        public static final int common_google_play_services_needs_enabling_title = 2131034128;
        public static final int common_google_play_services_network_error_text = 2131034129;
        public static final int common_google_play_services_network_error_title = 2131034130;
        public static final int common_google_play_services_notification_needs_installation_title = 2131034131;
        public static final int common_google_play_services_notification_needs_update_title = 2131034132;
        public static final int common_google_play_services_notification_ticker = 2131034133;
        public static final int common_google_play_services_unknown_issue = 2131034134;
        public static final int common_google_play_services_unsupported_date_text = 2131034135;
        public static final int common_google_play_services_unsupported_text = 2131034136;
        public static final int common_google_play_services_unsupported_title = 2131034137;
        public static final int common_google_play_services_update_button = 2131034138;
        public static final int common_google_play_services_update_text = 2131034139;
        public static final int common_google_play_services_update_title = 2131034140;
        public static final int common_signin_button_text = 2131034141;
        public static final int common_signin_button_text_long = 2131034142;
        public static final int launcher_name = 2131034146;
        public static final int wallet_buy_button_place_holder = 2131034143;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131230720;
        public static final int WalletFragmentDefaultButtonTextAppearance = 2131230721;
        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 2131230722;
        public static final int WalletFragmentDefaultDetailsTextAppearance = 2131230723;
        public static final int WalletFragmentDefaultStyle = 2131230724;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] MapAttrs = {R.attr.mapType, R.attr.cameraBearing, R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.uiCompass, R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiTiltGestures, R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop};
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
        public static final int[] ProgressWheel = {R.attr.text, R.attr.textColor, R.attr.textSize, R.attr.barColor, R.attr.rimColor, R.attr.rimWidth, R.attr.spinSpeed, R.attr.delayMillis, R.attr.circleColor, R.attr.radius, R.attr.barWidth, R.attr.barLength, R.attr.contourColor, R.attr.contourSize};
        public static final int ProgressWheel_barColor = 3;
        public static final int ProgressWheel_barLength = 11;
        public static final int ProgressWheel_barWidth = 10;
        public static final int ProgressWheel_circleColor = 8;
        public static final int ProgressWheel_contourColor = 12;
        public static final int ProgressWheel_contourSize = 13;
        public static final int ProgressWheel_delayMillis = 7;
        public static final int ProgressWheel_radius = 9;
        public static final int ProgressWheel_rimColor = 4;
        public static final int ProgressWheel_rimWidth = 5;
        public static final int ProgressWheel_spinSpeed = 6;
        public static final int ProgressWheel_text = 0;
        public static final int ProgressWheel_textColor = 1;
        public static final int ProgressWheel_textSize = 2;
        public static final int[] WalletFragmentOptions = {R.attr.theme, R.attr.environment, R.attr.fragmentStyle, R.attr.fragmentMode};
        public static final int WalletFragmentOptions_environment = 1;
        public static final int WalletFragmentOptions_fragmentMode = 3;
        public static final int WalletFragmentOptions_fragmentStyle = 2;
        public static final int WalletFragmentOptions_theme = 0;
        public static final int[] WalletFragmentStyle = {R.attr.buyButtonHeight, R.attr.buyButtonWidth, R.attr.buyButtonText, R.attr.buyButtonAppearance, R.attr.maskedWalletDetailsTextAppearance, R.attr.maskedWalletDetailsHeaderTextAppearance, R.attr.maskedWalletDetailsBackground, R.attr.maskedWalletDetailsButtonTextAppearance, R.attr.maskedWalletDetailsButtonBackground, R.attr.maskedWalletDetailsLogoTextColor, R.attr.maskedWalletDetailsLogoImageType};
        public static final int WalletFragmentStyle_buyButtonAppearance = 3;
        public static final int WalletFragmentStyle_buyButtonHeight = 0;
        public static final int WalletFragmentStyle_buyButtonText = 2;
        public static final int WalletFragmentStyle_buyButtonWidth = 1;
        public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 6;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 8;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 7;
        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 5;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 10;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;
        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 4;
    }

    public static final class xml {
        public static final int config = 2130968576;
    }
}
