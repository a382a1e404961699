package com.belrefen.pay;

public final class R {

    public static final class xml {
        public static final int cmbkb_number = 2131951616;
        public static final int cmbkb_number_symbols = 2131951617;
        public static final int cmbkb_number_with_change = 2131951618;
        public static final int cmbkb_number_with_dot = 2131951619;
        public static final int cmbkb_number_with_x = 2131951620;
        public static final int cmbkb_qwerty = 2131951621;
        public static final int cmbkb_symbols = 2131951622;

        private xml() {
        }
    }

    public static final class styleable {
        public static final int[] CmbEditText = {2130968576, 2130968577, 2130968868};
        public static final int CmbEditText_KeyBoardType = 0;
        public static final int CmbEditText_Length = 1;
        public static final int CmbEditText_isPassword = 2;

        private styleable() {
        }
    }

    public static final class style {
        public static final int CMBAnimBottom = 2131820746;
        public static final int CmbDialogStyle = 2131820754;
        public static final int CmbDialogStyleBottom = 2131820755;
        public static final int CmbDialogStyleBottomDark = 2131820756;

        private style() {
        }
    }

    public static final class string {
        public static final int cmbkb_back = 2131755151;
        public static final int cmbkb_caption = 2131755152;
        public static final int cmbkb_finish = 2131755153;
        public static final int cmbkb_more = 2131755154;
        public static final int cmbkb_please_input = 2131755155;
        public static final int cmbkb_publickey = 2131755156;
        public static final int cmbkb_safe_input = 2131755157;

        private string() {
        }
    }

    public static final class layout {
        public static final int cmbkeyboard = 2131492924;

        private layout() {
        }
    }

    public static final class id {
        public static final int Normal = 2131296261;
        public static final int Number = 2131296262;
        public static final int cmbkb_contentLayout = 2131296389;
        public static final int cmbkb_ivNote = 2131296390;
        public static final int cmbkb_safeSign = 2131296391;
        public static final int cmbkb_tvComplete = 2131296392;
        public static final int cmbkb_tvLabel = 2131296393;
        public static final int cmbkb_tvNote = 2131296394;
        public static final int cmbkeyboard_view = 2131296395;
        public static final int edit_cmbinput = 2131296458;

        private id() {
        }
    }

    public static final class drawable {
        public static final int cmbkb_backspace_dark_icon = 2131230915;
        public static final int cmbkb_backspace_icon = 2131230916;
        public static final int cmbkb_bg = 2131230917;
        public static final int cmbkb_btn_keyboard_key = 2131230918;
        public static final int cmbkb_btn_normal = 2131230919;
        public static final int cmbkb_btn_pressed = 2131230920;
        public static final int cmbkb_emotionstore_progresscancelbtn = 2131230921;
        public static final int cmbkb_key_delete_normal = 2131230922;
        public static final int cmbkb_list_separator = 2131230923;
        public static final int cmbkb_logo = 2131230924;
        public static final int cmbkb_shift_actived = 2131230925;
        public static final int cmbkb_shift_dark_normal = 2131230926;
        public static final int cmbkb_shift_normal = 2131230927;
        public static final int cmbkb_space = 2131230928;
        public static final int cmbkb_space_dark = 2131230929;
        public static final int cmbkb_sym_keyboard_space = 2131230930;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int cmbkb_key_height = 2131165267;
        public static final int cmbkb_key_height_qwerty = 2131165268;

        private dimen() {
        }
    }

    public static final class color {
        public static final int cmbkb_black = 2131099717;
        public static final int cmbkb_blue = 2131099718;
        public static final int cmbkb_category_divider_color = 2131099719;
        public static final int cmbkb_category_list_bg = 2131099720;
        public static final int cmbkb_category_name_gray = 2131099721;
        public static final int cmbkb_category_text_color = 2131099722;
        public static final int cmbkb_category_vertival_line = 2131099723;
        public static final int cmbkb_choose_text_color = 2131099724;
        public static final int cmbkb_contents_text = 2131099725;
        public static final int cmbkb_crimson = 2131099726;
        public static final int cmbkb_dark_red = 2131099727;
        public static final int cmbkb_encode_view = 2131099728;
        public static final int cmbkb_font_gray = 2131099729;
        public static final int cmbkb_font_red = 2131099730;
        public static final int cmbkb_gray = 2131099731;
        public static final int cmbkb_help_button_view = 2131099732;
        public static final int cmbkb_help_view = 2131099733;
        public static final int cmbkb_light_gray = 2131099734;
        public static final int cmbkb_lightblack = 2131099735;
        public static final int cmbkb_limit_buy_border_bg = 2131099736;
        public static final int cmbkb_limit_buy_green = 2131099737;
        public static final int cmbkb_limit_buy_text_bg = 2131099738;
        public static final int cmbkb_limit_buy_title_bg = 2131099739;
        public static final int cmbkb_limit_buy_title_border_bg = 2131099740;
        public static final int cmbkb_orange_line = 2131099741;
        public static final int cmbkb_possible_result_points = 2131099742;
        public static final int cmbkb_product_even_row = 2131099743;
        public static final int cmbkb_product_odd_row = 2131099744;
        public static final int cmbkb_product_options_active = 2131099745;
        public static final int cmbkb_product_options_passive = 2131099746;
        public static final int cmbkb_red = 2131099747;
        public static final int cmbkb_result_image_border = 2131099748;
        public static final int cmbkb_result_minor_text = 2131099749;
        public static final int cmbkb_result_points = 2131099750;
        public static final int cmbkb_result_text = 2131099751;
        public static final int cmbkb_result_view = 2131099752;
        public static final int cmbkb_sbc_header_text = 2131099753;
        public static final int cmbkb_sbc_header_view = 2131099754;
        public static final int cmbkb_sbc_layout_view = 2131099755;
        public static final int cmbkb_sbc_list_item = 2131099756;
        public static final int cmbkb_sbc_page_number_text = 2131099757;
        public static final int cmbkb_sbc_snippet_text = 2131099758;
        public static final int cmbkb_share_text = 2131099759;
        public static final int cmbkb_status_text = 2131099760;
        public static final int cmbkb_status_view = 2131099761;
        public static final int cmbkb_transparent = 2131099762;
        public static final int cmbkb_unchoose_text_color = 2131099763;
        public static final int cmbkb_viewfinder_frame = 2131099764;
        public static final int cmbkb_viewfinder_laser = 2131099765;
        public static final int cmbkb_viewfinder_mask = 2131099766;
        public static final int cmbkb_white = 2131099767;

        private color() {
        }
    }

    public static final class attr {
        public static final int KeyBoardType = 2130968576;
        public static final int Length = 2130968577;
        public static final int isPassword = 2130968868;

        private attr() {
        }
    }

    public static final class anim {
        public static final int cmbkb_push_bottom_in = 2130771982;
        public static final int cmbkb_push_bottom_out = 2130771983;

        private anim() {
        }
    }
}
