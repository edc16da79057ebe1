package com.h5g.high5casino;

public final class R {
    private R() {}

    public static final class array {
        public static int com_google_firebase_crashlytics_build_ids_arch = 2130903043;
        public static int com_google_firebase_crashlytics_build_ids_build_id = 2130903044;
        public static int com_google_firebase_crashlytics_build_ids_lib = 2130903045;

        private array() {}
    }

    public static final class color {
        public static int transparent = 2131099809;

        private color() {}
    }

    public static final class drawable {
        public static int icon_background = 2131231006;
        public static int icon_foreground = 2131231007;
        public static int splash = 2131231030;
        public static int webview_close_btn = 2131231036;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_background = 2131689473;
        public static int ic_launcher_foreground = 2131689474;
        public static int ic_launcher_round = 2131689475;

        private mipmap() {}
    }

    public static final class string {
        public static int APP_NAME_LIVE = 2131886080;
        public static int APP_URL = 2131886081;
        public static int BRANCH_KEY_LIVE = 2131886082;
        public static int BRANCH_KEY_TEST = 2131886083;
        public static int EXIT = 2131886084;
        public static int INFO = 2131886085;
        public static int NO = 2131886086;
        public static int SETTINGS = 2131886087;
        public static int YES = 2131886088;
        public static int app_name = 2131886173;
        public static int appsflyer_dev_key = 2131886207;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131886215;
        public static int default_web_client_id = 2131886260;
        public static int facebook_live_app_id = 2131886261;
        public static int facebook_live_client_token = 2131886262;
        public static int filter_high5casino = 2131886267;
        public static int filter_high5casinorealslots = 2131886268;
        public static int filter_title_deeplink = 2131886269;
        public static int firebase_database_url = 2131886277;
        public static int firebase_dev_apiKey = 2131886278;
        public static int firebase_dev_applicationId = 2131886279;
        public static int firebase_dev_databaseUrl = 2131886280;
        public static int firebase_dev_projectId = 2131886281;
        public static int firebase_dev_storageBucket = 2131886282;
        public static int firebase_prod_apiKey = 2131886283;
        public static int firebase_prod_applicationId = 2131886284;
        public static int firebase_prod_databaseUrl = 2131886285;
        public static int firebase_prod_projectId = 2131886286;
        public static int firebase_prod_storageBucket = 2131886287;
        public static int gcm_defaultSenderId = 2131886288;
        public static int google_api_key = 2131886293;
        public static int google_app_id = 2131886294;
        public static int google_crash_reporting_api_key = 2131886295;
        public static int google_storage_bucket = 2131886296;
        public static int project_id = 2131886311;
        public static int text_button_cancel = 2131886321;
        public static int text_button_cancel_verify = 2131886322;
        public static int text_button_pause = 2131886323;
        public static int text_button_resume = 2131886324;
        public static int text_button_resume_cellular = 2131886325;
        public static int text_button_wifi_settings = 2131886326;
        public static int text_paused_cellular = 2131886327;
        public static int text_paused_cellular_2 = 2131886328;
        public static int text_validation_complete = 2131886329;
        public static int text_validation_failed = 2131886330;
        public static int text_verifying_download = 2131886331;
        public static int web_client_id = 2131886333;

        private string() {}
    }

    public static final class style {
        public static int CustomAlertDialogStyle = 2131951816;
        public static int SpinnerTheme = 2131951860;
        public static int splashScreenTheme = 2131952069;

        private style() {}
    }

    public static final class xml {
        public static int network_security_config = 2132082692;

        private xml() {}
    }
}
