package com.solnolia;

public final class R {
  private R() {}
  public static final class color {
    private color() {}

    public static int activityBackground = 0x7f06001b;
    public static int colorPrimary = 0x7f060046;
    public static int iconBackground = 0x7f060147;
    public static int splashscreen_background = 0x7f0604dc;
  }
  public static final class drawable {
    private drawable() {}

    public static int assets_images_videoguides_8615672dd0194f82af7e8ace53f7f3b6 = 0x7f08007b;
    public static int assets_images_videoguides_8ff060489be84c089decbca04f36db0a = 0x7f08007c;
    public static int assets_images_videoguides_da7246050e814741a1b97a80218e767e = 0x7f08007d;
    public static int assets_images_videoguides_db50b342053448b0b1ce8d1a1c88b983 = 0x7f08007e;
    public static int assets_images_videoguides_e9a1789354b744cf9e53af58f9ef007d = 0x7f08007f;
    public static int ic_launcher_background = 0x7f08016e;
    public static int node_modules_reactnativeinputselect_src_asset_arrowdown = 0x7f080204;
    public static int node_modules_reactnativeinputselect_src_asset_check = 0x7f080205;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 0x7f080206;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 0x7f080207;
    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 0x7f080208;
    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 0x7f080209;
    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 0x7f08020a;
    public static int notification_icon = 0x7f080212;
    public static int rn_edit_text_material = 0x7f080220;
    public static int splashscreen_logo = 0x7f080224;
    public static int src_images_audioback = 0x7f080225;
    public static int src_images_audioforward = 0x7f080226;
    public static int src_images_cgm_sensor = 0x7f080227;
    public static int src_images_exercise_entry_header = 0x7f080228;
    public static int src_images_icons_heart = 0x7f080229;
    public static int src_images_icons_lifestyle = 0x7f08022a;
    public static int src_images_icons_mindful = 0x7f08022b;
    public static int src_images_icons_pencil_icon = 0x7f08022c;
    public static int src_images_icons_plate = 0x7f08022d;
    public static int src_images_icons_reproductive_flower = 0x7f08022e;
    public static int src_images_icons_sleep_icon = 0x7f08022f;
    public static int src_images_icons_water = 0x7f080230;
    public static int src_images_labs_icon_lab = 0x7f080231;
    public static int src_images_labs_icon_microscope = 0x7f080232;
    public static int src_images_levelslogoprimaryblack = 0x7f080233;
    public static int src_images_levelslogoprimarywhite = 0x7f080234;
    public static int src_images_note_entry_header = 0x7f080235;
    public static int src_images_notifications_notification_callout_icon = 0x7f080236;
    public static int src_images_notifications_settings_icon = 0x7f080237;
    public static int src_images_onboarding_background = 0x7f080238;
    public static int src_images_onboarding_freemiumonboardimage4 = 0x7f080239;
    public static int src_images_onboarding_onboardingallset = 0x7f08023a;
    public static int src_images_onboarding_onboardingdisclaimer = 0x7f08023b;
    public static int src_images_onboarding_stabilityonboardingfinalscreen = 0x7f08023c;
    public static int src_images_onboarding_stabilityonboardingfirstscreen = 0x7f08023d;
    public static int src_images_onboarding_supportteaminboxbutton = 0x7f08023e;
    public static int src_images_onboarding_supportteaminboxmessage = 0x7f08023f;
    public static int src_images_onboardingtasks_aboutyoudigitaltwin = 0x7f080240;
    public static int src_images_onboardingtasks_aiassistantchat = 0x7f080241;
    public static int src_images_onboardingtasks_applenotification = 0x7f080242;
    public static int src_images_onboardingtasks_connectglucosecurve = 0x7f080243;
    public static int src_images_onboardingtasks_finishline = 0x7f080244;
    public static int src_images_onboardingtasks_firstmeal = 0x7f080245;
    public static int src_images_onboardingtasks_healthdata = 0x7f080246;
    public static int src_images_onboardingtasks_labworkbaseline = 0x7f080247;
    public static int src_images_onboardingtasks_learnbasics = 0x7f080248;
    public static int src_images_onboardingtasks_myprogramcalendar = 0x7f080249;
    public static int src_images_onboardingtasks_programsorientation = 0x7f08024a;
    public static int src_images_onboardingtasks_welcomecompass = 0x7f08024b;
    public static int src_images_poachedeggwithvegetables = 0x7f08024c;
    public static int src_images_season_light = 0x7f08024d;
    public static int src_images_sensors_dexcomg6 = 0x7f08024e;
    public static int src_images_sensors_dexcomg7 = 0x7f08024f;
    public static int src_images_sensors_dexcomstelo = 0x7f080250;
    public static int src_images_sensors_libre14day = 0x7f080251;
    public static int src_images_sensors_libre3 = 0x7f080252;
    public static int src_images_sleep_entry_header = 0x7f080253;
    public static int src_images_upgradetopremium_glows50 = 0x7f080254;
    public static int src_images_upgradetopremium_premiumbadge = 0x7f080255;
    public static int src_screens_auth_learnmore_images_dietitianlaptop = 0x7f080256;
    public static int src_screens_auth_learnmore_images_loggingmeal = 0x7f080257;
    public static int src_screens_auth_learnmore_images_rodneybalcony = 0x7f080258;
    public static int src_screens_auth_learnmore_images_womanjogging = 0x7f080259;
    public static int src_screens_auth_learnmore_images_womanpool = 0x7f08025a;
    public static int src_screens_common_zoneexplainablescore_zonestatsshowdetails__assets_auc_distribution_v1 = 0x7f08025b;
    public static int src_screens_common_zoneexplainablescore_zonestatsshowdetails__assets_glucose_area_under_curve = 0x7f08025c;
    public static int src_screens_common_zoneexplainablescore_zonestatsshowdetails__assets_glucose_friendly = 0x7f08025d;
    public static int src_screens_common_zoneexplainablescore_zonestatsshowdetails__assets_glucose_increase = 0x7f08025e;
    public static int src_screens_common_zoneexplainablescore_zonestatsshowdetails__assets_glucose_increase_distribution_v1 = 0x7f08025f;
    public static int src_screens_common_zoneexplainablescore_zonestatsshowdetails__assets_glucose_slope = 0x7f080260;
    public static int src_screens_common_zoneexplainablescore_zonestatsshowdetails__assets_glucose_slope_distribution_v1 = 0x7f080261;
    public static int src_screens_common_zoneexplainablescore_zonestatsshowdetails__assets_glycemic_index = 0x7f080262;
    public static int src_screens_tabs_today__components_nowhome_components_nowrenderer_assets_streak_indicator = 0x7f080263;
    public static int src_screens_tabs_today__components_nowhome_components_nowrenderer_components_todayhero_assets_negative_arrow = 0x7f080264;
    public static int src_screens_tabs_today__components_nowhome_components_nowrenderer_components_todayhero_assets_neutral_arrow = 0x7f080265;
    public static int src_screens_tabs_today__components_nowhome_components_nowrenderer_components_todayhero_assets_positive_arrow = 0x7f080266;
    public static int src_screens_tabs_today__components_nowhome_components_nowrenderer_components_todayhero_assets_warning_arrow = 0x7f080267;
    public static int src_screens_tabs_today_programdetails__components_glp1_assets_glp1programadherence = 0x7f080268;
    public static int src_screens_tabs_today_programdetails__components_glp1_assets_glp1programexercise = 0x7f080269;
    public static int src_screens_tabs_today_programdetails__components_glp1_assets_glp1programfiber = 0x7f08026a;
    public static int src_screens_tabs_today_programdetails__components_glp1_assets_glp1programfoodmealguidance = 0x7f08026b;
    public static int src_screens_tabs_today_programdetails__components_glp1_assets_glp1programguide = 0x7f08026c;
    public static int src_screens_tabs_today_programdetails__components_glp1_assets_glp1programlabscgm = 0x7f08026d;
    public static int src_screens_tabs_today_programdetails__components_glp1_assets_glp1programmaintenance = 0x7f08026e;
    public static int src_screens_tabs_today_programdetails__components_glp1_assets_glp1programmedicationbasics = 0x7f08026f;
    public static int src_screens_tabs_today_programdetails__components_glp1_assets_glp1programplateaus = 0x7f080270;
    public static int src_screens_tabs_today_programdetails__components_glp1_assets_glp1programprotein = 0x7f080271;
    public static int src_screens_tabs_today_programdetails__components_glp1_assets_glp1programsideeffects = 0x7f080272;
    public static int src_screens_tabs_today_programdetails__components_glp1_assets_glp1programsleepstress = 0x7f080273;
    public static int src_screens_tabs_today_programdetails__components_glp1_assets_glp1programtapering = 0x7f080274;
  }
  public static final class font {
    private font() {}

    public static int tt_hoves_black = 0x7f090001;
    public static int tt_hoves_black_italic = 0x7f090002;
    public static int tt_hoves_bold = 0x7f090003;
    public static int tt_hoves_bold_italic = 0x7f090004;
    public static int tt_hoves_demi_bold = 0x7f090005;
    public static int tt_hoves_demi_bold_italic = 0x7f090006;
    public static int tt_hoves_extra_bold = 0x7f090007;
    public static int tt_hoves_extra_bold_italic = 0x7f090008;
    public static int tt_hoves_extra_light = 0x7f090009;
    public static int tt_hoves_extra_light_italic = 0x7f09000a;
    public static int tt_hoves_italic = 0x7f09000b;
    public static int tt_hoves_light = 0x7f09000c;
    public static int tt_hoves_light_italic = 0x7f09000d;
    public static int tt_hoves_medium = 0x7f09000e;
    public static int tt_hoves_medium_italic = 0x7f09000f;
    public static int tt_hoves_regular = 0x7f090010;
    public static int tt_hoves_thin = 0x7f090011;
    public static int tt_hoves_thin_italic = 0x7f090012;
    public static int xml_tt_hoves = 0x7f090013;
  }
  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 0x7f0b0058;
  }
  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f100000;
    public static int ic_launcher_foreground = 0x7f100001;
    public static int ic_launcher_round = 0x7f100002;
  }
  public static final class raw {
    private raw() {}

    public static int keep = 0x7f120006;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 0x7f120007;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 0x7f120008;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 0x7f120009;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 0x7f12000a;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 0x7f12000b;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 0x7f12000c;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 0x7f12000d;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 0x7f12000e;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 0x7f12000f;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 0x7f120010;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 0x7f120011;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 0x7f120012;
    public static int src_images_levelslogin = 0x7f120013;
  }
  public static final class string {
    private string() {}

    public static int app_name = 0x7f13001e;
    public static int default_web_client_id = 0x7f13006f;
    public static int expo_runtime_version = 0x7f1300bf;
    public static int expo_splash_screen_resize_mode = 0x7f1300c0;
    public static int gcm_defaultSenderId = 0x7f1300c9;
    public static int google_api_key = 0x7f1300ca;
    public static int google_app_id = 0x7f1300cb;
    public static int google_crash_reporting_api_key = 0x7f1300cc;
    public static int google_storage_bucket = 0x7f1300cd;
    public static int project_id = 0x7f13020b;
    public static int react_native_dev_server_ip = 0x7f13020d;
  }
  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f14000d;
    public static int Theme_App_SplashScreen = 0x7f14028b;
  }
}
