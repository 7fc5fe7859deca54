package com.ralrilor.cattimeandroid;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int black = 2131099704;
        public static final int color_222222 = 2131099725;
        public static final int color_6B5E9B = 2131099726;
        public static final int color_8353FF = 2131099727;
        public static final int color_FAFAFA = 2131099730;
        public static final int color_FFF5D5_a50 = 2131099732;
        public static final int white = 2131100081;

        private color() {
        }
    }

    public static final class dimen {
        public static final int _200dp = 2131165184;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int app_ic_clock_tip_type1 = 2131230835;
        public static final int app_ic_clock_tip_type2 = 2131230836;
        public static final int app_ic_clock_tip_type3 = 2131230837;
        public static final int app_ic_clock_tip_type4 = 2131230838;
        public static final int app_ic_close_gray = 2131230839;
        public static final int bg_join = 2131230885;
        public static final int ic_app_name = 2131231070;
        public static final int ic_close = 2131231073;
        public static final int ic_logo_round = 2131231077;
        public static final int icon_notification = 2131231088;
        public static final int icon_small_alive = 2131231089;
        public static final int tip_bg = 2131231303;
        public static final int tip_content_bg = 2131231304;

        private drawable() {
        }
    }

    public static final class id {
        public static final int app_ic_logo = 2131361930;
        public static final int iv_app_icon = 2131362289;
        public static final int iv_big_icon = 2131362290;
        public static final int iv_close = 2131362291;
        public static final int tv_desc = 2131363092;
        public static final int tv_join = 2131363093;
        public static final int tv_title = 2131363094;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_reminder_tip = 2131558434;
        public static final int activity_reminder_tip_small = 2131558435;

        private layout() {
        }
    }

    public static final class string {
        public static final int clock_tip_button_text_type1 = 2131886150;
        public static final int clock_tip_button_text_type2 = 2131886151;
        public static final int clock_tip_button_text_type3 = 2131886152;
        public static final int clock_tip_button_text_type4 = 2131886153;
        public static final int clock_tip_desc_type1 = 2131886154;
        public static final int clock_tip_desc_type2 = 2131886155;
        public static final int clock_tip_desc_type3 = 2131886156;
        public static final int clock_tip_desc_type4 = 2131886157;
        public static final int clock_tip_title_type1 = 2131886158;
        public static final int clock_tip_title_type2 = 2131886159;
        public static final int clock_tip_title_type3 = 2131886160;
        public static final int clock_tip_title_type4 = 2131886161;

        private string() {
        }
    }

    public static final class style {
        public static final int ActivityDialogTheme = 2131951616;
        public static final int AlphaAnimationActivity = 2131951619;

        private style() {
        }
    }
}
