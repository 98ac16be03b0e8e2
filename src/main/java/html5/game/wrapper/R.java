package html5.game.wrapper;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int address_bar_text_color = 2131034116;
        public static final int address_bar_textview_color = 2131034117;
        public static final int logo_bg = 2131034113;
        public static final int logo_msg = 2131034114;
        public static final int main_menu_item_selected_bg = 2131034121;
        public static final int main_title_color = 2131034115;
        public static final int navigation_button_selected_bg = 2131034122;
        public static final int translucent = 2131034119;
        public static final int translucent_0 = 2131034120;
        public static final int transparent = 2131034118;
        public static final int webview_bg = 2131034112;
    }

    public static final class drawable {
        public static final int f0 = 2130837504;
        public static final int ic_launcher = 2130837505;
        public static final int logo = 2130837506;
        public static final int notification = 2130837507;
        public static final int pushmsg = 2130837508;
        public static final int touch = 2130837509;
    }

    public static final class id {
        public static final int backimage = 2131165194;
        public static final int connecting_progress = 2131165186;
        public static final int contentText = 2131165195;
        public static final int downloadMsg = 2131165185;
        public static final int imageView1 = 2131165198;
        public static final int intogame = 2131165196;
        public static final int loading_progress = 2131165187;
        public static final int logoBg = 2131165189;
        public static final int logoMsg = 2131165190;
        public static final int logoMsgLayout = 2131165188;
        public static final int process = 2131165200;
        public static final int progressBar1 = 2131165184;
        public static final int pushMsgLayout = 2131165193;
        public static final int title = 2131165199;
        public static final int titleText = 2131165197;
        public static final int touchScreen = 2131165191;
        public static final int version = 2131165192;
    }

    public static final class layout {
        public static final int download = 2130903040;
        public static final int loading_progress_bar = 2130903041;
        public static final int loading_window = 2130903042;
        public static final int logo = 2130903043;
        public static final int pushmsg = 2130903044;
        public static final int update_manager = 2130903045;
        public static final int webview_window = 2130903046;
    }

    public static final class raw {
        public static final int elderen = 2130968576;
    }

    public static final class string {
        public static final int app_name = 2131099648;
        public static final int back_home = 2131099652;
        public static final int break_download = 2131099688;
        public static final int button_back = 2131099657;
        public static final int button_cancel = 2131099656;
        public static final int button_exit = 2131099654;
        public static final int button_ok = 2131099655;
        public static final int checking_res = 2131099673;
        public static final int checking_ver = 2131099672;
        public static final int choice_dialog = 2131099681;
        public static final int choice_server = 2131099689;
        public static final int clear_cache_dialog = 2131099653;
        public static final int download = 2131099649;
        public static final int downloading = 2131099682;
        public static final int exit_dialog = 2131099650;
        public static final int exit_game = 2131099651;
        public static final int file_damaged = 2131099695;
        public static final int find_update = 2131099674;
        public static final int info_tip = 2131099679;
        public static final int init_fail = 2131099670;
        public static final int initing = 2131099671;
        public static final int menu_check_update = 2131099664;
        public static final int menu_clear_cache = 2131099662;
        public static final int menu_close_gamepad = 2131099667;
        public static final int menu_exit = 2131099665;
        public static final int menu_jump = 2131099668;
        public static final int menu_more = 2131099658;
        public static final int menu_refresh = 2131099659;
        public static final int menu_setting = 2131099663;
        public static final int menu_show_gamepad = 2131099666;
        public static final int menu_stop = 2131099660;
        public static final int menu_my_game = 2131099661;
        public static final int net_exception = 2131099685;
        public static final int new_version = 2131099677;
        public static final int no_sdcard = 2131099692;
        public static final int normal = 2131099690;
        public static final int please_wait = 2131099683;
        public static final int received_affirm = 2131099696;
        public static final int sdcard_full = 2131099693;
        public static final int server_no_response = 2131099694;
        public static final int starting = 2131099676;
        public static final int tip_dialog = 2131099680;
        public static final int try_again = 2131099684;
        public static final int update = 2131099678;
        public static final int update_file_fail = 2131099691;
        public static final int updateing = 2131099675;
        public static final int version = 2131099686;
        public static final int version_old = 2131099687;
        public static final int warm_and_prompt = 2131099669;
    }
}
