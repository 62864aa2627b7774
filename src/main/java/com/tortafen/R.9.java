package com.tortafen;

/*
 * Resource identifiers for colors, attributes and arrays, as constant integers.
 */
public final class R {
	
    public static final class attr {
		public static final int cbChecked=0x7f010000;
		public static final int bg_highlight=0x7f010001;
		public static final int bg_normal=0x7f010002;
		public static final int text_color_normal=0x7f010004;
		public static final int text_color_highlight=0x7f010005;
		public static final int text_color_disable=0x7f010006;
		public static final int bg_disable=0x7f010003;
		public static final int iconHighlight=0x7f010008;
		public static final int iconNormal=0x7f010007;
		public static final int iconDisable=0x7f010009;
		
		public static final int multi_select=0x7f010080;
		public static final int foreground_color=0x7f010081;
		public static final int object_id=0x7f010082;
		public static final int style=0x7f010083;
		public static final int auxiliary_view_position=0x7f010084;
		public static final int horizontal_alignment=0x7f010085;
		public static final int confirm_logout=0x7f010086;
		public static final int fetch_user_info=0x7f010087;
		public static final int login_text=0x7f010088;
		public static final int logout_text=0x7f010089;
		public static final int show_pictures=0x7f01008a;
		public static final int extra_fields=0x7f01008b;
		public static final int show_title_bar=0x7f01008c;
		public static final int title_text=0x7f01008d;
		public static final int done_button_text=0x7f01008e;
		public static final int title_bar_background=0x7f01008f;
		public static final int done_button_background=0x7f010090;
		public static final int radius_in_meters=0x7f010091;
		public static final int results_limit=0x7f010092;
		public static final int search_text=0x7f010093;
		public static final int show_search_box=0x7f010094;
		public static final int preset_size=0x7f010095;
		public static final int is_cropped=0x7f010096;
		
		
		public static final int lbText1Size = 0x7f01003e;
		public static final int lbText1ColorNormal = 0x7f01003f;
		public static final int lbText1ColorHighlight = 0x7f010040;
		public static final int lbText1ColorDisabled = 0x7f010041;
		public static final int lbText1Width = 0x7f010042;
		public static final int lbText1Height = 0x7f010043;
		public static final int lbText1OffsetX = 0x7f010044;
		public static final int lbText1OffsetY = 0x7f010045;
		public static final int lbText1Max2Line = 0x7f010046;
		
		public static final int lbText2Size = 0x7f010047;
		public static final int lbText2ColorNormal = 0x7f010048;
		public static final int lbText2ColorHighlight = 0x7f010049;
		public static final int lbText2ColorDisabled = 0x7f01004a;
		public static final int lbText2Width = 0x7f01004b;
		public static final int lbText2Height = 0x7f01004c;
		public static final int lbText2OffsetX = 0x7f01004d;
		public static final int lbText2OffsetY = 0x7f01004e;

		public static final int lbText3Size = 0x7f01004f;
		public static final int lbText3ColorNormal = 0x7f010050;
		public static final int lbText3ColorHighlight = 0x7f010051;
		public static final int lbText3ColorDisabled = 0x7f010052;
		public static final int lbText3Width = 0x7f010053;
		public static final int lbText3Height = 0x7f010054;
		public static final int lbText3OffsetX = 0x7f010055;
		public static final int lbText3OffsetY = 0x7f010056;
		
		public static final int lbText4Size = 0x7f010057;
		public static final int lbText4ColorNormal = 0x7f010058;
		public static final int lbText4ColorHighlight = 0x7f010059;
		public static final int lbText4ColorDisabled = 0x7f01005a;
		public static final int lbText4Width = 0x7f01005b;
		public static final int lbText4Height = 0x7f01005c;
		public static final int lbText4OffsetX = 0x7f01005d;
		public static final int lbText4OffsetY = 0x7f01005e;
		
		public static final int lbText5Size = 0x7f01005f;
		public static final int lbText5ColorNormal = 0x7f010060;
		public static final int lbText5ColorHighlight = 0x7f010061;
		public static final int lbText5ColorDisabled = 0x7f010062;
		public static final int lbText5Width = 0x7f010063;
		public static final int lbText5Height = 0x7f010064;
		public static final int lbText5OffsetX = 0x7f010065;
		public static final int lbText5OffsetY = 0x7f010066;
		
		public static final int lbFunctionNormal = 0x7f010025;
		public static final int lbFunctionHighlight = 0x7f010026;
		public static final int lbFunctionOffsetX = 0x7f010027;
		public static final int lbFunctionOffsetY = 0x7f010028;
		
		public static final int lbHeaderDividerEnable = 0x7f01002f;
		public static final int lbFooterDividerEnable = 0x7f010030;
		public static final int lbItemPaddingValue = 0x7f010031;
		public static final int lbShowVertLine = 0x7f010032;
		public static final int lbSelectionHighlightEnable = 0x7f010033;
		public static final int lbSelectionHighlightResID = 0x7f010034;
		
		public static final int lbBackgroundNormal = 0x7f010035;
		public static final int lbBackgroundHighlight = 0x7f010036;
		public static final int lbBackgroundDisabled = 0x7f010037;
		
		public static final int lbDisableTouch = 0x7f01002b;
		public static final int lbDivider = 0x7f01002c;
		public static final int lbDividerOffsetX = 0x7f01002d;
		public static final int lbDividerOffsetY = 0x7f01002e;
		public static final int lbIndexCountEmbeddedViewId = 0x7f010029;
		public static final int lbScrollViewId = 0x7f01002a;
		public static final int lbIconNormal = 0x7f010038;
		public static final int lbIconHighlight = 0x7f010039;
		public static final int lbIconDisabled = 0x7f01003a;
		public static final int lbIconOffsetX = 0x7f01003b;
		public static final int lbIconOffsetY = 0x7f01003c;
		public static final int lbIconSetViewGone = 0x7f01003d;
		
		public static final int tbSuggestLabelX=0x7f010078;
		public static final int tbSuggestLabelY = 0x7f010079;
		
		public static final int tsTextArray=0x7f01007a;
		public static final int tsTextColor=0x7f01007b;
		public static final int tsTextSize=0x7f01007c;
		public static final int tsButtonDisable=0x7f01007d;
		public static final int tsBtnLabel=0x7f01007e;
		public static final int tsBtnColor=0x7f01007f;
		
		public static final int pbLabel=0x7f010067;
		public static final int pbLabelSize=0x7f010068;
		public static final int pbLabelColorNormal=0x7f010069;
		public static final int pbLabelColorHighlite=0x7f01006a;
		public static final int pbLabelColorDisable=0x7f01006b;
		public static final int pbLabelOffsetX=0x7f01006c;
		public static final int pbLabelOffsetY=0x7f01006d;
		public static final int pbLabelMaxWidth=0x7f01006e;
		public static final int pbLabelCenter=0x7f01006f;
		public static final int pbBackgroundNormal=0x7f010070;
		public static final int pbBackgroundHighlite=0x7f010071;
		public static final int pbBackgroundDisable=0x7f010072;
		
		public static final int pbDisabled=0x7f010077;
		
		public static final int pbPhotoHeight=0x7f010073;
		public static final int pbPhotoWidth=0x7f010074;
		public static final int pbPhotoOffsetX=0x7f010075;
		public static final int pbPhotoOffsetY=0x7f010076;
		
		public static final int tbDisabled=0x7f010020;
		
		public static final int tbLabel=0x7f01000a;
		public static final int tbLabelSize=0x7f01000b;
		public static final int tbLabelColorNormal=0x7f01000c;
		public static final int tbLabelColorHighlite=0x7f01000d;
		public static final int tbLabelColorDisable=0x7f01000e;
		public static final int tbLabelOffsetX=0x7f01000f;
		public static final int tbLabelOffsetY=0x7f010010;
		public static final int tbLabelMaxWidth=0x7f010011;
		public static final int tbLabelCenter=0x7f010012;
		public static final int tbLabelWrapContent=0x7f010013;
		public static final int tbLabelFillParent=0x7f010014;
		public static final int tbBackgroundNormal=0x7f010015;
		public static final int tbBackgroundHighlite=0x7f010016;
		public static final int tbBackgroundDisable=0x7f010017;
		public static final int tbIconNormal=0x7f010018;
		public static final int tbIconHighlite=0x7f010019;
		public static final int tbIconDisable=0x7f01001a;
		public static final int tbIconOffsetX=0x7f01001b;
		public static final int tbIconOffsetY=0x7f01001c;
		public static final int tbIconSize=0x7f01001d;
		public static final int tbIconVerticalCenter=0x7f01001e;
		public static final int tbIconHorizontalCenter=0x7f01001f;
		public static final int eeMapWidth=0x7f010021;
		public static final int eeMapHeight=0x7f010022;
		public static final int eeMapOffsetX=0x7f010023;
		public static final int eeMapOffsetY=0x7f010024;
		
    }
    public static final class color {
		public static final int mainBackground=0x7f090025;
		public static final int listbox_text1=0x7f09001d;
		public static final int listbox_text2=0x7f09001f;
		public static final int listbox_text3=0x7f090021;
		public static final int listbox_text4=0x7f090023;
		public static final int listbox_text1_h=0x7f09001e;
		public static final int listbox_text2_h=0x7f090020;
		public static final int listbox_text3_h=0x7f090022;
		public static final int listbox_text4_h=0x7f090024;
		
		public static final int button_blue_label_color=0x7f090000;
		public static final int footer_button_color = 0x7f09000d;
		
		public static final int header_title_color=0x7f090010;
		public static final int header_listIndex_color=0x7f09000f;
		
		
		public static final int darkgray=0x7f09000c;

		public static final int nBlack=0x7f090026;
		public static final int nWhite=0x7f090031;
		public static final int nRed=0x7f090030;
		public static final int nYellow=0x7f090032;
		public static final int nDarkYellow=0x7f090028;
		public static final int nOrange=0x7f09002f;
		public static final int nGreen=0x7f09002c;
		public static final int nBlue=0x7f090027;
		public static final int nGray=0x7f090029;
		public static final int nLightBlue=0x7f09002d;
		public static final int nLightBlue2=0x7f09002e;
		public static final int nGray2=0x7f09002a;
		public static final int nGray3=0x7f09002b;

		public static final int keyboard_normal_color=0x7f090019;
		public static final int keyboard_hightLight_color=0x7f090017;
		public static final int keyboard_disable_color=0x7f090012;
		public static final int keyboard_number_hightLight_color=0x7f09001a;
		public static final int keyboard_number_normal_color=0x7f09001b;
		public static final int keyboard_input_display_text_color=0x7f090018;
		
		public static final int keyboard_fast_selected_btn_color=0x7f090013;
		public static final int keyboard_fast_selected_txt_color=0x7f090014;
		public static final int keyboard_handwrite_color=0x7f090015;
		public static final int keyboard_handwrite_selected_word_color=0x7f090016;
		public static final int keyboard_sip_selected_color=0x7f09001c;
		
		public static final int navi_pin_opt_normal=0x7f090036;
		public static final int navi_pin_opt_highlight=0x7f090035;
		public static final int navi_pin_opt_disable=0x7f090034;
		public static final int navi_pin_text_small = 0x7f090038;
		public static final int navi_pin_text_big = 0x7f090037;
		
		public static final int navi_direction_color = 0x7f090033;
		
		public static final int spinner_btn_text_color=0x7f09003b;
		
		public static final int gps_status_backline_color=0x7f09000e;
		
		public static final int text_cctv_white=0x7f09003f;
		public static final int text_cctv_yellow=0x7f090040;
		public static final int text_cctv_green=0x7f09003d;
		
		public static final int text_cctv_red=0x7f09003e;
		public static final int text_cctv_dark_yellow=0x7f09003c;
		public static final int poi_share_btn_input_contact_number=0x7f09003a;
		public static final int text_selector_color=0x7f090041;
		public static final int common_state_color = 0x7f090042;
		public static final int common_state_color_blue = 0x7f090043;
		public static final int navi_text_color = 0x7f090039;
		public static final int info_pole_btn_input_color = 0x7f090011;
		
        public static final int com_facebook_blue=0x7f090001;
        public static final int com_facebook_likeboxcountview_border_color=0x7f090002;
        public static final int com_facebook_likeboxcountview_text_color=0x7f090003;
        public static final int com_facebook_likebutton_text_color=0x7f090004;
        public static final int com_facebook_likeview_text_color=0x7f090005;
        public static final int com_facebook_loginview_text_color=0x7f090006;
        public static final int com_facebook_picker_search_bar_background=0x7f090007;
        public static final int com_facebook_picker_search_bar_text=0x7f090008;
        public static final int com_facebook_usersettingsfragment_connected_shadow_color=0x7f090009;
        public static final int com_facebook_usersettingsfragment_connected_text_color=0x7f09000a;
        public static final int com_facebook_usersettingsfragment_not_connected_text_color=0x7f09000b;
    }
    public static final class array {
        public static final int addr_areas_old_town=0x7f080018;
        public static final int addr_areas_zone=0x7f080019;
		public static final int addr_cities=0x7f08001a;
		public static final int addr_areas_01_klc=0x7f080000;
		public static final int addr_areas_02_tpc=0x7f080001;
		public static final int addr_areas_03_tps=0x7f080002;
		public static final int addr_areas_04_tys=0x7f080003;
		public static final int addr_areas_05_hcc=0x7f080004;
		public static final int addr_areas_06_hcs=0x7f080005;
		public static final int addr_areas_07_mls=0x7f080006;
		public static final int addr_areas_08_tcc=0x7f080007;
		public static final int addr_areas_09_tcs=0x7f080008;
		public static final int addr_areas_10_chs=0x7f080009;
		public static final int addr_areas_11_nts=0x7f08000a;
		public static final int addr_areas_12_yls=0x7f08000b;
		public static final int addr_areas_13_cyc=0x7f08000c;
		public static final int addr_areas_14_cys=0x7f08000d;
		public static final int addr_areas_15_tnc=0x7f08000e;
		public static final int addr_areas_16_tns=0x7f08000f;
		public static final int addr_areas_17_khc=0x7f080010;
		public static final int addr_areas_18_khs=0x7f080011;
		public static final int addr_areas_19_pts=0x7f080012;
		public static final int addr_areas_20_tts=0x7f080013;
		public static final int addr_areas_21_hls=0x7f080014;
		public static final int addr_areas_22_yls=0x7f080015;
		public static final int addr_areas_23_phs=0x7f080016;
		public static final int addr_areas_24_kms=0x7f080017;
		
		public static final int addr_short_town=0x7f08001b;
		
		public static final int spinner_for_testing=0x7f080047;
		
		
		public static final int word_selector=0x7f080077;
		public static final int word_selector_test=0x7f080078;
		
		public static final int external_gps_not_detect=0x7f080024;
		
		public static final int navi_map_display=0x7f080038;
		
		public static final int highway_cost_type=0x7f08002c;
		
		public static final int gps_internet_setting_internet=0x7f080028;
		public static final int gps_internet_setting_satellite=0x7f080029;
		
		public static final int main_category_icon_old=0x7f080035;
		
		public static final int vr_wave_01=0x7f08005c;
		public static final int vr_wave_02_where=0x7f08005e;
		public static final int vr_wave_02_where_a1=0x7f08005f;
		public static final int vr_wave_02_again=0x7f08005d;
		public static final int vr_wave_03_repeat=0x7f080060;
		public static final int vr_wave_03_repeat_last=0x7f080061;
		public static final int vr_wave_04=0x7f080062;
		public static final int vr_wave_05=0x7f080063;
		public static final int vr_wave_06_home=0x7f080065;
		public static final int vr_wave_06_addr=0x7f080064;
		public static final int vr_wave_06_result=0x7f080066;
		public static final int vr_wave_07=0x7f080067;
		public static final int vr_wave_08=0x7f080068;
		public static final int vr_wave_09=0x7f080069;
		public static final int vr_wave_10=0x7f08006a;
		public static final int vr_wave_11=0x7f08006b;
		public static final int vr_wave_12=0x7f08006c;
		public static final int vr_wave_13=0x7f08006d;
		public static final int vr_wave_14_15_16=0x7f08006e;
		public static final int vr_wave_18=0x7f08006f;
		public static final int vr_wave_19=0x7f080070;
		public static final int vr_wave_21=0x7f080071;
		public static final int vr_wave_22=0x7f080072;
		public static final int vr_wave_23=0x7f080073;
		public static final int vr_wave_24=0x7f080074;
		public static final int vr_wave_25=0x7f080075;
		public static final int vr_wave_game=0x7f080076;
		
		public static final int vr_confirm=0x7f08004c;
		public static final int vr_deny=0x7f08004d;
		public static final int vr_go_next=0x7f08004f;
		public static final int vr_list1=0x7f080053;
		public static final int vr_list2=0x7f080054;
		public static final int vr_list3=0x7f080055;
		public static final int vr_reinput=0x7f08005b;
		public static final int vr_help=0x7f080050;
		public static final int vr_close=0x7f08004b;
		public static final int vr_home=0x7f080051;
		public static final int vr_back_to_navi=0x7f08004a;
		public static final int vr_device_not_support=0x7f08004e;
		public static final int vr_joke=0x7f080052;
		
		public static final int vr_navi_home=0x7f080057;
		public static final int vr_navi_extend=0x7f080056;
		
		public static final int vr_navi_replace=0x7f080059;
		public static final int vr_navi_replace_only=0x7f08005a;
		
		public static final int vr_navi_mid_point=0x7f080058;
		
		public static final int keyboard_alphabet = 0x7f08002d;
		public static final int keyboard_alphabet_l = 0x7f080030;
		public static final int keyboard_alphabet_cap = 0x7f08002e;
		public static final int keyboard_alphabet_cap_l = 0x7f08002f;
		public static final int keyboard_zhuyin = 0x7f080031;
		public static final int keyboard_zhuyin_l = 0x7f080032;
		public static final int value_zhuyin_l = 0x7f080049;
		
		public static final int old_zone = 0x7f08003c;
		public static final int five_city_old = 0x7f080027;
		public static final int five_city_new = 0x7f080026;
		
		public static final int poi_category_index_array = 0x7f08003e;
		public static final int poi_category_name_array = 0x7f080040;
		public static final int poi_category_index_array_new = 0x7f08003f;
		public static final int poi_category_name_array_new = 0x7f080041;
		
		public static final int main_category_icon = 0x7f080034;
		
		public static final int default_navi_mode = 0x7f080022;
		
		public static final int favorite_sort_by_array = 0x7f080025;
		
		public static final int navi_map_speed = 0x7f08003a;
		public static final int navi_map_intersection = 0x7f080039;
		
		public static final int travel_detial_remain_array = 0x7f080048;
		
    	public static final int operation_help_switch = 0x7f08003d;
    	
		public static final int map_color_settings = 0x7f080037;
		public static final int map_color_setting = 0x7f080036;
		
		public static final int car_navi_quickbutton = 0x7f08001e;
		public static final int array_switch = 0x7f08001c;
		public static final int car_navi_ins_switch = 0x7f08001d;
		
		public static final int new_routing_method_setting = 0x7f08003b;
		public static final int car_routing_method_setting = 0x7f080021;
		public static final int display_poi_switch_array = 0x7f080023;
		
		public static final int route_info_list_without_photo = 0x7f080044;
		public static final int route_info_list = 0x7f080043;
		public static final int route_info_fixed = 0x7f080042;
		
		public static final int gps_provider_select = 0x7f08002b;
		
		public static final int car_navi_tmc_switch = 0x7f080020;
		public static final int car_navi_tmc_event_switch = 0x7f08001f;
		
		public static final int gps_port_select = 0x7f08002a;
		
		public static final int routing_voice_display = 0x7f080045;
		public static final int routing_voice_display_custom = 0x7f080046;
		
		public static final int location_search_selector_array = 0x7F080033;
    }
}
