package kr.co.evdelin.portalpush;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int portal_push_primary = 0x7f06006c;
        public static int portal_push_background = 0x7f06006b;
        public static int portal_push_title_text = 0x7f06006e;
        public static int portal_push_primary_dark = 0x7f06006d;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_notification = 0x7f07009e;
        public static int portal_app_logo = 0x7f0700b3;
        public static int portal_push_badge_background = 0x7f0700b4;
        public static int ic_launcher = 0x7f07009b;
        public static int ic_native_login_lock = 0x7f07009c;
        public static int ic_native_login_user = 0x7f07009d;
        public static int bg_native_login_dialog = 0x7f07004f;
        public static int bg_native_login_error = 0x7f070050;
        public static int bg_native_login_input = 0x7f070051;
        public static int bg_native_login_options = 0x7f070052;
        public static int bg_native_login_primary_button = 0x7f070053;
        public static int bg_native_login_register_button = 0x7f070054;
    }

    public static final class font {
        private font() {
        }

        public static int material_icons_round = 0x7f080000;
    }

    public static final class id {
        private id() {
        }

        public static int app_shell = 0x7f090052;
        public static int app_root = 0x7f090051;
        public static int progress_bar = 0x7f090135;
        public static int error_view = 0x7f0900c2;
        public static int retry_button = 0x7f09013c;
        public static int web_view = 0x7f0901a0;
        public static int status_bar_spacer = 0x7f090170;
        public static int web_content = 0x7f09019f;
        public static int native_quick_menu_panel = 0x7f09010b;
        public static int native_social_login_title = 0x7f09010e;
        public static int native_social_login_divider = 0x7f09010d;
        public static int native_social_login_buttons = 0x7f09010c;
        public static int native_bottom_navigation = 0x7f0900fd;
        public static int native_login_site_title = 0x7f090106;
        public static int native_login_member_id = 0x7f090101;
        public static int native_login_password = 0x7f090102;
        public static int native_login_save_credentials = 0x7f090105;
        public static int native_login_keep_signed_in = 0x7f090100;
        public static int native_login_error = 0x7f0900ff;
        public static int native_login_cancel_button = 0x7f0900fe;
        public static int native_login_submit_button = 0x7f090107;
        public static int native_login_register_button = 0x7f090104;
        public static int native_login_progress = 0x7f090103;
        public static int native_notification_icon = 0x7f09010a;
        public static int native_notification_button = 0x7f090109;
        public static int native_notification_badge = 0x7f090108;
        public static int native_title_back_icon = 0x7f090113;
        public static int native_title_back = 0x7f090112;
        public static int native_title_bar = 0x7f090114;
        public static int native_title_text = 0x7f090115;
        public static int native_splash_image = 0x7f090110;
        public static int native_splash_countdown = 0x7f09010f;
        public static int native_splash_overlay = 0x7f090111;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_main = 0x7f0c001c;
        public static int dialog_native_login = 0x7f0c002a;
    }

    public static final class string {
        private string() {
        }

        public static int file_chooser_title = 0x7f0e006d;

        public static int material_icon_arrow_back = 0x7f0e007d;
        public static int material_icon_chevron_right = 0x7f0e007e;
        public static int material_icon_notifications = 0x7f0e007f;

        public static int app_name = 0x7f0e001f;
        public static int app_launch_icon = 0x7f0e001e;

        public static int google_app_id = 0x7f0e007a;
        public static int google_api_key = 0x7f0e0079;
        public static int google_crash_reporting_api_key = 0x7f0e007b;
        public static int google_storage_bucket = 0x7f0e007c;
        public static int gcm_defaultSenderId = 0x7f0e0075;
        public static int project_id = 0x7f0e0099;

        public static int facebook_app_id = 0x7f0e0067;
        public static int facebook_client_token = 0x7f0e0068;

        public static int network_error_title = 0x7f0e0096;
        public static int network_error_message = 0x7f0e0095;
        public static int retry = 0x7f0e009a;

        public static int splash_banner_image = 0x7f0e009c;
        public static int splash_skip = 0x7f0e009d;

        public static int title_bar_back = 0x7f0e009f;
        public static int title_bar_notification = 0x7f0e00a0;

        public static int native_login_title = 0x7f0e008a;
        public static int native_login_description = 0x7f0e0081;
        public static int native_login_member_id_label = 0x7f0e0084;
        public static int native_login_password_label = 0x7f0e0086;
        public static int native_login_member_id = 0x7f0e0083;
        public static int native_login_password = 0x7f0e0085;
        public static int native_login_save_credentials = 0x7f0e0088;
        public static int native_login_keep_signed_in = 0x7f0e0082;
        public static int native_login_cancel = 0x7f0e0080;
        public static int native_login_submit = 0x7f0e0089;
        public static int native_login_register = 0x7f0e0087;

        public static int native_social_login_title = 0x7f0e008c;
        public static int native_social_login_button = 0x7f0e008b;

        public static int notification_channel_name = 0x7f0e0098;
        public static int notification_channel_description = 0x7f0e0097;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 0x7f110001;

        public static int data_extraction_rules = 0x7f110002;

        public static int file_paths = 0x7f110003;
        public static int network_security_config = 0x7f110005;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_PortalPush = 0x7f0f011c;

        public static int Theme_PortalPush_Starting = 0x7f0f011d;
    }
}
