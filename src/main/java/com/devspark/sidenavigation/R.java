package com.devspark.sidenavigation;

public final class R {
    public static final class anim {
        public static final int side_navigation_fade_in = 2130968578;
        public static final int side_navigation_fade_out = 2130968579;
        public static final int side_navigation_in_from_left = 2130968580;
        public static final int side_navigation_in_from_right = 2130968581;
        public static final int side_navigation_out_to_left = 2130968582;
        public static final int side_navigation_out_to_right = 2130968583;
    }
    public static final class dimen {
        public static final int side_navigation_item_image_height = 2131361807;
        public static final int side_navigation_item_image_padding = 2131361808;
        public static final int side_navigation_item_image_width = 2131361809;
        public static final int side_navigation_item_padding_leftright = 2131361810;
        public static final int side_navigation_item_padding_topbottom = 2131361811;
        public static final int side_navigation_item_text_padding_left = 2131361812;
        public static final int side_navigation_item_text_size = 2131361813;
        public static final int side_navigation_width = 2131361814;
    }
    public static final class drawable {
        public static final int side_navigation_shadow_left = 2130837757;
        public static final int side_navigation_shadow_right = 2130837758;
    }
    public static final class color {
        public static final int side_navigation_background = 2131230744;
        public static final int side_navigation_list_divider_color = 2131230745;
        public static final int side_navigation_outside_background = 2131230746;
        public static final int side_navigation_item_text_color = 2131230753;

    }
    public static final class id {
        public static final int shadow = 2131296493;
        public static final int side_navigation_item_icon = 2131296488;
        public static final int side_navigation_item_text = 2131296489;
        public static final int side_navigation_listview = 2131296492;
        public static final int side_navigation_menu = 2131296491;
        public static final int side_navigation_outside_view = 2131296490;
    }
    public static final class layout {
        public static final int side_navigation_item = 2130903095;
        public static final int side_navigation_left = 2130903096;
        public static final int side_navigation_right = 2130903097;
    }
}
