/*
 * Keeps the scenes of a single activity as views stacked in one container and switches between
 * them by visibility. A static table maps each layout id to a controller class name. getController
 * builds that controller by reflection on first request, inflates its layout hidden into the
 * container and caches it in controllers. setUIView replaces the current scene and records the one
 * it leaves, while showUIView and hideUIView keep an ordered overlay list above it, from which
 * getVirtualViewLayoutResId picks the topmost scene still visible. All state is static and shared,
 * so init or inflateLayout must supply the live activity before new scenes can be created; until
 * then getController returns only cached controllers.
 */
package com.tortafen.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.tortafen.R;

/**
 * Shows the scenes of the one activity: each layout has a UIControl controller, created with its
 * view on first use. setUIView switches the current scene (its previous becomes the scene left);
 * showUIView/hideUIView lay a scene over the current one, and the topmost shown scene is the
 * virtual one, which gets the keys.
 */
public class SceneManager {

	private static final String TAG = "SceneManager";

	/** layout id -> controller class, the class each scene's code casts its controller to */
	private static final Map<Integer, String> controllerClasses = new HashMap<Integer, String>();

	/**
	 * The activity whose layout inflater and container hold every scene view. It is set by init
	 * and inflateLayout, and while it is null getController creates nothing.
	 */
	private static Activity activity;
	/**
	 * Cache of created controllers by layout id. init replaces it with a new empty map, and so
	 * does inflateLayout unless it is handed this same map.
	 */
	private static Map<Integer, UIControl> controllers = new HashMap<Integer, UIControl>();
	/**
	 * Layout ids shown over the current scene, bottom first. showUIView appends and moves a
	 * re-shown id to the end, and these methods keep the current scene's id out of the list.
	 */
	private static final ArrayList<Integer> overlays = new ArrayList<Integer>();
	/**
	 * Starts at -1, which matches no layout, so the first setUIView finds no current controller
	 * and hides nothing.
	 */
	private static int currentViewLayoutResId = -1;
	/**
	 * The scene left by the last setUIView that changed scenes; it is -1 when the first scene was
	 * entered from none.
	 */
	private static int previousViewId = -1;

	/**
	 * Registers one entry of the table; a later put for the same layout id would replace the
	 * earlier class name.
	 */
	private static void put(int layoutResId, String className) {
		controllerClasses.put(layoutResId, className);
	}

	static {
		// Each name is loaded by Class.forName and built with its no-argument constructor in
		// getController, so it must name a UIControl subclass that has an accessible one. A
		// misspelt name or a wrong type is only logged there and yields no controller; it does not
		// fail when the class loads.
		put(R.layout.add_gotcha, "com.tortafen.ui.gotcha.UIAddGotcha");
		put(R.layout.add_gotcha_member, "com.tortafen.ui.gotcha.UIAddGotchaMember");
		put(R.layout.add_gotcha_other, "com.tortafen.ui.gotcha.UIAddGotchaOther");
		put(R.layout.around_dst_setting, "com.tortafen.ui.settings.UIAroundDstSetting");
		put(R.layout.car_navi_setting, "com.tortafen.ui.settings.UICarNaviSetting");
		put(R.layout.contact_select_list, "com.tortafen.ui.gotcha.UIContactSelectList");
		put(R.layout.debug_list, "com.tortafen.ui.UIDebugList");
		put(R.layout.declare_info, "com.tortafen.ui.register.UIDeclareInfo");
		put(R.layout.external_gps_setting, "com.tortafen.ui.settings.UIExternalGpsSetting");
		put(R.layout.factory_setting_confirm, "com.tortafen.ui.settings.UIFactorySettingConfirm");
		put(R.layout.friend_gotcha_request, "com.tortafen.ui.sms.UIFriendGotchaRequest");
		put(R.layout.friend_request_reply, "com.tortafen.ui.sms.UIFriendRequestReply");
		put(R.layout.get_location_select, "com.tortafen.ui.register.UIGetLocationSelect");
		put(R.layout.get_location_sms, "com.tortafen.ui.register.UIGetLocationSMS");
		put(R.layout.gotcha_friend_info, "com.tortafen.ui.gotcha.UIFriendInfo");
		put(R.layout.gotcha_friend_setting, "com.tortafen.ui.gotcha.UIGotchaFriendSetting");
		put(R.layout.gotcha_function, "com.tortafen.ui.gotcha.UIGotchaFunction");
		put(R.layout.gotcha_got_my_location, "com.tortafen.ui.gotcha.UIGotMyLocation");
		put(R.layout.gotcha_invitation_info, "com.tortafen.ui.gotcha.UIGotchaInvitationInfo");
		put(R.layout.gotcha_invitation_list, "com.tortafen.ui.gotcha.UIGotchaInvitationList");
		put(R.layout.gotcha_list, "com.tortafen.ui.gotcha.UIGotchaList");
		put(R.layout.gotcha_list_main, "com.tortafen.ui.gotcha.UIGotchaListMain");
		put(R.layout.gotcha_location_main, "com.tortafen.ui.gotcha.UILocationMain");
		put(R.layout.gotcha_location_welcome, "com.tortafen.ui.gotcha.UIGotchaLocationWelcome");
		put(R.layout.gotcha_me_info, "com.tortafen.ui.gotcha.UIMeInfo");
		put(R.layout.gotcha_me_privacy_setting, "com.tortafen.ui.gotcha.UIMePrivacySetting");
		put(R.layout.gotcha_phone_verify, "com.tortafen.ui.gotcha.UIPhoneVerify");
		put(R.layout.gotcha_request_ignore, "com.tortafen.ui.sms.UIGotchaRequestIgnore");
		put(R.layout.gotcha_safenet_allow_list, "com.tortafen.ui.gotcha.UIGotchaSafeNetAllowList");
		put(R.layout.gotcha_safenet_allow_select, "com.tortafen.ui.gotcha.UIGotchaSafeNetAllowSelect");
		put(R.layout.gotcha_safenet_setting, "com.tortafen.ui.gotcha.UIGotchaSafeNetSetting");
		put(R.layout.gotcha_sms_confirm, "com.tortafen.ui.gotcha.UIGotchaSmsConfirm");
		put(R.layout.gotcha_sms_find_friend, "com.tortafen.ui.gotcha.UIGotchaSmsFindFriend");
		put(R.layout.gotcha_sms_history, "com.tortafen.ui.gotcha.UIGotchaSmsHistory");
		put(R.layout.gotcha_sms_history_select, "com.tortafen.ui.gotcha.UIGotchaSmsHistorySelect");
		put(R.layout.gotcha_sms_location, "com.tortafen.ui.gotcha.UIGotchaSmsLocation");
		put(R.layout.gps_debug_mode, "com.tortafen.ui.navi.GPSDebugMode");
		put(R.layout.gps_internet_setting, "com.tortafen.ui.settings.UIGPSInternetSetting");
		put(R.layout.history_gotcha, "com.tortafen.ui.gotcha.UIHistoryGotcha");
		put(R.layout.home, "com.tortafen.ui.UIHome");
		put(R.layout.info_addr_choose_address, "com.tortafen.ui.info.UIAddrChooseAddress");
		put(R.layout.info_addr_choose_road, "com.tortafen.ui.info.UIAddrChooseRoad");
		put(R.layout.info_addr_db_result, "com.tortafen.ui.info.UIAddrDBResult");
		put(R.layout.info_addr_road_list, "com.tortafen.ui.info.UIAddrRoadList");
		put(R.layout.info_addr_search_sms, "com.tortafen.ui.info.UIAddrSearchSMS");
		put(R.layout.info_addr_select_city_town, "com.tortafen.ui.info.UIAddrSelectCityTown");
		put(R.layout.info_airport_list, "com.tortafen.ui.info.UIAirportList");
		put(R.layout.info_around_cgy, "com.tortafen.ui.info.UIAroundCgy");
		put(R.layout.info_around_function_more, "com.tortafen.ui.info.UIAroundFunctionMore");
		put(R.layout.info_around_list, "com.tortafen.ui.info.UIAroundList");
		put(R.layout.info_around_subcgy, "com.tortafen.ui.info.UIAroundSubcgy");
		put(R.layout.info_bus_search, "com.tortafen.ui.info.UIBusSearch");
		put(R.layout.info_car_service, "com.tortafen.ui.info.UICarService");
		put(R.layout.info_car_service_list, "com.tortafen.ui.info.UICarServiceList");
		put(R.layout.info_cctv_photo, "com.tortafen.ui.info.UICCTVPhoto");
		put(R.layout.info_cctv_photo_new, "com.tortafen.ui.info.UICCTVPhotoNew");
		put(R.layout.info_cctv_search, "com.tortafen.ui.info.UICCTVSearch");
		put(R.layout.info_city_cctv_list, "com.tortafen.ui.info.UICityCCTVList");
		put(R.layout.info_contact_list, "com.tortafen.ui.info.UIContactList");
		put(R.layout.info_coupon_info, "com.tortafen.ui.info.UICouponInfo");
		put(R.layout.info_coupon_list, "com.tortafen.ui.info.UICouponList");
		put(R.layout.info_coupon_near_list, "com.tortafen.ui.info.UICouponNearList");
		put(R.layout.info_fav_empty, "com.tortafen.ui.info.UIFavEmpty");
		put(R.layout.info_fav_list, "com.tortafen.ui.info.UIFavList");
		put(R.layout.info_fav_manager, "com.tortafen.ui.info.UIFavManager");
		put(R.layout.info_fb_login, "com.tortafen.ui.info.UIFBLogin");
		put(R.layout.info_ferry_search, "com.tortafen.ui.info.UIFerrySearch");
		put(R.layout.info_film_intro, "com.tortafen.ui.info.UIFilmIntro");
		put(R.layout.info_film_program, "com.tortafen.ui.info.UIFilmProgram");
		put(R.layout.info_flight_company_select, "com.tortafen.ui.info.UIFlightCompanySelect");
		put(R.layout.info_flight_info, "com.tortafen.ui.info.UIFlightInfo");
		put(R.layout.info_flight_list, "com.tortafen.ui.info.UIFlightList");
		put(R.layout.info_flight_search, "com.tortafen.ui.info.UIFlightSearch");
		put(R.layout.info_gps_photo_list, "com.tortafen.ui.info.UIGPSPhotoList");
		put(R.layout.info_guidebook_download_process, "com.tortafen.ui.info.UIGuidebookDownloadProcess");
		put(R.layout.info_guidebook_intro, "com.tortafen.ui.info.UIGuidebookIntro");
		put(R.layout.info_guidebook_theme_list, "com.tortafen.ui.info.UIGuidebookThemeList");
		put(R.layout.info_highway_cost_direction_select, "com.tortafen.ui.info.UIHighwayCostDirectionSelect");
		put(R.layout.info_highway_cost_instruction, "com.tortafen.ui.info.UIHighwayCostInstruction");
		put(R.layout.info_highway_cost_main, "com.tortafen.ui.info.UIHighwayCostMain");
		put(R.layout.info_highway_cost_result, "com.tortafen.ui.info.UIHighwayCostResult");
		put(R.layout.info_highway_cost_select_list, "com.tortafen.ui.info.UIHighwayCostSelectList");
		put(R.layout.info_highway_cost_select_list_ic, "com.tortafen.ui.info.UIHighwayCostSelectListIC");
		put(R.layout.info_highway_direction_select, "com.tortafen.ui.info.UIHighwayDirectionSelect");
		put(R.layout.info_highway_realtime_status, "com.tortafen.ui.info.UIHighwayRealtimeStatus");
		put(R.layout.info_history_list, "com.tortafen.ui.info.UIHistoryList");
		put(R.layout.info_hsr_search, "com.tortafen.ui.info.UIHSRSearch");
		put(R.layout.info_kw_list, "com.tortafen.ui.info.UIKeywordList");
		put(R.layout.info_kw_list_filter, "com.tortafen.ui.info.UIKeywordListFilter");
		put(R.layout.info_lines, "com.tortafen.ui.info.UIInfoLines");
		put(R.layout.info_location_search, "com.tortafen.ui.info.UILocationSearch");
		put(R.layout.info_longdst_search, "com.tortafen.ui.info.UILongDstSearch");
		put(R.layout.info_main, "com.tortafen.ui.info.UIInfoMain");
		put(R.layout.info_mrt_search, "com.tortafen.ui.info.UIMRTSearch");
		put(R.layout.info_nearby_cctv_list, "com.tortafen.ui.info.UINearbyCCTVList");
		put(R.layout.info_nearby_parking, "com.tortafen.ui.info.UINearbyParking");
		put(R.layout.info_nearby_theater_list, "com.tortafen.ui.info.UINearbyTheaterList");
		put(R.layout.info_parking_info_detail, "com.tortafen.ui.info.UIParkingInfoDetail");
		put(R.layout.info_phone_result, "com.tortafen.ui.info.UIPhoneResult");
		put(R.layout.info_phone_result_list, "com.tortafen.ui.info.UIPhoneResultList");
		put(R.layout.info_phone_result_list_filter, "com.tortafen.ui.info.UIPhoneResultListFilter");
		put(R.layout.info_phone_search_sms, "com.tortafen.ui.info.UIPhoneSearchSMS");
		put(R.layout.info_playing_film_list, "com.tortafen.ui.info.UIPlayingFilmList");
		put(R.layout.info_playing_film_list1, "com.tortafen.ui.info.UIPlayingFilmList1");
		put(R.layout.info_poi_info, "com.tortafen.ui.info.UIPOIInfo");
		put(R.layout.info_poi_yahoo, "com.tortafen.ui.info.UIPOIYahoo");
		put(R.layout.info_poi_yahoo_photo, "com.tortafen.ui.info.UIPOIYahooPhoto");
		put(R.layout.info_pole_search, "com.tortafen.ui.info.UIPoleSearch");
		put(R.layout.info_road_assist, "com.tortafen.ui.info.UIRoadAssist");
		put(R.layout.info_route_info, "com.tortafen.ui.info.UIRouteInfo");
		put(R.layout.info_route_info_fixed, "com.tortafen.ui.info.UIRouteInfoFixed");
		put(R.layout.info_route_list, "com.tortafen.ui.info.UIRouteList");
		put(R.layout.info_select_city, "com.tortafen.ui.info.UISelectCity");
		put(R.layout.info_select_highway, "com.tortafen.ui.info.UISelectHighway");
		put(R.layout.info_select_theater, "com.tortafen.ui.info.UISelectTheater");
		put(R.layout.info_share_list, "com.tortafen.ui.info.UIShareList");
		put(R.layout.info_spoi_intro, "com.tortafen.ui.info.UISPOIIntro");
		put(R.layout.info_spoi_photo, "com.tortafen.ui.info.UISPOIPhoto");
		put(R.layout.info_theater_search, "com.tortafen.ui.info.UITheaterSearch");
		put(R.layout.info_theme_check_select, "com.tortafen.ui.info.UIThemeCheckSelect");
		put(R.layout.info_theme_list, "com.tortafen.ui.info.UIThemeList");
		put(R.layout.info_theme_new_list, "com.tortafen.ui.info.UIThemeNewList");
		put(R.layout.info_theme_sort, "com.tortafen.ui.info.UIThemeSort");
		put(R.layout.info_theme_update_list, "com.tortafen.ui.info.UIThemeUpdateList");
		put(R.layout.info_tmc_guide_helper, "com.tortafen.ui.info.UITMCGuideHelper");
		put(R.layout.info_trip_all_list, "com.tortafen.ui.info.UITripAllList");
		put(R.layout.info_trip_download, "com.tortafen.ui.info.UITripDownload");
		put(R.layout.info_trip_help, "com.tortafen.ui.info.UITripHelp");
		put(R.layout.info_trip_list, "com.tortafen.ui.info.UITripList");
		put(R.layout.info_trip_poi_note, "com.tortafen.ui.info.UITripPOINote");
		put(R.layout.keyboard_input, "com.tortafen.ui.keyboard.UIKeyboardInput");
		put(R.layout.map_color_day, "com.tortafen.ui.settings.UIMapColorDay");
		put(R.layout.map_color_preview, "com.tortafen.ui.settings.UIMapColorPreview");
		put(R.layout.map_color_setting, "com.tortafen.ui.settings.UIMapColorSetting");
		put(R.layout.navi_car_ins_setting, "com.tortafen.ui.navi.UINaviCarINSSetting");
		put(R.layout.navi_car_navigation, "com.tortafen.ui.navi.UICarNavigation");
		put(R.layout.navi_cms_info, "com.tortafen.ui.navi.UICMSInfo");
		put(R.layout.navi_cms_list, "com.tortafen.ui.navi.UICMSList");
		put(R.layout.navi_dest_option_dialog, "com.tortafen.ui.navi.DestOptionDialog");
		put(R.layout.navi_gpsstatus_dialog, "com.tortafen.ui.navi.GPSStatusDialog");
		put(R.layout.navi_home_not_set_dialog, "com.tortafen.ui.navi.HomeNotSetDialog");
		put(R.layout.navi_main_dialog, "com.tortafen.ui.navi.NaviMainDialog");
		put(R.layout.navi_map_dialog, "com.tortafen.ui.navi.MapDialog");
		put(R.layout.navi_map_display, "com.tortafen.ui.settings.UINaviMapDisplay");
		put(R.layout.navi_map_remind, "com.tortafen.ui.settings.UINaviMapRemind");
		put(R.layout.navi_map_setting, "com.tortafen.ui.settings.UINaviMapSetting");
		put(R.layout.navi_map_tmc, "com.tortafen.ui.settings.UINaviMapTMC");
		put(R.layout.navi_menu, "com.tortafen.ui.navi.NaviMenu");
		put(R.layout.navi_poi_select, "com.tortafen.ui.settings.UINaviPOISelect");
		put(R.layout.navi_quick_button, "com.tortafen.ui.settings.UINaviQuickButton");
		put(R.layout.navi_route_poi_dialog, "com.tortafen.ui.navi.RoutePOIDialog");
		put(R.layout.navi_routing_cctv_detour, "com.tortafen.ui.navi.UINaviRoutingDetour");
		put(R.layout.navi_routing_path_dialog, "com.tortafen.ui.navi.RoutingPathDialog");
		put(R.layout.navi_set_dest_dialog, "com.tortafen.ui.navi.SetDestDialog");
		put(R.layout.navi_trip_plan_dialog, "com.tortafen.ui.navi.TripPlanDialog");
		put(R.layout.operation_help_switch, "com.tortafen.ui.settings.UIOperationHelpSwitch");
		put(R.layout.poi_share, "com.tortafen.ui.info.UIPOIShare");
		put(R.layout.register_remind, "com.tortafen.ui.register.UIRegisterRemind");
		put(R.layout.routing_method_setting, "com.tortafen.ui.settings.UIRoutingMethodSetting");
		put(R.layout.routing_voice_display, "com.tortafen.ui.settings.UIRoutingVoiceDisplay");
		put(R.layout.setting_main, "com.tortafen.ui.settings.UISettingMain");
		put(R.layout.setting_purchase_detail, "com.tortafen.ui.settings.UIPurchaseDetail");
		put(R.layout.setting_purchase_list, "com.tortafen.ui.settings.UIPurchaseList");
		put(R.layout.share_info, "com.tortafen.ui.info.UIShareInfo");
		put(R.layout.sign_in, "com.tortafen.ui.gotcha.UISignIn");
		put(R.layout.sign_in_help, "com.tortafen.ui.gotcha.UISignInHelp");
		put(R.layout.system_info, "com.tortafen.ui.settings.UISystemInfo");
		put(R.layout.trip_setting_confirm, "com.tortafen.ui.settings.UITripSettingConfirm");
		put(R.layout.update_download_process, "com.tortafen.ui.settings.UIUpdateDownloadProcess");
		put(R.layout.user_manual, "com.tortafen.ui.settings.UIUserManual");
		put(R.layout.version_update_check, "com.tortafen.ui.settings.UIVersionUpdateCheck");
		put(R.layout.version_update_no, "com.tortafen.ui.settings.UIVersionUpdateNo");
		put(R.layout.version_update_yes1, "com.tortafen.ui.settings.UIVersionUpdateYes1");
		put(R.layout.volume_settting, "com.tortafen.ui.settings.UIVolumeSetting");
		put(R.layout.vr_check_download, "com.tortafen.ui.vr.UIVoiceCheckDownload");
		put(R.layout.vr_help, "com.tortafen.ui.vr.UIVoiceHelp");
		put(R.layout.vr_hint, "com.tortafen.ui.vr.UIVoiceHint");
		put(R.layout.vr_intro, "com.tortafen.ui.vr.UIVoiceIntro");
		put(R.layout.vr_list, "com.tortafen.ui.vr.UIVoiceList");
		put(R.layout.vr_main, "com.tortafen.ui.vr.UIVoiceMain");
		put(R.layout.vr_register, "com.tortafen.ui.vr.UIVoiceRegister");
		put(R.layout.weblocation_internet_connecting, "com.tortafen.ui.weblocation.UIInternetConnecting");
		put(R.layout.weblocation_internet_remind, "com.tortafen.ui.weblocation.UIInternetRemind");
		put(R.layout.weblocation_webdb_connecting, "com.tortafen.ui.weblocation.UIWebDBConnecting");
	}

	/**
	 * A new activity starts with no controllers; the current and previous ids stay, so that
	 * controllers kept over a restart (inflateLayout) show the scene that was current.
	 */
	public static void init(Activity act) {
		activity = act;
		// Drops the controllers bound to an earlier activity, and clears overlays as well, since
		// those ids referred to views of that activity.
		controllers = new HashMap<Integer, UIControl>();
		overlays.clear();
	}

	public static Activity getActivity() {
		return activity;
	}

	public static Map<Integer, UIControl> getControllers() {
		return controllers;
	}

	/**
	 * Gives the kept controllers to a new activity (after a restart or rotation): each gets a
	 * freshly inflated view of its layout.
	 */
	public static void inflateLayout(Activity act, Map<Integer, UIControl> retained) {
		activity = act;
		// When retained is the live map it is kept and its entries are rebound in place. Otherwise
		// a fresh map is started, so cached controllers that are not in retained are dropped.
		if (retained != controllers) {
			controllers = new HashMap<Integer, UIControl>();
		}
		// Iterating over a copy lets retained be controllers itself, which the loop writes into.
		for (Map.Entry<Integer, UIControl> entry : new HashMap<Integer, UIControl>(retained).entrySet()) {
			UIControl controller = entry.getValue();
			View old = controller.getView();
			// Detaches the old view from its parent; the controller does not reuse that view and
			// gets a newly inflated one below.
			if (old != null && old.getParent() instanceof ViewGroup) {
				((ViewGroup) old.getParent()).removeView(old);
			}
			// setActivity comes before setView, the same order getController uses for a new
			// controller.
			controller.setActivity(act);
			// Each new view starts hidden, so nothing appears until a scene is displayed again.
			// currentViewLayoutResId still names the scene that was current before.
			controller.setView(inflate(entry.getKey()));
			controllers.put(entry.getKey(), controller);
		}
	}

	private static View inflate(int layoutResId) {
		// Scenes go into the top frame layout when the activity's layout has one, and otherwise
		// directly into the window's content view.
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.top_framelayout);
		if (container == null) {
			container = (ViewGroup) activity.findViewById(android.R.id.content);
		}
		// Inflating with attachToRoot false still gives the view layout params from the container.
		// The view is then added by hand and hidden, so every scene view already sits in the
		// container before it is displayed.
		View view = activity.getLayoutInflater().inflate(layoutResId, container, false);
		view.setVisibility(View.GONE);
		container.addView(view);
		return view;
	}

	/**
	 * The controller of a layout, created with its view on first use so that callers can set it up
	 * before it is shown. Null for a layout without a controller.
	 */
	public static UIControl getController(int layoutResId) {
		UIControl controller = controllers.get(layoutResId);
		// A cached controller is returned even when there is no activity. Without an activity
		// nothing new is created, because there is no inflater or container to use.
		if (controller != null || activity == null) {
			return controller;
		}
		String className = controllerClasses.get(layoutResId);
		// Layouts absent from the table have no controller, so setUIView only logs them and
		// showUIView ignores them.
		if (className == null) {
			return null;
		}
		try {
			// A class that is missing, has no accessible no-argument constructor, or is not a
			// UIControl lands in the catch, since ClassCastException is an Exception too. Nothing
			// is cached in that case, so the next call tries again.
			controller = (UIControl) Class.forName(className).newInstance();
		} catch (Exception e) {
			Log.e(TAG, "no controller " + className, e);
			return null;
		}
		// The controller is cached before its view is inflated, so a second call returns the same
		// instance instead of building another.
		controllers.put(layoutResId, controller);
		controller.setActivity(activity);
		controller.setView(inflate(layoutResId));
		return controller;
	}

	private static boolean isShown(UIControl controller) {
		// Only VISIBLE counts as shown. INVISIBLE or GONE views, a null controller and a
		// controller with no view all count as hidden.
		return controller != null && controller.getView() != null
				&& controller.getView().getVisibility() == View.VISIBLE;
	}

	/** Leaves the current scene (and the scenes over it) for the scene of layoutResId. */
	public static void setUIView(int layoutResId) {
		UIControl controller = getController(layoutResId);
		if (controller == null) {
			Log.e(TAG, "setUIView: no controller for " + layoutResId);
			return;
		}
		// Iterates over a copy because hideUIView removes each id from overlays; once the loop
		// ends, overlays is empty.
		for (Integer overlay : new ArrayList<Integer>(overlays)) {
			hideUIView(overlay);
		}
		UIControl current = controllers.get(currentViewLayoutResId);
		// Only a visible current scene is hidden, so calling this again for the current layout
		// hides its view and then displays it again.
		if (isShown(current)) {
			current.hide();
		}
		// Re-entering the current scene keeps the recorded previous one. Example: from home,
		// setUIView(info_main) sets previous to home and passes home to info_main; a second
		// setUIView(info_main) leaves previous as home.
		if (currentViewLayoutResId != layoutResId) {
			previousViewId = currentViewLayoutResId;
			controller.setPrevious(previousViewId);
		}
		// The current id is updated before display, so getCurrentViewLayoutResId already names the
		// new scene while it displays.
		currentViewLayoutResId = layoutResId;
		controller.display();
	}

	/** Shows the scene of layoutResId over the current one. */
	public static void showUIView(int layoutResId) {
		UIControl controller = getController(layoutResId);
		// Unknown layouts are ignored without a log here, unlike in setUIView.
		if (controller == null) {
			return;
		}
		// The current scene is displayed but never listed as an overlay. Any other id is moved to
		// the end: with overlays [A, B], showUIView(A) gives [B, A], which makes A topmost for
		// getVirtualViewLayoutResId.
		if (layoutResId != currentViewLayoutResId) {
			overlays.remove(Integer.valueOf(layoutResId));
			overlays.add(layoutResId);
		}
		controller.display();
	}

	public static void hideUIView(int layoutResId) {
		// The id leaves overlays even if it was never shown. The controller comes from the cache
		// and is not created, so hiding a layout that was never used changes nothing else.
		overlays.remove(Integer.valueOf(layoutResId));
		UIControl controller = controllers.get(layoutResId);
		if (isShown(controller)) {
			controller.hide();
		}
	}

	public static int getCurrentViewLayoutResId() {
		return currentViewLayoutResId;
	}

	public static void setCurrentViewLayoutResId(int layoutResId) {
		// Marks a scene as current without hiding or displaying any view and without changing
		// previousViewId. Removing it from overlays keeps the current scene out of that list.
		overlays.remove(Integer.valueOf(layoutResId));
		currentViewLayoutResId = layoutResId;
	}

	public static int getPreviousViewId() {
		return previousViewId;
	}

	/** The topmost shown scene: the last overlay still shown, else the current scene. */
	public static int getVirtualViewLayoutResId() {
		// Walks from the top down and prunes overlays whose views were hidden some other way than
		// hideUIView. Example: overlays [A, B] with B's view no longer visible removes B and
		// returns A if A is shown; if neither is shown, the list empties and the current scene is
		// returned.
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (isShown(controllers.get(overlays.get(i)))) {
				return overlays.get(i);
			}
			// remove(int) removes by position. Counting down leaves the indices still to visit
			// unchanged after each removal.
			overlays.remove(i);
		}
		return currentViewLayoutResId;
	}
}
