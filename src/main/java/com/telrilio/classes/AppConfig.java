/*
 * Holds the app's shared constants as public static fields: server endpoint URLs, preference and
 * database key names, network settings and display values. Each endpoint URL is built once at
 * class initialization by joining SERVER_BASE_URL, API_PATH and a per-endpoint path, so all of
 * them follow the streambox.server system property as read at that moment. Nothing here has
 * methods or instance state; other code reads the fields directly. Most fields are not final and
 * can be reassigned, but derived values such as the URLs and PHONE_PATTERN keep the strings
 * computed at load.
 */
package com.telrilio.classes;

public class AppConfig {
    /**
     * STATUS_OFF and STATUS_ON are string flags, "0" and "1", not booleans, so compare them with
     * equals.
     */
    public static String STATUS_OFF = "0";
    public static String STATUS_ON = "1";
    /**
     * Absolute and final, unlike the endpoints below, so the streambox.server property does not
     * change it, and it names a different host.
     */
    public static final String REPORT_URL = "http://stream-host.example/mabl/report/report.php";
    static String SERVER_BASE_URL = System.getProperty("streambox.server", "https://api-host.example/");
    static String API_PATH = "crudAPI_mobile/";
    static String API_BASE_URL = SERVER_BASE_URL + API_PATH;
    public static String BOOTSTRAP_URL = API_BASE_URL + "aplitv_bootstrap/";
    public static String USER_PROFILE_URL = API_BASE_URL + "aplitv_getUserProfile/";
    public static String CONTENT_LINK_URL = API_BASE_URL + "aplitv_getContentLink/";
    public static String CONTENT_PLAYLIST_URL = API_BASE_URL + "aplitv_getcontentplaylist/";
    public static String PREPAID_CARD_URL = API_BASE_URL + "aplitv_usePrepaidCard/";
    public static String NEW_ORDER_URL = API_BASE_URL + "aplitv_processNewOrder/";
    public static String USER_TRANSACTION_LOGS_URL = API_BASE_URL + "aplitv_getUserTransactionLogs/";
    public static String VIDEOS_OF_SERVICE_URL = API_BASE_URL + "aplitv_getVideosOfService/";
    public static String CHANNEL_EPG_URL = API_BASE_URL + "aplitv_getChannelEPG/";
    public static String SERIES_PLAYLIST_URL = API_BASE_URL + "aplitv_getSeriesPlaylist/";
    public static String RELEASE_DEVICE_URL = API_BASE_URL + "aplitv_releaseUserDevice/";
    public static String SAVE_BOOKMARK_URL = API_BASE_URL + "aplitv_saveVideoBookmark/";
    public static String LINK_DEVICE_URL = API_BASE_URL + "aplitv_linkUserDevice/";
    public static String USER_SETTINGS_URL = API_BASE_URL + "aplitv_getSetUserSettings/";
    public static String TOGGLE_RENEW_URL = API_BASE_URL + "aplitv_toggleOrderRenew/";
    public static String CONNECTED_DEVICES_URL = API_BASE_URL + "aplitv_getConnectedDevices/";
    public static String LOAD_MORE_BUNDLES_URL = API_BASE_URL + "aplitv_loadMoreBundles/";
    public static String SERVICES_OF_BUNDLE_URL = API_BASE_URL + "aplitv_getServicesOfBundle/";
    public static String LOAD_MORE_SERVICES_URL = API_BASE_URL + "apliTV_loadMoreServices/";
    public static String VOD_VIDEOS_URL = API_BASE_URL + "apliTV_getVideosOfService/";
    public static String SEARCH_BUNDLES_URL = API_BASE_URL + "aplitv_searchAvailableBundles/";
    public static String SEARCH_SERVICES_URL = API_BASE_URL + "apliTV_searchAvailableServices/";
    public static String SEARCH_VIDEOS_URL = API_BASE_URL + "aplitv_searchAvailableVideos/";
    public static String SEARCH_ALL_VIDEOS_URL = API_BASE_URL + "aplitv_searchAllAvailableVideos/";
    public static String CONTENT_INFO_URL = API_BASE_URL + "aplitv_getContentInfo/";
    public static String USER_FEEDBACK_URL = API_BASE_URL + "aplitv_saveUserFeedback/";
    public static String ADD_FAVORITES_URL = API_BASE_URL + "aplitv_addUserFavorites/";
    public static String REMOVE_FAVORITES_URL = API_BASE_URL + "aplitv_removeUserFavorites/";
    public static String USER_FAVORITES_URL = API_BASE_URL + "aplitv_getUserFavorites/";
    public static String STORE_PICTURE_URL = API_BASE_URL + "aplitv_storeProfilePicture/";
    public static String INCREMENT_CLICKS_URL = API_BASE_URL + "aplitv_incrementNotificationClicks/";
    public static String USER_NOTIFICATIONS_URL = API_BASE_URL + "apliTV_getUserNotifications/";
    public static String CLEAR_NOTIFICATION_URL = API_BASE_URL + "apliTV_clearNotification/";
    public static String WATCH_VOD_URL = API_BASE_URL + "aplitv_watchVodFromPackage/";
    public static String SERVICES_OF_PARENT_URL = API_BASE_URL + "aplitv_getServicesOfParent/";
    public static String CONTENT_PREVIEW_URL = API_BASE_URL + "aplitv_contentPreview/";
    /**
     * SEARCH_URL and CONTINUE_WATCHING_URL use paths without the aplitv_ prefix but sit on the
     * same API_BASE_URL.
     */
    public static String SEARCH_URL = API_BASE_URL + "ivy_search/";
    public static String CONTINUE_WATCHING_URL = API_BASE_URL + "continue_watching/";

    public static String DB_NAME = "ishowdb";
    public static int DB_VERSION = 69;
    public static String PREFS_NAME = "ishowprefs";
    public static String MOBILE_VERSION_KEY = "mobileversion";
    public static String MOBILE_URL_KEY = "ishowmobileurl";
    public static String TUTORIAL_FLAG_KEY = "ishowTutorialFlag";
    public static String LANGUAGES_KEY = "ishowmobileLanguagess";
    public static String MOBILE_BLUE_KEY = "ishowmobileblue";
    public static String IS_RENEW_KEY = "ishowis_renew";
    public static String NOTIFICATION_COUNT_KEY = "notification_count_ishow";
    public static String NOTIFICATION_PREF_KEY = "ishownotification_pref";
    public static String PROFILE_PICTURES_URL = SERVER_BASE_URL + "media/profiles/";
    /**
     * Begins with '@' and carries the same host as XMPP_HOST, so a room name placed before it
     * forms a full address.
     */
    public static String CONFERENCE_DOMAIN = "@conference.stream-host.example";
    public static String XMPP_HOST = "stream-host.example";
    /**
     * 5222 is the standard XMPP client port.
     */
    public static int XMPP_PORT = 5222;
    public static String APP_NAME = "StreamBox";
    public static String CLIENT_CODE = "CC1AD845";
    public static boolean FLAG_ENABLED = true;
    public static String FONT_BOLD_PATH = "fonts/itcblkad.ttf";
    public static String FONT_REGULAR_PATH = "fonts/andlso.ttf";
    public static String LOGIN_COUNTER_KEY = "Ishow_Login_Counter";
    public static String LOYALTY_STREAK_KEY = "Ishow_Loyality_Streak_Module";
    public static String MOBILE_MONEY_KEY = "Mobile_Money_IShow";
    public static String SETTING_ONE = "1";
    public static String SETTING_TWO = "1";
    public static String SETTING_THREE = "1";
    public static int MAX_RESULTS = 9999;
    public static String SETTING_ZERO = "0";
    public static String EMPTY_STRING = "";
    public static String DEFAULT_ONE = "1";
    public static String COUNTRY_CODE = "963";
    /**
     * Anchored at both ends, so the whole string must be COUNTRY_CODE followed by exactly nine
     * digits: "963912345678" (12 digits) matches, while a leading '+' or a tenth digit fails. It
     * is built once, so changing COUNTRY_CODE later leaves the pattern on "963".
     */
    public static String PHONE_PATTERN = "^" + COUNTRY_CODE + "[0-9]{9}$";
    public static String LIVE_PREVIEW_KEY = "LiveChannelPreview";
    public static String VOD_PREVIEW_KEY = "VODPriview";
    public static String MULTILAYER_SERVICES_KEY = "iShowMultilayerServices";
    public static String VOD_PACKAGES_KEY = "iShow_VOD_Packages";
    public static String FALSE_STRING = "false";
    /**
     * CONNECT_TIMEOUT (20000) and READ_TIMEOUT (60000) are plain ints. The read limit is three
     * times the connect limit.
     */
    public static int CONNECT_TIMEOUT = 20000;
    public static String IVY_WELCOME_IMAGE_URL = SERVER_BASE_URL + "media/Ivy/ivy_welcome.png";
    public static int READ_TIMEOUT = 60000;
    public static String TRUE_STRING = "true";
    public static String BITRATE_PREF_KEY = "iShowBitratePref";
    public static String SUBTITLE_PREF_KEY = "iShowSubtitlePref";
    /**
     * A boxed Boolean initialized to false, not null. It is unboxed wherever it meets a primitive
     * boolean.
     */
    public static Boolean FALSE_BOXED = false;

    public static String LANGUAGE_CODE = "ara";
    public static String IS_TEST_KEY = "iShow_IsTest";
    /**
     * APK_DOWNLOAD_URL_BACKUP holds the same string as APK_DOWNLOAD_URL.
     */
    public static String APK_DOWNLOAD_URL = "https://download-host.example/download/app.apk";
    public static String APK_DOWNLOAD_URL_BACKUP = "https://download-host.example/download/app.apk";
    public static String STORE_LINK_KEY = "iShow_StoreLink";
    public static String ITEMS_INTERVAL_KEY = "iShow_items_interval";
    public static String FIREBASE_TOKEN_KEY = "iShowTV_FIREBASE_TOKEN";
    /**
     * These six key names share the iShOw_arraySize prefix and differ only in suffix. Each must
     * stay distinct, or stored values under one key would overwrite another.
     */
    public static String CHANNELS_STATUS_KEY = "iShOw_arraySizeChannelsStatus";
    public static String BUNDLES_STATUS_KEY = "iShOw_arraySizeBundlesStatus";
    public static String MOVIE_STATUS_KEY = "iShOw_arraySizeMovieStatus";
    public static String SERIES_STATUS_KEY = "iShOw_arraySizeSeriesStatus";
    public static String CLIPS_STATUS_KEY = "iShOw_arraySizeClipsStatus";
    public static String PLAYS_STATUS_KEY = "iShOw_arraySizePlaysStatus";
    public static String LAST_RADIO_CHANNEL_KEY = "lastradiochannelname_ISHOW";
    public static String RADIO_SUBTITLE_KEY = "RadioSubtitleTitle_ISHOW";
    public static String RADIO_TITLE_KEY = "RadioTitle_ISHOW";
    public static String RADIO_LOGO_KEY = "RadioLogo_ISHOW";
    public static String RADIO_LINK_KEY = "RadioLink_ISHOW";
    public static String RADIO_PLAYER_STATUS_KEY = "RadioPlayerStatus_ISHOW";
    public static String PLACEHOLDER_CODE = "111111111cw";
}
