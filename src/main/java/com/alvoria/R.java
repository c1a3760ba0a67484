package com.alvoria;

public final class R {

    public static final class anim {
        public static final int rotate = 2131034163;
    }

    public static final class string {
        public static final int footer_hint_load_normal = 2131230805;
        public static final int footer_hint_load_ready = 2131230806;
        public static final int footer_hint_no_more = 2131230807;
        public static final int header_hint_refresh_loading = 2131230809;
        public static final int header_hint_refresh_normal = 2131230810;
        public static final int header_hint_refresh_ready = 2131230811;
        public static final int header_hint_refresh_time = 2131230812;
        public static final int hello_world = 2131230814;
    }

    public static final class drawable {
        public static final int arrow_down = 2130837509;
        public static final int arrow_up = 2130837510;
        public static final int dialog = 2130837541;
        public static final int dialog_car = 2130837543;
        public static final int ic_action_about = 2130837561;
        public static final int ic_action_discard = 2130837562;
        public static final int ic_action_favorite = 2130837563;
        public static final int ic_action_good = 2130837564;
        public static final int ic_action_important = 2130837565;
        public static final int ic_action_share = 2130837566;
        public static final int ic_delete = 2130837567;
        public static final int ic_launcher = 2130837568;
        public static final int progress = 2130837600;
    }

    public static final class color {
        public static final int Top_title = 2131361792;
        public static final int accent_1 = 2131361793;
        public static final int all_track_color = 2131361794;
        public static final int background_1 = 2131361796;
        public static final int background_bg = 2131361797;
        public static final int background_color = 2131361798;
        public static final int bg_color = 2131361800;
        public static final int black = 2131361801;
        public static final int black_10 = 2131361802;
        public static final int black_95 = 2131361803;
        public static final int black_deep = 2131361804;
        public static final int blank_bg = 2131361805;
        public static final int block_column_1 = 2131361806;
        public static final int block_column_2 = 2131361807;
        public static final int block_column_3 = 2131361808;
        public static final int blue_for_top = 2131361809;
        public static final int body_text_1 = 2131361810;
        public static final int body_text_1_inverse = 2131361811;
        public static final int body_text_2 = 2131361812;
        public static final int body_text_2_inverse = 2131361813;
        public static final int body_text_disabled = 2131361814;
        public static final int bottom_bar_normal_bg = 2131361815;
        public static final int bottom_text_color_normal = 2131361816;
        public static final int btn_blue_normal = 2131361817;
        public static final int btn_blue_pressed = 2131361818;
        public static final int btn_gray_normal = 2131361819;
        public static final int btn_gray_pressed = 2131361820;
        public static final int btn_gray_pressed_status = 2131361821;
        public static final int btn_green_noraml = 2131361822;
        public static final int btn_green_pressed = 2131361823;
        public static final int btn_login_normal = 2131361824;
        public static final int btn_login_pressed = 2131361825;
        public static final int btn_logout_normal = 2131361826;
        public static final int btn_logout_pressed = 2131361827;
        public static final int btn_normal = 2131361828;
        public static final int btn_pressed = 2131361829;
        public static final int btn_pressed_green_solid = 2131361830;
        public static final int btn_register_normal = 2131361831;
        public static final int btn_register_pressed = 2131361832;
        public static final int btn_white_normal = 2131361833;
        public static final int btn_white_pressed = 2131361834;
        public static final int check_bg = 2131361836;
        public static final int common_bg = 2131361838;
        public static final int common_black = 2131361839;
        public static final int common_bottom_bar_normal_bg = 2131361840;
        public static final int common_bottom_bar_selected_bg = 2131361841;
        public static final int common_botton_bar_blue = 2131361842;
        public static final int common_gray = 2131361843;
        public static final int common_red = 2131361844;
        public static final int common_top_bar_blue = 2131361845;
        public static final int common_ui_background = 2131361846;
        public static final int dark_red = 2131361847;
        public static final int default_circle_indicator_fill_color = 2131361848;
        public static final int default_circle_indicator_page_color = 2131361849;
        public static final int default_circle_indicator_stroke_color = 2131361850;
        public static final int default_line_indicator_selected_color = 2131361851;
        public static final int default_line_indicator_unselected_color = 2131361852;
        public static final int default_title_indicator_footer_color = 2131361853;
        public static final int default_title_indicator_selected_color = 2131361854;
        public static final int default_title_indicator_text_color = 2131361855;
        public static final int default_underline_indicator_selected_color = 2131361856;
        public static final int divider_list = 2131361857;
        public static final int down = 2131361858;
        public static final int error_item_color = 2131361859;
        public static final int female_color = 2131361860;
        public static final int full_transparent = 2131361861;
        public static final int gold = 2131361862;
        public static final int gray = 2131361863;
        public static final int gray_for_transparent = 2131361864;
        public static final int gray_normal = 2131361865;
        public static final int gray_pressed = 2131361866;
        public static final int gray_white = 2131361867;
        public static final int grid_state_focused = 2131361868;
        public static final int grid_state_pressed = 2131361869;
        public static final int half_transparent = 2131361870;
        public static final int holo_green_dark = 2131361871;
        public static final int hyperlink = 2131361872;
        public static final int item_bg = 2131361873;
        public static final int item_gray = 2131361874;
        public static final int lanse = 2131361875;
        public static final int line = 2131361876;
        public static final int line_color = 2131361877;
        public static final int login_text = 2131361880;
        public static final int login_with_other_plat_text_color = 2131361881;
        public static final int logo_text_color = 2131361882;
        public static final int man_color = 2131361884;
        public static final int media_player_progressbar_background = 2131361885;
        public static final int media_player_progressbar_foreground = 2131361886;
        public static final int media_player_view_circle_foreground = 2131361887;
        public static final int more_item_text = 2131361888;
        public static final int my_top_bg = 2131361891;
        public static final int my_top_bg_boy = 2131361892;
        public static final int noPressed = 2131361893;
        public static final int notice_dialog_bg = 2131361895;
        public static final int orange = 2131361896;
        public static final int orange_color = 2131361897;
        public static final int page_back = 2131361898;
        public static final int pressed = 2131361902;
        public static final int profile_font_level_color = 2131361903;
        public static final int profile_region_btn_bg = 2131361904;
        public static final int ptr_header_text_color_gray = 2131361905;
        public static final int red = 2131361906;
        public static final int setting_item_border_color = 2131361908;
        public static final int setting_item_normal_bg = 2131361909;
        public static final int setting_item_pressed_bg = 2131361910;
        public static final int shape_line = 2131361913;
        public static final int text_1 = 2131361914;
        public static final int text_2 = 2131361915;
        public static final int text_3 = 2131361916;
        public static final int text_color_orange = 2131361917;
        public static final int text_gray = 2131361918;
        public static final int textcolor = 2131361919;
        public static final int title_color = 2131361920;
        public static final int top_bar_normal_bg = 2131361921;
        public static final int top_bg = 2131361922;
        public static final int trade_text_green = 2131361923;
        public static final int trade_text_red = 2131361924;
        public static final int transparent = 2131361925;
        public static final int tv_black = 2131361928;
        public static final int tv_gray = 2131361929;
        public static final int tv_red = 2131361931;
        public static final int tv_text = 2131361933;
        public static final int tv_text_litter = 2131361934;
        public static final int tv_tint_black = 2131361935;
        public static final int tv_violet = 2131361936;
        public static final int tv_white = 2131361937;
        public static final int up = 2131361938;
        public static final int userlist_gray = 2131361939;
        public static final int v5_border_color = 2131361940;
        public static final int v5_content_background_color = 2131361941;
        public static final int v5_font_level_1_color = 2131361942;
        public static final int v5_font_level_2_color = 2131361943;
        public static final int v5_list_divider_color = 2131361944;
        public static final int v5_list_item_normal_background_color = 2131361945;
        public static final int v5_list_item_pressed_background_color = 2131361946;
        public static final int v5_theme_color = 2131361947;
        public static final int v5_theme_pressed_color = 2131361948;
        public static final int v5_ui_background_color = 2131361949;
        public static final int voip_interface_text_color = 2131361951;
        public static final int vpi__background_holo_dark = 2131361952;
        public static final int vpi__background_holo_light = 2131361953;
        public static final int vpi__bright_foreground_disabled_holo_dark = 2131361954;
        public static final int vpi__bright_foreground_disabled_holo_light = 2131361955;
        public static final int vpi__bright_foreground_holo_dark = 2131361956;
        public static final int vpi__bright_foreground_holo_light = 2131361957;
        public static final int vpi__bright_foreground_inverse_holo_dark = 2131361958;
        public static final int vpi__bright_foreground_inverse_holo_light = 2131361959;
        public static final int whats_on_separator = 2131361960;
        public static final int white = 2131361961;
        public static final int white1 = 2131361962;
        public static final int white2 = 2131361963;
        public static final int zi_se_qian = 2131361964;
        public static final int zi_se_shen = 2131361965;
        public static final int zise = 2131361966;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165184;
    }

    public static final class id {
        public static final int content_layout = 2131427754;
        public static final int content_list = 2131427752;
        public static final int footer_arrow = 2131427746;
        public static final int footer_hint_text = 2131427745;
        public static final int footer_layout = 2131427755;
        public static final int header_arrow = 2131427751;
        public static final int header_content = 2131427747;
        public static final int header_hint_text = 2131427749;
        public static final int header_hint_time = 2131427750;
        public static final int header_layout = 2131427753;
        public static final int header_progressbar = 2131427743;
        public static final int header_text_layout = 2131427748;
        public static final int iv_icon = 2131427694;
        public static final int listView = 2131427376;
        public static final int progressBar = 2131427744;
        public static final int rela_progress = 2131427742;
        public static final int tv_name = 2131427552;
    }

    public static final class layout {
        public static final int activity_list = 2130968601;
        public static final int item_list_app = 2130968680;
        public static final int vw_footer = 2130968717;
        public static final int vw_header = 2130968718;
        public static final int vw_scroll_view_content = 2130968719;
        public static final int vw_xscrollview_layout = 2130968720;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
    }
}
