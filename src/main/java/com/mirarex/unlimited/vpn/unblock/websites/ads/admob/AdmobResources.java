/*
 * Holds fixed int resource ids under the same names as Android string resources, so code can pass
 * them to Context.getString. AdmobTestConfigs reads three of them to fetch its test ad unit ids.
 * Each value must equal the id the build assigns to that string in the app's resource table. If a
 * value is wrong, getString returns a different string or throws Resources.NotFoundException.
 */
package com.mirarex.unlimited.vpn.unblock.websites.ads.admob;

/**
 * Final and holds only static members, so it serves purely as a namespace for the nested constant
 * class.
 */
public final class AdmobResources {

    /**
     * Every field is a static final int compile-time constant, so the compiler inlines it into
     * each class that uses it. Changing a value means recompiling those users.
     */
    public static final class Strings {

        /**
         * Values rise by one along runs of neighbouring names, with gaps between some runs, for
         * example between abc_toolbar_collapse_description and admob_app_id_test.
         */
        public static final int abc_action_bar_home_description = 2131623936;
        public static final int abc_action_bar_up_description = 2131623937;
        public static final int abc_action_menu_overflow_description = 2131623938;
        public static final int abc_action_mode_done = 2131623939;
        public static final int abc_activity_chooser_view_see_all = 2131623940;
        public static final int abc_activitychooserview_choose_application = 2131623941;
        public static final int abc_capital_off = 2131623942;
        public static final int abc_capital_on = 2131623943;
        public static final int abc_font_family_body_1_material = 2131623944;
        public static final int abc_font_family_body_2_material = 2131623945;
        public static final int abc_font_family_button_material = 2131623946;
        public static final int abc_font_family_caption_material = 2131623947;
        public static final int abc_font_family_display_1_material = 2131623948;
        public static final int abc_font_family_display_2_material = 2131623949;
        public static final int abc_font_family_display_3_material = 2131623950;
        public static final int abc_font_family_display_4_material = 2131623951;
        public static final int abc_font_family_headline_material = 2131623952;
        public static final int abc_font_family_menu_material = 2131623953;
        public static final int abc_font_family_subhead_material = 2131623954;
        public static final int abc_font_family_title_material = 2131623955;
        public static final int abc_search_hint = 2131623956;
        public static final int abc_searchview_description_clear = 2131623957;
        public static final int abc_searchview_description_query = 2131623958;
        public static final int abc_searchview_description_search = 2131623959;
        public static final int abc_searchview_description_submit = 2131623960;
        public static final int abc_searchview_description_voice = 2131623961;
        public static final int abc_shareactionprovider_share_with = 2131623962;
        public static final int abc_shareactionprovider_share_with_application = 2131623963;
        public static final int abc_toolbar_collapse_description = 2131623964;
        public static final int admob_app_id_test = 2131623966;
        /**
         * These ids are the ones AdmobTestConfigs resolves: banner here, and interstitial and
         * native on the lines around it.
         */
        public static final int admob_unit_id_banner_test = 2131623967;
        public static final int admob_unit_id_interstitial_test = 2131623968;
        public static final int admob_unit_id_native_test = 2131623969;
        public static final int app_name = 2131623970;
        public static final int common_google_play_services_enable_button = 2131624001;
        public static final int common_google_play_services_enable_text = 2131624002;
        public static final int common_google_play_services_enable_title = 2131624003;
        public static final int common_google_play_services_install_button = 2131624004;
        public static final int common_google_play_services_install_text = 2131624005;
        public static final int common_google_play_services_install_title = 2131624006;
        public static final int common_google_play_services_notification_channel_name = 2131624007;
        public static final int common_google_play_services_notification_ticker = 2131624008;
        public static final int common_google_play_services_unknown_issue = 2131624009;
        public static final int common_google_play_services_unsupported_text = 2131624010;
        public static final int common_google_play_services_update_button = 2131624011;
        public static final int common_google_play_services_update_text = 2131624012;
        public static final int common_google_play_services_update_title = 2131624013;
        public static final int common_google_play_services_updating_text = 2131624014;
        public static final int common_google_play_services_wear_update_text = 2131624015;
        public static final int common_open_on_phone = 2131624016;
        public static final int common_signin_button_text = 2131624017;
        public static final int common_signin_button_text_long = 2131624018;
        public static final int gcm_fallback_notification_channel_label = 2131624037;
        public static final int search_menu_title = 2131624078;
        /**
         * Declared order is not numeric order: s1 to s7 hold smaller values than
         * search_menu_title, which is listed above them.
         */
        public static final int s1 = 2131624071;
        public static final int s2 = 2131624072;
        public static final int s3 = 2131624073;
        public static final int s4 = 2131624074;
        public static final int s5 = 2131624075;
        public static final int s6 = 2131624076;
        public static final int s7 = 2131624077;
        public static final int status_bar_notification_info_overflow = 2131624097;

    }
}
