package gov.talteren.dabus2;

public final class R {
	private R() {}

	public static final class anim {
		public static int alpha=0x7f01000c;
		public static int bus_arrived_flash=0x7f020019;
		public static int bus_arriving_flash=0x7f02001a;
		public static int bus_left_flash=0x7f01001b;
		public static int dev_team_seal=0x7f010020;
		public static int fade_in=0x7f010021;

		public static int fade_out=0x7f010022;

		public static int fadein=0x7f010023;
		public static int fadeinlayout=0x7f010024;
		public static int main_screen=0x7f010032;
		public static int menuin=0x7f010033;
		public static int menuinlayout=0x7f010034;
		public static int popin=0x7f010038;
		public static int popinlayout=0x7f010039;
		public static int scale_alpha=0x7f01003a;
		public static int slide_left_in=0x7f01003b;
		public static int slide_left_out=0x7f01003c;
		public static int slide_right_in=0x7f01003d;

		public static int slide_right_out=0x7f01003e;

		private anim() {}
	}
	public static final class color {
		public static int black=0x7f050021;
		public static int colorAccent=0x7f050030;
		public static int colorPrimary=0x7f050031;
		public static int colorPrimaryDark=0x7f050032;
		public static int white=0x7f050315;

		private color() {}
	}

	public static final class dimen {
		public static int activity_horizontal_margin=0x7f060051;
		public static int activity_vertical_margin=0x7f060052;
		public static int fab_margin=0x7f060092;
		public static int nav_header_height=0x7f06030f;
		public static int nav_header_vertical_spacing=0x7f060310;

		private dimen() {}
	}

	public static final class drawable {
		public static int ani_blink=0x7f070077;
		public static int ani_bus_arrived=0x7f070078;
		public static int ani_bus_arriving=0x7f070079;
		public static int ani_bus_departed=0x7f07007a;
		public static int ani_bus_stop_jump=0x7f07007b;
		public static int ani_stop00=0x7f07007c;
		public static int ani_stop01=0x7f07007d;
		public static int ani_stop02=0x7f07007e;
		public static int ani_stop03=0x7f07007f;
		public static int ani_stop04=0x7f070080;
		public static int ani_stop05=0x7f070081;
		public static int ani_stop06=0x7f070082;
		public static int ani_stop07=0x7f070083;
		public static int ani_stop08=0x7f070084;
		public static int ani_stop09=0x7f070085;
		public static int ani_stop10=0x7f070086;
		public static int ani_stop12=0x7f070087;
		public static int ani_stop13=0x7f070088;
		public static int ani_stop14=0x7f070089;
		public static int ani_stop15=0x7f07008a;
		public static int bg_striped_img=0x7f07008d;
		public static int bg_striped_split_img=0x7f07008e;

		public static int black_cursor=0x7f07008f;

		public static int btn_default_normal_blue=0x7f070094;

		public static int btn_default_pressed_blue=0x7f070095;

		public static int custom_button_blue=0x7f0700ad;

		public static int ic_action_search=0x7f0700b5;

		public static int ic_block_white_24dp=0x7f0700b7;

		public static int ic_dialog_alert_xx=0x7f0700c0;

		public static int ic_dialog_delete=0x7f0700c1;

		public static int ic_dialog_delete_xx=0x7f0700c2;

		public static int ic_dialog_info=0x7f0700c3;

		public static int ic_dialog_warning=0x7f0700c4;

		public static int ic_done_white_24dp=0x7f0700c5;

		public static int ic_icon_about=0x7f0700c6;
		public static int ic_icon_alert=0x7f0700c7;
		public static int ic_icon_alt=0x7f0700c8;
		public static int ic_icon_am=0x7f0700c9;
		public static int ic_icon_arrow=0x7f0700ca;
		public static int ic_icon_bus=0x7f0700cb;
		public static int ic_icon_bus_arrived=0x7f0700cc;
		public static int ic_icon_bus_arriving=0x7f0700cd;
		public static int ic_icon_bus_left=0x7f0700ce;
		public static int ic_icon_bus_thumb=0x7f0700cf;
		public static int ic_icon_calendar=0x7f0700d0;
		public static int ic_icon_clock=0x7f0700d1;
		public static int ic_icon_construction=0x7f0700d2;
		public static int ic_icon_construction1=0x7f0700d3;
		public static int ic_icon_demo=0x7f0700d4;
		public static int ic_icon_email_developer=0x7f0700d5;
		public static int ic_icon_email_thebus=0x7f0700d6;
		public static int ic_icon_email_us=0x7f0700d7;
		public static int ic_icon_faq=0x7f0700d8;
		public static int ic_icon_favorite=0x7f0700d9;
		public static int ic_icon_favorite2=0x7f0700da;
		public static int ic_icon_favorite3=0x7f0700db;
		public static int ic_icon_fri=0x7f0700dc;
		public static int ic_icon_holidays=0x7f0700dd;
		public static int ic_icon_loading=0x7f0700de;
		public static int ic_icon_mon=0x7f0700df;
		public static int ic_icon_nogps=0x7f0700e0;
		public static int ic_icon_nogps_arrived=0x7f0700e1;
		public static int ic_icon_nogps_arriving=0x7f0700e2;
		public static int ic_icon_nogps_bk=0x7f0700e3;
		public static int ic_icon_nogps_left=0x7f0700e4;
		public static int ic_icon_other=0x7f0700e5;
		public static int ic_icon_other1=0x7f0700e6;
		public static int ic_icon_pm=0x7f0700e7;
		public static int ic_icon_realtime=0x7f0700e8;
		public static int ic_icon_rider_alert=0x7f0700e9;
		public static int ic_icon_round_arrow=0x7f0700ea;
		public static int ic_icon_route=0x7f0700eb;
		public static int ic_icon_sat=0x7f0700ec;
		public static int ic_icon_schedule=0x7f0700ed;
		public static int ic_icon_search1=0x7f0700ee;
		public static int ic_icon_stop=0x7f0700ef;
		public static int ic_icon_sun=0x7f0700f0;
		public static int ic_icon_team=0x7f0700f1;
		public static int ic_icon_thu=0x7f0700f2;
		public static int ic_icon_ticket=0x7f0700f3;
		public static int ic_icon_tue=0x7f0700f4;
		public static int ic_icon_tv=0x7f0700f5;
		public static int ic_icon_twitter=0x7f0700f6;
		public static int ic_icon_unknown=0x7f0700f7;
		public static int ic_icon_unknown1=0x7f0700f8;
		public static int ic_icon_version=0x7f0700f9;
		public static int ic_icon_wed=0x7f0700fa;
		public static int ic_img_background1=0x7f0700fb;
		public static int ic_img_background2=0x7f0700fc;
		public static int ic_img_favorite_bg=0x7f0700fd;
		public static int ic_img_search_eyeclose=0x7f0700fe;
		public static int ic_img_search_eyeopen=0x7f0700ff;
		public static int ic_img_team_info=0x7f070100;
		public static int ic_img_title_bar=0x7f070101;
		public static int ic_img_twitter_bg=0x7f070102;
		public static int ic_launcher=0x7f070104;

		public static int ic_logo_city_seal=0x7f070105;

		public static int ic_menu_favorite=0x7f070109;
		public static int ic_menu_refresh=0x7f07010a;

		public static int ic_mode_edit_black_24dp=0x7f07010b;

		public static int ic_mode_edit_white_24dp=0x7f07010c;

		public static int ic_pin_bus=0x7f070111;
		public static int ic_pin_green_bus=0x7f070112;
		public static int ic_pin_question_bus=0x7f070113;
		public static int ic_pin_stop=0x7f070114;
		public static int ic_pin_stop_nogps=0x7f070115;
		public static int ic_pin_ur_here=0x7f070116;
		public static int ic_tab2_favorite=0x7f070118;
		public static int ic_tab2_info=0x7f070119;
		public static int ic_tab2_nearby=0x7f07011a;
		public static int ic_tab2_search=0x7f07011b;
		public static int shape_rounded_corners=0x7f070165;
		public static int side_nav_bar=0x7f070166;

		private drawable() {}
	}

	public static final class id {

		public static int action_cancel=0x7f080038;

		public static int action_edit=0x7f08003c;

		public static int action_refresh=0x7f080043;

		public static int arrival_option_header=0x7f080051;
		public static int arrival_real_time_header=0x7f080052;
		public static int btn_favorites=0x7f080060;

		public static int btn_playVideo=0x7f080061;

		public static int bus_seekbar=0x7f080062;
		public static int coordinator=0x7f08007c;

		public static int drawer_layout=0x7f08009c;
		public static int editSearchRouteNum=0x7f0800a2;
		public static int editSearchStopId=0x7f0800a3;
		public static int editSearchStreetName=0x7f0800a4;
		public static int editTextDialog=0x7f0800a5;
		public static int favorite=0x7f0800b4;
        public static int fragment_arrival_scheduled_date=0x7f0800c3;

		public static int fragment_arrival_scheduled_route=0x7f0800c4;

		public static int fragment_container=0x7f0800c5;
		public static int fragment_search_menu=0x7f0800c7;
		public static int fragment_web_browser=0x7f0800c8;
		public static int header=0x7f0800d1;
		public static int image1=0x7f0800e0;
		public static int image2=0x7f0800e1;
		public static int imageView=0x7f0800e2;
		public static int imgEyes=0x7f0800e3;
		public static int img_arrow=0x7f0800e4;
		public static int img_city_seal1=0x7f0800e5;
		public static int img_city_seal2=0x7f0800e6;
		public static int img_icon=0x7f0800e7;
		public static int info=0x7f0800e9;
		public static int labelTitle=0x7f0800f0;
		public static int listArrivalOption=0x7f0800fa;
		public static int listDate=0x7f0800fb;
		public static int listFavorite=0x7f0800fc;
		public static int listHeader=0x7f0800fd;
		public static int listInfoMenu=0x7f0800fe;
		public static int listRoute=0x7f080100;
		public static int listSearchMenu=0x7f080101;
		public static int listSearchRoute=0x7f080102;
		public static int listSearchStopId=0x7f080103;
		public static int listSearchStreetName=0x7f080104;
		public static int list_arrivals=0x7f080105;
		public static int logo_image=0x7f080107;
		public static int map=0x7f080109;
		public static int mapView=0x7f08010a;
		public static final int nav_camara=0x7f080146;
		public static final int nav_gallery=0x7f080147;
		public static final int nav_manage=0x7f080148;
		public static final int nav_send=0x7f080149;
		public static final int nav_share=0x7f08014a;
		public static final int nav_slideshow=0x7f08014b;

		public static int nav_view=0x7f08014c;
		public static int nearByStops=0x7f080154;
		public static int progress=0x7f08017d;
		public static int search=0x7f080196;
		public static int title=0x7f0801e5;

		public static int toolbar=0x7f0801e9;

		public static int txt_city=0x7f0801f8;
		public static int txt_develop_person=0x7f0801f9;
		public static int txt_developer=0x7f0801fa;
		public static int txt_feed=0x7f0801fb;
		public static int txt_feed_person=0x7f0801fc;
		public static int txt_good=0x7f0801fd;
		public static int txt_graphics=0x7f0801fe;
		public static int txt_graphics_person=0x7f0801ff;
		public static int txt_group=0x7f080200;
		public static int txt_header=0x7f080201;
		public static int txt_subtitle=0x7f080202;
		public static int txt_subtitle2=0x7f080203;
		public static int txt_title=0x7f080204;
		public static int txt_title2=0x7f080205;
		public static int txt_trans=0x7f080206;
		public static int txt_trans_person=0x7f080207;
		public static int txt_videoDescr=0x7f080208;
		public static int webpage=0x7f080215;
		public static int youtube_fragment=0x7f08021c;

		private id() {}
	}

	public static final class layout {
		public static int actionbar_indeterminate_progress=0x7f0b001c;

		public static int activity_favorite=0x7f0b001d;

		public static int activity_info=0x7f0b001e;

		public static int activity_main=0x7f0b001f;

		public static int activity_map=0x7f0b0020;

		public static int activity_map2=0x7f0b0021;

		public static int activity_search=0x7f0b0022;

		public static int activity_you_tube=0x7f0b0023;

		public static int app_bar_map=0x7f0b0024;

		public static int content_favorite=0x7f0b0025;

		public static int content_info=0x7f0b0026;

		public static int content_main=0x7f0b0027;

		public static int content_map2=0x7f0b0028;

		public static int content_search=0x7f0b0029;

		public static int content_you_tube=0x7f0b002a;

		public static int custom_info_window=0x7f0b002c;

		public static int fragment_about=0x7f0b003c;
		public static int fragment_about_cell=0x7f0b003d;
		public static int fragment_arrival_option=0x7f0b003e;
		public static int fragment_arrival_option_cell=0x7f0b003f;
		public static int fragment_arrival_real_time=0x7f0b0040;
		public static int fragment_arrival_real_time_expandlist_child0=0x7f0b0041;
		public static int fragment_arrival_real_time_expandlist_child1=0x7f0b0042;
		public static int fragment_arrival_real_time_expandlist_group=0x7f0b0043;
		public static int fragment_arrival_scheduled_date=0x7f0b0044;
		public static int fragment_arrival_scheduled_date_cell=0x7f0b0045;
		public static int fragment_arrival_scheduled_header_cell=0x7f0b0046;
		public static int fragment_arrival_scheduled_route=0x7f0b0047;
		public static int fragment_arrival_scheduled_route_cell=0x7f0b0048;
		public static int fragment_arrival_scheduled_time=0x7f0b0049;
		public static int fragment_arrival_scheduled_time_cell=0x7f0b004a;
		public static int fragment_arrival_scheduled_track=0x7f0b004b;
		public static int fragment_bus_route=0x7f0b004c;
		public static int fragment_bus_track=0x7f0b004d;
		public static int fragment_development_team=0x7f0b004e;
		public static int fragment_favorite=0x7f0b004f;
		public static int fragment_favorite_cell=0x7f0b0050;
		public static int fragment_favorite_dialog=0x7f0b0051;
		public static int fragment_info_menu=0x7f0b0052;
		public static int fragment_info_menu_cell=0x7f0b0053;
		public static int fragment_main=0x7f0b0054;
		public static int fragment_near_by_stops=0x7f0b0055;
		public static int fragment_search_by_route=0x7f0b0056;
		public static int fragment_search_by_route_cell=0x7f0b0057;

		public static int fragment_search_by_stop_cell=0x7f0b0058;

		public static int fragment_search_by_stop_id=0x7f0b0059;

		public static int fragment_search_by_street_name=0x7f0b005a;

		public static int fragment_search_by_tapping_map=0x7f0b005b;

		public static int fragment_search_menu=0x7f0b005c;
		public static int fragment_search_menu_cell=0x7f0b005d;
		public static int fragment_video_info=0x7f0b005e;
		public static int fragment_video_menu=0x7f0b005f;
		public static int fragment_video_menu_cell=0x7f0b0060;
		public static int fragment_web_browser=0x7f0b0061;
		public static int nav_header_map=0x7f0b0097;
		private layout() {}
	}

	public static final class menu {
		public static int activity_map_drawer=0x7f0d0000;

		public static int map=0x7f0d0001;

		public static int menu_favorite=0x7f0d0002;
		public static int menu_map2=0x7f0d0003;
		public static int menu_search=0x7f0d0004;

		private menu() {}
	}

	public static final class string {
		public static int about_list_dabus_version=0x7f0f001b;
		public static int about_list_development_team=0x7f0f001c;
		public static int about_list_send_comment_to_bus=0x7f0f001d;
		public static int about_list_send_comment_to_dev=0x7f0f001e;
		public static int action_settings=0x7f0f001f;
		public static int add=0x7f0f0020;
		public static int allow_location=0x7f0f0021;

		public static int app_name=0x7f0f0023;

		public static int arrival_list_gps_estimated_real_time_arrivals=0x7f0f0025;
		public static int arrival_list_published_bus_schedule=0x7f0f0026;
		public static int arrival_list_real_time_arrivals=0x7f0f0027;
		public static int arrival_list_scheduled_arrivals=0x7f0f0028;
		public static int arrival_txt_add_to_favorites=0x7f0f0029;
		public static int arrival_txt_great=0x7f0f002a;
		public static int arrival_txt_it_was_saved=0x7f0f002b;
		public static int bus=0x7f0f0032;
		public static int bus_routes=0x7f0f0033;
		public static int cancel=0x7f0f003b;
		public static int dabus_ip=0x7f0f0052;
		public static int data_not_available=0x7f0f0053;
		public static int enter_route_headsign_in_english=0x7f0f0054;
		public static int enter_street_name_in_english=0x7f0f0055;
		public static int failed_to_download_data=0x7f0f005b;
		public static int fav_label=0x7f0f005c;
		public static int favorites=0x7f0f005d;
		public static int favorites_txt_are_you_sure=0x7f0f005e;
		public static int favorites_txt_been_added=0x7f0f005f;
		public static int favorites_txt_edit=0x7f0f0060;
		public static int favorites_txt_no_favorite_was_saved=0x7f0f0061;
		public static int favorites_txt_remove=0x7f0f0062;
		public static int full_screen=0x7f0f0063;
		public static int hello_world=0x7f0f0064;
		public static int i_like_see=0x7f0f0066;
		public static int info=0x7f0f0068;
		public static int info_list_about=0x7f0f0069;
		public static int info_list_bus_fares=0x7f0f006a;
		public static int info_list_bus_holidays=0x7f0f006b;
		public static int info_list_dabus_videos=0x7f0f006c;
		public static int info_list_faq=0x7f0f006d;
		public static int info_list_news_and_information=0x7f0f006e;
		public static int info_list_service_alerts=0x7f0f006f;
		public static int map=0x7f0f0081;
		public static int menuitem_cancel=0x7f0f0098;
		public static int menuitem_done=0x7f0f0099;
		public static int menuitem_edit=0x7f0f009a;
		public static int menuitem_refresh=0x7f0f009b;
		public static int modified_schedule=0x7f0f009c;
		public static int navigation_drawer_close=0x7f0f00db;
		public static int navigation_drawer_open=0x7f0f00dc;
		public static int nearby_ballon_you_are_here=0x7f0f00dd;
		public static int network_is_not_online=0x7f0f00de;

		public static int no=0x7f0f00df;
		public static int null_value=0x7f0f00e0;
		public static int ok=0x7f0f00e1;
		public static int only_alpha_numeric_is_accepted=0x7f0f00e2;
		public static int please_wait=0x7f0f00e8;
		public static int real_arrival_time_is_generally_accurate_within_5_minutes=0x7f0f00e9;
		public static int real_bus_traveling=0x7f0f00ea;
		public static int real_eastbound=0x7f0f00eb;
		public static int real_last_refresh=0x7f0f00ec;
		public static int real_list_bus_routes=0x7f0f00ed;
		public static int real_loading_arrival_data=0x7f0f00ee;
		public static int real_loading_route_data=0x7f0f00ef;
		public static int real_westbound=0x7f0f00f0;
		public static int route=0x7f0f00f1;
		public static int route_headsign=0x7f0f00f2;
		public static int route_number=0x7f0f00f3;
		public static int save=0x7f0f00f4;
		public static int schedule=0x7f0f00f5;
		public static int search=0x7f0f00f6;
		public static int search_list_by_route_headsign=0x7f0f00f7;
		public static int search_list_by_route_number=0x7f0f00f8;
		public static int search_list_by_stop_id=0x7f0f00f9;
		public static int search_list_by_street_name=0x7f0f00fa;
		public static int search_list_by_tapping=0x7f0f00fb;
		public static int search_list_enter_headsign_to_find_stops=0x7f0f00fc;
		public static int search_list_enter_partial_street_name_to_find_stops=0x7f0f00fd;
		public static int search_list_enter_route_number_to_find_stops=0x7f0f00fe;
		public static int search_list_enter_stop_id_to_find_stop=0x7f0f00ff;
		public static int search_list_tap_on_map_to_find_stops=0x7f0f0100;
		public static int select_date_for_scheduled_arrivals=0x7f0f0105;
		public static int select_route_for_scheduled_arrivals=0x7f0f0106;
		public static int service_canceled=0x7f0f0107;
		public static int starting_at=0x7f0f010a;
		public static int stop=0x7f0f010c;
		public static int stop_id=0x7f0f010d;
		public static int street_name=0x7f0f010e;
		public static int team_txt_data_are_provided_by_thebus=0x7f0f010f;
		public static int team_txt_develop_person=0x7f0f0110;
		public static int team_txt_developer=0x7f0f0111;
		public static int team_txt_feed_engineer=0x7f0f0112;
		public static int team_txt_feed_person=0x7f0f0113;
		public static int team_txt_graphics=0x7f0f0114;
		public static int team_txt_graphics_person=0x7f0f0115;
		public static int team_txt_trans=0x7f0f0116;
		public static int team_txt_trans_person=0x7f0f0117;
		public static int team_txt_we_develop_cool_apps=0x7f0f0118;
		public static int title_about=0x7f0f0119;
		public static int title_activity_main=0x7f0f011a;
		public static int title_activity_map=0x7f0f011b;
		public static int title_activity_map2=0x7f0f011c;
		public static int title_arrival_date_scheduled=0x7f0f011d;
		public static int title_arrival_option=0x7f0f011e;
		public static int title_arrival_route_scheduled=0x7f0f011f;
		public static int title_arrival_time_scheduled=0x7f0f0120;
		public static int title_arrivals=0x7f0f0121;
		public static int title_development_team=0x7f0f0122;
		public static int title_favorites=0x7f0f0123;
		public static int title_info=0x7f0f0124;
		public static int title_map_by_route_with_stops=0x7f0f0125;
		public static int title_nearby_stops=0x7f0f0126;
		public static int title_search_by_route_headsign=0x7f0f0127;
		public static int title_search_by_route_number=0x7f0f0128;
		public static int title_search_by_stop_id=0x7f0f0129;
		public static int title_search_by_stop_street_name=0x7f0f012a;
		public static int title_search_by_tapping=0x7f0f012b;
		public static int title_search_menu=0x7f0f012c;
		public static int title_tracking=0x7f0f012d;
		public static int title_video_detail=0x7f0f012e;
		public static int title_video_menu=0x7f0f012f;
		public static int title_web_browser=0x7f0f0130;
		public static int today=0x7f0f0131;
		public static int tracking=0x7f0f0132;
		public static int tracking_ballon_the_bus_was_here_at=0x7f0f0133;
		public static int yes=0x7f0f0134;
		private string() {}
	}

	public static final class style {
        public static int AppTheme=0x7f10000b;

        public static int AppTheme_AppBarOverlay=0x7f10000c;

		public static int AppTheme_NoActionBar=0x7f10000d;

		public static int AppTheme_PopupOverlay=0x7f10000e;

		private style() {}
	}

	public static final class xml {
		public static int progress=0x7f120000;

		private xml() {}
	}
}
