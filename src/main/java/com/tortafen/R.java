package com.tortafen;

public final class R {
	public static final class styleable {
	    public static final int CompositeButton_tbBackgroundDisable = 13;
	    public static final int CompositeButton_tbBackgroundHighlite = 12;
	    public static final int CompositeButton_tbBackgroundNormal = 11;
	    public static final int CompositeButton_tbDisabled = 22;
	    public static final int CompositeButton_tbIconDisable = 16;
	    public static final int CompositeButton_tbIconHighlite = 15;
	    public static final int CompositeButton_tbIconHorizontalCenter = 21;
	    public static final int CompositeButton_tbIconNormal = 14;
	    public static final int CompositeButton_tbIconOffsetX = 17;
	    public static final int CompositeButton_tbIconOffsetY = 18;
	    public static final int CompositeButton_tbIconSize = 19;
	    public static final int CompositeButton_tbIconVerticalCenter = 20;
	    public static final int CompositeButton_tbLabel = 0;
	    public static final int CompositeButton_tbLabelCenter = 8;
	    public static final int CompositeButton_tbLabelColorDisable = 4;
	    public static final int CompositeButton_tbLabelColorHighlite = 3;
	    public static final int CompositeButton_tbLabelColorNormal = 2;
	    public static final int CompositeButton_tbLabelFillParent = 10;
	    public static final int CompositeButton_tbLabelMaxWidth = 7;
	    public static final int CompositeButton_tbLabelOffsetX = 5;
	    public static final int CompositeButton_tbLabelOffsetY = 6;
	    public static final int CompositeButton_tbLabelSize = 1;
	    public static final int CompositeButton_tbLabelWrapContent = 9;
	    public static final int ClickButton_bg_disable = 2;
	    public static final int ClickButton_bg_highlight = 0;
	    public static final int ClickButton_bg_normal = 1;
	    public static final int ClickButton_text_color_disable = 5;
	    public static final int ClickButton_text_color_highlight = 4;
	    public static final int ClickButton_text_color_normal = 3;
	    public static final int ClickButton_iconDisable = 8;
	    public static final int ClickButton_iconHighlight = 7;
	    public static final int ClickButton_iconNormal = 6;
	    
	    public static final int[] ClickButton = new int[] { 2130771969, 2130771970, 2130771971, 
		    2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977 };

	    public static final int[] CompositeButton = new int[] { 2130771978, 2130771979, 2130771980, 
		    2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986,
		    2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992,
		    2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998,
		    2130771999, 2130772000 };

	    public static final int CheckBox_cbChecked = 0;
	    public static final int TextSpinner_tsBtnColor = 1;
	    public static final int TextSpinner_tsBtnLabel = 0;
	    public static final int TextSelector_tsButtonDisable = 3;
	    public static final int TextSelector_tsTextArray = 0;
	    public static final int TextSelector_tsTextColor = 1;
	    public static final int TextSelector_tsTextSize = 2;
	    public static final int EeeJavaV_eeMapHeight = 1;
	    public static final int EeeJavaV_eeMapOffsetX = 2;
	    public static final int EeeJavaV_eeMapOffsetY = 3;
	    public static final int EeeJavaV_eeMapWidth = 0;
	    public static final int FunctionListBox_lbFunctionHighlight = 1;
	    public static final int FunctionListBox_lbFunctionNormal = 0;
	    public static final int FunctionListBox_lbFunctionOffsetX = 2;
	    public static final int SuggestionBox_tbSuggestLabelX = 0;
	    public static final int SuggestionBox_tbSuggestLabelY = 1;
	    public static final int FunctionListBox_lbFunctionOffsetY = 3;
	    public static final int ListBox_lbText1Width = 25;
	    public static final int ListBox_lbText2OffsetX = 36;
	    public static final int ListBox_lbText3Height = 43;
	    public static final int ListBox_lbText4OffsetY = 53;
	    public static final int ListBox_lbText4Width = 50;
	    public static final int ListBox_lbIconSetViewGone = 20;
	    public static final int ListBox_lbIconDisabled = 17;
	    public static final int ListBox_lbDivider = 3;
	    public static final int ListBox_lbText4Size = 46;
	    public static final int ListBox_lbText5Size = 54;
	    public static final int ListBox_lbText2Size = 30;
	    public static final int ListBox_lbText2Height = 35;
	    public static final int ListBox_lbShowVertLine = 9;
	    public static final int ListBox_lbFooterDividerEnable = 7;
	    public static final int ListBox_lbHeaderDividerEnable = 6;
	    public static final int ListBox_lbScrollViewId = 1;
	    public static final int ListBox_lbDisableTouch = 2;
	    public static final int ListBox_lbText4ColorNormal = 47;
	    public static final int ListBox_lbText5OffsetY = 61;
	    public static final int ListBox_lbText2ColorDisabled = 33;
	    public static final int ListBox_lbText5OffsetX = 60;
	    public static final int ListBox_lbBackgroundHighlight = 13;
	    public static final int ListBox_lbText4ColorDisabled = 49;
	    public static final int ListBox_lbText3ColorDisabled = 41;
	    public static final int PhotoButton_pbLabelOffsetX = 5;
	    public static final int ListBox_lbText1Max2Line = 29;
	    public static final int ListBox_lbIconOffsetX = 18;
	    public static final int ListBox_lbIconHighlight = 16;
	    public static final int ListBox_lbBackgroundNormal = 12;
	    public static final int ListBox_lbText2OffsetY = 37;
	    public static final int ListBox_lbText3ColorHighlight = 40;
	    public static final int ListBox_lbIndexCountEmbeddedViewId = 0;
	    public static final int ListBox_lbItemPaddingValue = 8;
	    public static final int ListBox_lbText4ColorHighlight = 48;
	    public static final int ListBox_lbText5Width = 58;
	    public static final int PhotoButton_pbLabelOffsetY = 6;
	    public static final int ListBox_lbText1Size = 21;
	    public static final int ListBox_lbText3Size = 38;
	    public static final int ListBox_lbText3OffsetX = 44;
	    public static final int ListBox_lbText1Height = 26;
	    public static final int ListBox_lbText2Width = 34;
	    public static final int PhotoButton_pbPhotoHeight = 12;
	    public static final int ListBox_lbText4OffsetX = 52;
	    public static final int ListBox_lbText1ColorDisabled = 24;
	    public static final int ListBox_lbText4Height = 51;
	    public static final int ListBox_lbText2ColorHighlight = 32;
	    public static final int ListBox_lbText5ColorHighlight = 56;
	    public static final int ListBox_lbText2ColorNormal = 31;
	    public static final int ListBox_lbIconOffsetY = 19;
	    public static final int ListBox_lbText5ColorNormal = 55;
	    public static final int ListBox_lbText1OffsetY = 28;
	    public static final int ListBox_lbSelectionHighlightResID = 11;
	    public static final int ListBox_lbDividerOffsetY = 5;
	    public static final int ListBox_lbSelectionHighlightEnable = 10;
	    public static final int ListBox_lbText1OffsetX = 27;
	    public static final int ListBox_lbDividerOffsetX = 4;
	    public static final int ListBox_lbText3ColorNormal = 39;
	    public static final int ListBox_lbText5ColorDisabled = 57;
	    public static final int ListBox_lbText1ColorNormal = 22;
	    public static final int ListBox_lbBackgroundDisabled = 14;
	    public static final int ListBox_lbIconNormal = 15;
	    public static final int ListBox_lbText1ColorHighlight = 23;
	    public static final int ListBox_lbText3OffsetY = 45;
	    public static final int ListBox_lbText3Width = 42;
	    public static final int ListBox_lbText5Height = 59;
	    public static final int PhotoButton_pbPhotoOffsetY = 15;
	    public static final int PhotoButton_pbPhotoWidth = 13;
	    public static final int PhotoButton_pbPhotoOffsetX = 14;
	    public static final int PhotoButton_pbLabelCenter = 8;
	    public static final int PhotoButton_pbBackgroundDisable = 11;
	    public static final int PhotoButton_pbDisabled = 16;
	    public static final int PhotoButton_pbLabelColorNormal = 2;
	    public static final int PhotoButton_pbLabelMaxWidth = 7;
	    public static final int PhotoButton_pbLabel = 0;
	    public static final int PhotoButton_pbLabelColorDisable = 4;
	    public static final int PhotoButton_pbBackgroundNormal = 9;
	    public static final int PhotoButton_pbBackgroundHighlite = 10;
	    public static final int PhotoButton_pbLabelSize = 1;
	    public static final int PhotoButton_pbLabelColorHighlite = 3;
	    
	    public static final int FunctionListBox[] = new int[] { 2130772005, 2130772006, 2130772007, 2130772008 };

	    public static final int[] Gallery = new int[] { 0x0101004c };

	    public static final int[] CheckBox = new int[] { 2130771968 };
	    public static final int[] FingerPaint = new int[] {  };
	    public static final int[] KeyboardGroup = new int[] {  };
	    public static final int[] ListBox = new int[] { 2130772009, 2130772010, 2130772011, 2130772012, 
		2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018,
		2130772019, 2130772020, 2130772021, 2130772022, 2130772023, 2130772024,
		2130772025, 2130772026, 2130772027, 2130772028, 2130772029, 2130772030,
		2130772031, 2130772032, 2130772033, 2130772034, 2130772035, 2130772036,
		2130772037, 2130772038, 2130772039, 2130772040, 2130772041, 2130772042,
		2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048,
		2130772049, 2130772050, 2130772051, 2130772052, 2130772053, 2130772054,
		2130772055, 2130772056, 2130772057, 2130772058, 2130772059, 2130772060,
		2130772061, 2130772062, 2130772063, 2130772064, 2130772065, 2130772066,
		2130772067, 2130772068, 2130772069, 2130772070 };
	    public static final int[] RadioBox = new int[] {  };
	    public static final int[] RadioGroup = new int[] {  };

	    public static final int[] EeeJavaV = new int[] { 2130772001, 2130772002, 2130772003, 2130772004 };

	    public static final int[] PhotoButton = new int[] { 2130772071, 2130772072, 2130772073, 2130772074, 
		2130772075, 2130772076, 2130772077, 2130772078, 2130772079, 2130772080,
		2130772081, 2130772082, 2130772083, 2130772084, 2130772085, 2130772086,
		2130772087 };
	    public static final int[] SuggestionBox = new int[] { 2130772088, 2130772089 };
	    public static final int[] TextSelector = new int[] { 2130772090, 2130772091, 2130772092, 2130772093 };
	    public static final int[] TextSpinner = new int[] { 2130772094, 2130772095 };
	    public static final int[] WordSelector = new int[] {  };
	    
	    public static final int[] com_facebook_friend_picker_fragment = { 2130772096 };
	    public static final int com_facebook_friend_picker_fragment_multi_select = 0;
	    public static final int[] com_facebook_like_view = { 2130772097, 2130772098, 2130772099, 2130772100, 
		2130772101 };
	    public static final int com_facebook_like_view_foreground_color = 0;
	    public static final int com_facebook_like_view_object_id = 1;
	    public static final int com_facebook_like_view_style = 2;
	    public static final int com_facebook_like_view_auxiliary_view_position = 3;
	    public static final int com_facebook_like_view_horizontal_alignment = 4;
	    public static final int[] com_facebook_login_view = { 2130772102, 2130772103, 2130772104, 2130772105 };
	    public static final int com_facebook_login_view_confirm_logout = 0;
	    public static final int com_facebook_login_view_fetch_user_info = 1;
	    public static final int com_facebook_login_view_login_text = 2;
	    public static final int com_facebook_login_view_logout_text = 3;
	    public static final int[] com_facebook_picker_fragment = { 2130772106, 2130772107, 2130772108, 2130772109, 
		2130772110, 2130772111, 2130772112 };
	    public static final int com_facebook_picker_fragment_show_pictures = 0;
	    public static final int com_facebook_picker_fragment_extra_fields = 1;
	    public static final int com_facebook_picker_fragment_show_title_bar = 2;
	    public static final int com_facebook_picker_fragment_title_text = 3;
	    public static final int com_facebook_picker_fragment_done_button_text = 4;
	    public static final int com_facebook_picker_fragment_title_bar_background = 5;
	    public static final int com_facebook_picker_fragment_done_button_background = 6;
	    public static final int[] com_facebook_place_picker_fragment = { 2130772113, 2130772114, 2130772115, 2130772116 };
	    public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
	    public static final int com_facebook_place_picker_fragment_results_limit = 1;
	    public static final int com_facebook_place_picker_fragment_search_text = 2;
	    public static final int com_facebook_place_picker_fragment_show_search_box = 3;
	    public static final int[] com_facebook_profile_picture_view = { 2130772117, 2130772118 };
	    public static final int com_facebook_profile_picture_view_preset_size = 0;
	    public static final int com_facebook_profile_picture_view_is_cropped = 1;
	};	

			public static final class xml {
				public static final int file_paths = 2130968576;
			}

		public static final class style {
			public static final int FullScreenTheme = 2131165285;
			public static final int abody_content = 2131165268;
			public static final int abody_content_vr = 2131165269;
			public static final int abody_title = 2131165270;
			public static final int around_more_icon = 2131165184;
			public static final int around_more_poi_name = 2131165185;
			public static final int around_more_table = 2131165186;
			public static final int btn_contact_search_background = 2131165187;
			public static final int btn_highway_cost_select = 2131165286;
			public static final int btn_home = 2131165188;
			public static final int button = 2131165189;
			public static final int button9 = 2131165290;
			public static final int button9_purchase = 2131165291;
			public static final int button_blue = 2131165190;
			public static final int button_fare = 2131165274;
			public static final int button_geo = 2131165287;
			public static final int button_half = 2131165275;
			public static final int button_login = 2131165276;
			public static final int button_n01 = 2131165191;
			public static final int button_n01_longicon = 2131165192;
			public static final int button_n01_longicon_fixed = 2131165288;
			public static final int button_n01_share = 2131165193;
			public static final int button_n02 = 2131165194;
			public static final int button_n03 = 2131165195;
			public static final int button_n03_blue = 2131165196;
			public static final int button_n03_brown = 2131165197;
			public static final int button_n03_db = 2131165271;
			public static final int button_n03_info = 2131165272;
			public static final int button_n03_map_setting = 2131165198;
			public static final int button_n03_txtblue = 2131165289;
			public static final int button_n03sp = 2131165199;
			public static final int button_n04 = 2131165200;
			public static final int button_refresh = 2131165277;
			public static final int button_textonly = 2131165292;
			public static final int button_vr = 2131165201;
			public static final int button_vr_list = 2131165202;
			public static final int button_vr_list_triplet = 2131165203;
			public static final int button_vr_navigate = 2131165273;
			public static final int checkableListBox = 2131165293;
			public static final int checkbox = 2131165278;
			public static final int com_facebook_loginview_default_style = 2131165294;
			public static final int com_facebook_loginview_silver_style = 2131165295;
			public static final int content = 2131165204;
			public static final int content_text = 2131165205;
			public static final int content_title_center = 2131165279;
			public static final int cost_reslut_text = 2131165296;
			public static final int cost_reslut_title = 2131165297;
			public static final int footer = 2131165206;
			public static final int footer_back_btn = 2131165298;
			public static final int footer_cancel_btn = 2131165299;
			public static final int footer_center_btn = 2131165263;
			public static final int footer_left_btn = 2131165207;
			public static final int footer_next_btn = 2131165300;
			public static final int footer_ok_btn = 2131165301;
			public static final int footer_right_btn = 2131165208;
			public static final int footer_to_back_btn = 2131165302;
			public static final int functionListBox = 2131165303;
			public static final int gridview_strethmode3 = 2131165264;
			public static final int guidebook_sort_panel = 2131165209;
			public static final int hIconCompositeBtn = 2131165210;
			public static final int hSeparateLine = 2131165211;
			public static final int hSeparateLine_around = 2131165212;
			public static final int header = 2131165304;
			public static final int header_title = 2131165213;
			public static final int home_line01 = 2131165265;
			public static final int home_line02 = 2131165266;
			public static final int iconCompositeBtn = 2131165214;
			public static final int info_poi_info_gps_photo = 2131165215;
			public static final int lbody = 2131165216;
			public static final int lbody_OnCenter = 2131165217;
			public static final int lbody_content = 2131165218;
			public static final int lbody_free = 2131165219;
			public static final int lbody_title = 2131165220;
			public static final int lfooter = 2131165306;
			public static final int lfooter_btn = 2131165307;
			public static final int lfooter_left_btn = 2131165280;
			public static final int lfooter_left_btn_adv = 2131165308;
			public static final int lfooter_left_btn_del = 2131165309;
			public static final int lfooter_left_btn_detour = 2131165310;
			public static final int lfooter_left_btn_navi = 2131165311;
			public static final int lfooter_left_btn_next = 2131165312;
			public static final int lfooter_left_btn_ok = 2131165313;
			public static final int lfooter_left_btn_reinput = 2131165314;
			public static final int lfooter_left_btn_start = 2131165315;
			public static final int lfooter_left_btn_viewmap = 2131165316;
			public static final int lfooter_left_btn_voice = 2131165317;
			public static final int lfooter_right_btn = 2131165281;
			public static final int lfooter_right_btn_back = 2131165318;
			public static final int lfooter_right_btn_cancel = 2131165319;
			public static final int lfooter_right_btn_close = 2131165320;
			public static final int lfooter_right_btn_pass = 2131165321;
			public static final int lfooter_right_btn_reinput = 2131165322;
			public static final int lheader = 2131165323;
			public static final int lheader_btn_home = 2131165324;
			public static final int lheader_listIndex = 2131165282;
			public static final int lheader_listIndex_parent = 2131165325;
			public static final int lheader_title = 2131165221;
			public static final int lheader_title_parent = 2131165326;
			public static final int listBox = 2131165222;
			public static final int listBox_bigIcon = 2131165223;
			public static final int listBox_coupon = 2131165327;
			public static final int listBox_largIcon = 2131165328;
			public static final int listBox_vr = 2131165224;
			public static final int listBox1 = 2131165225;
			public static final int listBox1_check = 2131165283;
			public static final int listBox1_film = 2131165226;
			public static final int listBox1_gotcha = 2131165227;
			public static final int listBox1_playfilm = 2131165228;
			public static final int listBox1_travel = 2131165229;
			public static final int listBox1_vr = 2131165230;
			public static final int listBox2 = 2131165231;
			public static final int listBox2_favorite = 2131165232;
			public static final int listBox2_guidebook = 2131165233;
			public static final int listBox2_guidebooksort = 2131165234;
			public static final int listBox2_station = 2131165235;
			public static final int list_index_count = 2131165236;
			public static final int loading_icon = 2131165329;
			public static final int loading_text = 2131165330;
			public static final int location_btn = 2131165331;
			public static final int location_btn_wgs_num = 2131165237;
			public static final int navi_cctv_block = 2131165267;
			public static final int navi_routing_dst = 2131165238;
			public static final int navi_routing_dst_kilo = 2131165239;
			public static final int navi_routing_panel = 2131165240;
			public static final int navi_routing_panel_btn = 2131165241;
			public static final int navi_routing_panel_common = 2131165242;
			public static final int navi_routing_price = 2131165243;
			public static final int navi_routing_price_d = 2131165244;
			public static final int navi_routing_time = 2131165245;
			public static final int navi_routing_time_min = 2131165246;
			public static final int navi_set_dst_btn = 2131165247;
			public static final int navi_trip_start_name = 2131165248;
			public static final int navi_trip_start_region = 2131165249;
			public static final int note = 2131165332;
			public static final int pin_btn_opt = 2131165284;
			public static final int pin_icon_posinfo = 2131165333;
			public static final int pin_text_big = 2131165334;
			public static final int pin_text_small = 2131165335;
			public static final int pin_wrapper = 2131165250;
			public static final int poiInfoButton = 2131165251;
			public static final int poiInfoIcon = 2131165252;
			public static final int poiInfoName = 2131165253;
			public static final int radio_btn = 2131165254;
			public static final int radio_btn_nobg = 2131165255;
			public static final int ratingBarStyleIndicator = 2131165336;
			public static final int statusbar_icon = 2131165337;
			public static final int textListBox = 2131165256;
			public static final int textListBox_vr = 2131165257;
			public static final int textListBox2 = 2131165258;
			public static final int timetableListBox = 2131165259;
			public static final int title = 2131165260;
			public static final int tooltip_bubble_text = 2131165338;
			public static final int trafficRouteTextSel = 2131165261;
			public static final int trafficRouteTextSpin = 2131165262;
			public static final int xml_style = 2131165339;
			public static final int iconCompositeBtn_wide = 2131165305;
		}

		public static final class string {
			public static final int PREFS_NAME = 2131034139;
			public static final int about = 2131034140;
			public static final int activate = 2131034141;
			public static final int add = 2131034142;
			public static final int add_gotcha_desc = 2131034143;
			public static final int agree = 2131034144;
			public static final int airport_actual_arrival_time = 2131034145;
			public static final int airport_actual_departure_time = 2131034146;
			public static final int airport_arrival_info = 2131034147;
			public static final int airport_arrival_place = 2131034148;
			public static final int airport_arrivals = 2131034149;
			public static final int airport_arriving = 2131034150;
			public static final int airport_departing = 2131034151;
			public static final int airport_departure_info = 2131034152;
			public static final int airport_departure_place = 2131034153;
			public static final int airport_departures = 2131034154;
			public static final int airport_estimated_arrival_time = 2131034155;
			public static final int airport_estimated_departure_time = 2131034156;
			public static final int airport_flight_schedule = 2131034157;
			public static final int airport_flight_search = 2131034158;
			public static final int airport_info_source = 2131034159;
			public static final int airport_input_flight = 2131034160;
			public static final int airport_no_flight_data = 2131034161;
			public static final int airport_no_terminal_gate_data = 2131034162;
			public static final int airport_quick_search = 2131034163;
			public static final int airport_search_conditions = 2131034164;
		}



};
