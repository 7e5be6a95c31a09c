package com.telvivik.broadsoftcalllogs;

public final class R {
    public static final class attr {
        public static final int call_log_header_color=0x7f010004;
        public static final int call_log_primary_background_color=0x7f010001;
        public static final int call_log_primary_text_color=0x7f010000;
        public static final int call_log_secondary_background_color=0x7f010003;
        public static final int call_log_secondary_text_color=0x7f010002;
    }
    public static final class color {
        public static final int background_color=0x7f040001;
        public static final int background_title=0x7f040002;
        public static final int delete_item=0x7f040003;
        public static final int people_app_theme_color=0x7f040000;
    }
    public static final class dimen {
        public static final int call_detail_button_spacing=0x7f05000a;
        public static final int call_detail_contact_name_margin=0x7f050009;
        public static final int call_log_call_action_height=0x7f050002;
        public static final int call_log_call_action_size=0x7f050000;
        public static final int call_log_call_action_width=0x7f050001;
        public static final int call_log_icon_margin=0x7f050003;
        public static final int call_log_indent_margin=0x7f050006;
        public static final int call_log_inner_margin=0x7f050004;
        public static final int call_log_list_contact_photo_size=0x7f050008;
        public static final int call_log_list_item_height=0x7f050007;
        public static final int call_log_outer_margin=0x7f050005;
        public static final int image_width=0x7f05000d;
        public static final int list_section_divider_min_height=0x7f05000b;
        public static final int min_Height=0x7f05000c;
        public static final int tab_delete_textSize=0x7f050010;
        public static final int tab_title_textSize=0x7f05000f;
        public static final int titleText=0x7f05000e;
    }
    public static final class drawable {
        public static final int badge_action_call=0x7f020000;
        public static final int btn_default_pressed_holo_dark=0x7f020001;
        public static final int cancel_button_sigle_press=0x7f020002;
        public static final int cancel_button_single=0x7f020003;
        public static final int checkable_background=0x7f020004;
        public static final int checkable_button_background=0x7f020005;
        public static final int checkable_checkbox_selectors=0x7f020006;
        public static final int checkbox_delete=0x7f020007;
        public static final int drawable_expand_close=0x7f020008;
        public static final int drawable_expand_open=0x7f020009;
        public static final int expander_floder=0x7f02000a;
        public static final int ic_divider_dashed_holo_dark=0x7f02000b;
        public static final int ic_launcher=0x7f02000c;
        public static final int ic_menu_delete=0x7f02000d;
        public static final int ic_menu_refresh_holo_light=0x7f02000e;
        public static final int icon_back=0x7f02000f;
        public static final int icon_bottom=0x7f020010;
        public static final int icon_call=0x7f020011;
        public static final int icon_call_count=0x7f020012;
        public static final int icon_call_count_text=0x7f020013;
        public static final int icon_call_total=0x7f020014;
        public static final int icon_check_off_press=0x7f020015;
        public static final int icon_check_on_press=0x7f020016;
        public static final int icon_custom_background=0x7f020017;
        public static final int icon_delete=0x7f020018;
        public static final int icon_deselectall=0x7f020019;
        public static final int icon_missed=0x7f02001a;
        public static final int icon_placed=0x7f02001b;
        public static final int icon_received=0x7f02001c;
        public static final int icon_selectall=0x7f02001d;
        public static final int icon_title_calllogs=0x7f02001e;
        public static final int icon_title_missed=0x7f02001f;
        public static final int icon_title_placed=0x7f020020;
        public static final int icon_title_received=0x7f020021;
        public static final int icon_top=0x7f020022;
        public static final int list_section_divider_holo_custom=0x7f020023;
        public static final int tab_bg1=0x7f020024;
        public static final int tab_btn_default_normal=0x7f020025;
        public static final int tab_btn_default_pressed=0x7f020026;
        public static final int tab_checkable_background1=0x7f020027;
        public static final int tab_checkable_background2=0x7f020028;
        public static final int tab_checkable_background3=0x7f020029;
        public static final int tab_checkable_background4=0x7f02002a;
    }
    public static final class id {
        public static final int bt_confirmdelete=0x7f0a001a;
        public static final int bt_deselectall=0x7f0a0018;
        public static final int bt_selectall=0x7f0a0017;
        public static final int callCount=0x7f0a0003;
        public static final int callIcon=0x7f0a0006;
        public static final int callLogId=0x7f0a0008;
        public static final int calllog_title=0x7f0a0016;
        public static final int calllogs=0x7f0a000b;
        public static final int countryCode=0x7f0a0002;
        public static final int delete_item=0x7f0a0019;
        public static final int delete_item_callIcon=0x7f0a0011;
        public static final int delete_item_callLogId=0x7f0a0013;
        public static final int delete_item_name=0x7f0a000f;
        public static final int delete_item_number=0x7f0a0010;
        public static final int delete_item_time=0x7f0a0012;
        public static final int divider=0x7f0a0009;
        public static final int editDelete=0x7f0a0020;
        public static final int imageViewWithText=0x7f0a001e;
        public static final int item_delete_cb=0x7f0a0014;
        public static final int ivImageViewWithText=0x7f0a001b;
        public static final int label_name=0x7f0a001d;
        public static final int listViewDetail=0x7f0a0001;
        public static final int message=0x7f0a000c;
        public static final int name=0x7f0a0004;
        public static final int negativeButton=0x7f0a000d;
        public static final int phoneNumber=0x7f0a0005;
        public static final int positiveButton=0x7f0a000e;
        public static final int primary_action_view=0x7f0a0000;
        public static final int reback=0x7f0a0015;
        public static final int secondary_action_icon=0x7f0a000a;
        public static final int tab_pager=0x7f0a0021;
        public static final int time=0x7f0a0007;
        public static final int titleLayout=0x7f0a001f;
        public static final int tvImageBtnWithText=0x7f0a001c;
    }
    public static final class integer {
        public static final int call_log_contact_background_sizer_layout_weight=0x7f060001;
        public static final int call_log_contact_background_sizer_weight_sum=0x7f060000;
    }
    public static final class layout {
        public static final int calllog_adapters=0x7f030000;
        public static final int calllogs=0x7f030001;
        public static final int custom_dialog=0x7f030002;
        public static final int delete_item_adapter=0x7f030003;
        public static final int delete_items=0x7f030004;
        public static final int imageview_with_text=0x7f030005;
        public static final int main_label_layout=0x7f030006;
        public static final int main_layout=0x7f030007;
    }
    public static final class menu {
        public static final int calllogs=0x7f090000;
    }
    public static final class string {
        public static final int Calllogs_Calls_empty=0x7f07000e;
        public static final int Miss_Calls_empty=0x7f07000f;
        public static final int Placed_Calls_empty=0x7f070011;
        public static final int Received_Calls_empty=0x7f070010;
        public static final int app_name=0x7f070000;
        public static final int callLogId=0x7f070008;
        public static final int countryCode=0x7f070004;
        public static final int delete_cancel=0x7f070016;
        public static final int delete_item=0x7f070015;
        public static final int delete_ok=0x7f070017;
        public static final int editDelete=0x7f070009;
        public static final int fragment_context_menu_msg=0x7f070002;
        public static final int hello_world=0x7f070001;
        public static final int long_press=0x7f070003;
        public static final int name=0x7f070006;
        public static final int phoneNumber=0x7f070005;
        public static final int pregress_msg_delete=0x7f070014;
        public static final int pregress_msg_load=0x7f070013;
        public static final int pregress_msg_wait=0x7f070012;
        public static final int tab_checkable_calllogs=0x7f07000a;
        public static final int tab_checkable_missed=0x7f07000d;
        public static final int tab_checkable_placed=0x7f07000b;
        public static final int tab_checkable_received=0x7f07000c;
        public static final int time=0x7f070007;
        public static final int url_server_error=0x7f07001a;
        public static final int url_user_empty=0x7f070018;
        public static final int url_user_error=0x7f070019;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int NonPhoneActivityTheme=0x7f080002;
        public static final int textView=0x7f080003;
        public static final int textViewStyle=0x7f080004;
        public static final int ContactListSeparatorTextViewStyle=0x7f080005;
        public static final int CustomWindowTitleBackground=0x7f080006;
        public static final int title=0x7f080007;
        public static final int custom_dialog=0x7f080009;
        public static final int delete_checkbox_style=0x7f080008;
        public static final int checkbox_item=0x7f08000a;
    }
    public static final class styleable {
        public static final int[] CallLog = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        /** Offsets of the attributes in the {@link #CallLog} array. */
        public static final int CallLog_call_log_header_color = 4;
        public static final int CallLog_call_log_primary_background_color = 1;
        public static final int CallLog_call_log_primary_text_color = 0;
        public static final int CallLog_call_log_secondary_background_color = 3;
        public static final int CallLog_call_log_secondary_text_color = 2;
        public static final int[] ImageViewWithText = {
            0x01010119, 0x0101014f
        };
        /** Offsets of the attributes in the {@link #ImageViewWithText} array. */
        public static final int ImageViewWithText_android_src = 0;
        public static final int ImageViewWithText_android_text = 1;
    };
}
