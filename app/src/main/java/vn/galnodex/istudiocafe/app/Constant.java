/*
 * Holds the app's shared constants: request, result and response codes, layout, screen, card and
 * menu tags, key texts for passing or storing values, voucher and group statuses, and API
 * addresses and paths. Nearly all are static final primitives or String literals, so they are
 * compile-time constants that javac copies into each class that uses them, and a changed value
 * reaches a caller only once that caller is recompiled. IS_DEMO, IS_SHOW_FORM_LOGIN and the two
 * tab-bar heights are the exceptions: they are plain mutable statics, one copy shared by every
 * reader. Many constants share a number or a text, so code should compare against the constant the
 * context calls for, not the bare value.
 */
package vn.galnodex.istudiocafe.app;

public class Constant {

    /**
     * Not final, so it starts false when the class loads and any code may set it; every reader
     * then sees that one shared value.
     */
    public static boolean IS_DEMO;
    /**
     * A static final boolean literal, so branches guarded by it are resolved at compile time.
     */
    public static final boolean IS_TEST          = false;

    /**
     * POST and GET are plain selectors 1 and 2; OS_TYPE is also 2, so these only make sense when
     * compared with each other.
     */
    public static final int POST = 0x01;
    public static final int GET = 0x02;
    public static final int OS_TYPE = 0x02; //1: IOS, 2: Android,

    /**
     * 0xc8 is 200, the same number as API_CODE_SUCCESS and as TIME_DELAY_LOAD_TAB.
     */
    public static final int SUCCESS = 0xc8;
    /**
     * CODE_LOGIN and CODE_RE_LOGIN are both 0x191 (401), so an equality test cannot tell them
     * apart, and because they are constant expressions, using both as case labels in one switch
     * does not compile.
     */
    public static final int CODE_LOGIN = 0x191;
    /**
     * The only negative code here, so it cannot collide with the positive hex codes around it.
     */
    public static final int CODE_REQUIRE_LOGIN = -1010;
    public static final int CODE_RE_LOGIN = 0x191;
    /**
     * 0x64 is 100, the same number as REQUEST_CODE_LOGIN and RESULT_CODE_LOGIN_SUCCESS.
     */
    public static final int CODE_VERIFY_OTP = 0x64;
    /**
     * CODE_ENTER_PHONE and CODE_REGISTER are both 0xcb (203), so, like the 401 pair, they cannot
     * be told apart by value; 0xcc (204) and 0xcd (205) follow as distinct codes.
     */
    public static final int CODE_ENTER_PHONE = 0xcb;
    public static final int CODE_REGISTER = 0xcb;
    public static final int CODE_REGISTER_FORM = 0xcc;
    public static final int CODE_UPDATE_PROFILE = 0xcd;
    /**
     * 0xbe is 190, below SUCCESS, so a range test such as code >= SUCCESS would not include it.
     */
    public static final int CODE_USER_LOGIN = 0xbe;
    /**
     * Equal in value to SUCCESS but a separate constant, so editing one leaves the other
     * unchanged.
     */
    public static final int TIME_DELAY_LOAD_TAB = 0xc8;
    /**
     * Style ids run 1 to 8, then jump to 20 to 26; 9 through 19 are unassigned, so a style of 12,
     * for example, matches no constant.
     */
    public static final int STYLE_LISTVIEW = 1;
    public static final int STYLE_GRIDVIEW = 2;
    public static final int STYLE_LISTVIEW_BOX = 3;
    public static final int STYLE_HORIZONTAL = 4;
    public static final int STYLE_HORIZONTAL_VERTICAL = 5;
    public static final int STYLE_HORIZONTAL_BOX = 6;
    public static final int STYLE_HORIZONTAL_THREE = 7;
    public static final int STYLE_TEXT = 8;
    public static final int STYLE_RECYCLER_VIEW = 20;
    public static final int STYLE_EVENT = 21;
    public static final int STYLE_HOME_MENU = 22;
    public static final int STYLE_PRODUCT = 23;
    public static final int STYLE_GALLERY = 24;
    public static final int STYLE_GALLERY_VERTICAL = 25;
    public static final int STYLE_VOUCHER = 26;
    /**
     * Menu ids run contiguously from 1 to 10, and the TYPE_MENU values below reuse 1 to 4, so an
     * id and a type with the same number are different values.
     */
    public static final int ID_MENU_INTERACTIVE = 1;
    public static final int ID_MENU_NEWS = 2;
    public static final int ID_MENU_FORUM = 3;
    public static final int ID_MENU_VIDEO = 4;
    public static final int ID_MENU_GIT_STORE = 5;
    public static final int ID_MENU_PERSONAL = 6;
    public static final int ID_MENU_MY_GIT = 7;
    public static final int ID_MENU_SHARE = 8;
    public static final int ID_MENU_GROUP = 9;
    public static final int ID_MENU_FOCUS = 10;

    public static final int TYPE_MENU_SHARE = 1;
    public static final int TYPE_MENU_PRODUCT = 2;
    public static final int TYPE_MENU_CALL_STAFF = 3;
    public static final int TYPE_MENU_BOOK_EVENT = 4;

    /**
     * REQUEST_CODE_LOGIN and RESULT_CODE_LOGIN_SUCCESS are both 100, and REQUEST_CODE_SPEAK shares
     * 101 with RESULT_CODE_LOGIN_SCREEN; onActivityResult receives requestCode and resultCode as
     * separate arguments, so these pairs stay distinct only if each is checked against its own
     * argument.
     */
    public static final int REQUEST_CODE_LOGIN = 100;
    public static final int REQUEST_CODE_SPEAK = 101;
    public static final int REQUEST_CODE_DETAIL_PRODUCT = 105;
    public static final int REQUEST_CODE_NOTIFICATION = 188;
    public static final int REQUEST_CODE_NOTIFY_LIVE = 189;
    public static final int RESULT_CODE_LOGIN_SUCCESS = 100;
    public static final int REQUEST_CODE_LOGIN_GOOGLE = 103;
    public static final int REQUEST_CODE_GALLERY = 201;
    public static final int REQUEST_CODE_CAMERA = 202;
    /**
     * TYPE_USER is 0 and TYPE_ADMIN further down is 1; both are ints, unlike the string ADMIN and
     * GROUP_LEVEL_ADMIN values.
     */
    public static final int TYPE_USER = 0;
    /**
     * These tags are lowercase texts and String.equals is case-sensitive, so "Home" would not
     * match TYPE_HOME; TYPE_FORUM shares "forum" with CARD_TYPE_FORUM.
     */
    public static final String TYPE_LIVE                                            = "live";
    public static final String TYPE_VIEW_SINGLE                                     = "single";
    public static final String TYPE_HOME                                            = "home";
    public static final String TYPE_PERSONAL                                            = "personal";
    public static final String TYPE_FORUM                                            = "forum";
    public static final String TYPE_PHOTO                                            = "photo";
    public static final String TYPE_INTERACTIVE                                            = "interactive";
    /**
     * 0x96 is 150, declared long rather than int.
     */
    public static final long DELAY_HANDLE = 0x96;
    public static final String NOTIFY = "notify";
    /**
     * Each of these key texts ends in _TT and differs from the constant name, so a value kept
     * under USER_ID sits under the text "USER_ID_TT"; editing the text strands anything already
     * stored under the old key.
     */
    public static final String USER_ID = "USER_ID_TT";
    public static final String USERNAME = "USERNAME_TT";
    public static final String PASSWORD = "PASSWORD_TT";
    public static final String JOB = "JOB_TT";
    public static final String ADDRESS = "ADDRESS_TT";
    public static final String GENDER = "GENDER_TT";
    /**
     * TYPE reads lowercase "type", so it and SCREEN_TYPE ("TYPE_SCREEN") are separate keys.
     */
    public static final String ID = "ID";
    public static final String TYPE = "type";
    public static final String IS_REGISTER = "IS_REGISTER";
    public static final String DATA = "data";
    /**
     * Mutable like IS_DEMO, set false at class load; any code may flip it and the change is seen
     * process-wide.
     */
    public static boolean IS_SHOW_FORM_LOGIN = false;
    /**
     * The key text is "TYPE_SCREEN", the reverse of the constant name; the four SCREEN_TYPE_ ints
     * 1 to 4 that follow are separate values.
     */
    public static final String SCREEN_TYPE = "TYPE_SCREEN";
    public static final int SCREEN_TYPE_NEWS_LIST = 1;
    public static final int SCREEN_TYPE_SEARCH = 2;
    public static final int SCREEN_TYPE_SAVED_NEWS_LIST = 3;
    public static final int SCREEN_TYPE_VIEWED_NEWS_LIST = 4;
    public static final String ACCESS_TOKEN = "ACCESS_TOKEN_TT";
    public static final String KEY_WORD = "KEY_WORD";
    /**
     * CODE reads "status" and MESSAGE reads "msg", so a lookup through CODE asks for "status", not
     * "code".
     */
    public static final String CODE = "status";
    public static final String RESULT = "result";
    public static final String MESSAGE = "msg";
    public static final int RESULT_CODE_LOGIN_SCREEN = 101;
    public static final String APP_NAME = "iStudioCafe";
    public static final String LOGO                                    = "LOGO";
    public static final String IMAGE                                    = "IMAGE";
    public static final String NAME                                    = "NAME";
    /**
     * Name and text are spelled the same, so a sender and a reader both using this constant always
     * agree, while a hand-typed key with another spelling would miss.
     */
    public static final String TITLTE                                   = "TITLTE";
    public static final String BITMAP                                   = "BITMAP";
    public static final String YOUTUBE_URL                              ="YOUTUBE_URL";
    public static final String LEFT_BUTTON                              ="LEFT_BUTTON";
    public static final String RIGHT_BUTTON                             ="RIGHT_BUTTON";
    public static final String CANCELABLE                               ="CANCELABLE";
    public static final String CANCEL_TOUCH_OUTSITE                     ="CANCEL_TOUCH_OUTSITE";

    /**
     * From APP_CONFIG to FIREBASE_DATA each text equals its constant name.
     */
    public static final String APP_CONFIG                               ="APP_CONFIG";
    public static final String APP_ID                                   ="APP_ID";
    public static final String LOCATION                                 ="LOCATION";
    public static final String LINK_PLAY                                ="LINK_PLAY";
    public static final String FIREBASE_DATA                            ="FIREBASE_DATA";

    public static final String TAB_TAG = "TAB_TAG";

    /**
     * Tab types are ints 1 to 5, whereas TAB_TYPE further down is a string key; the two are
     * different kinds of value.
     */
    public static final int TAB_TYPE_EVENT = 1;
    public static final int TAB_TYPE_VIDEO = 2;
    public static final int TAB_TYPE_NEWS = 3;
    public static final int TAB_TYPE_PRODUCT = 4;
    public static final int TAB_TYPE_GALLERY = 5;
    /**
     * Card texts overlap other tags: CARD_TYPE_VIDEO, TYPE_VIDEO and ADS_TYPE_VIDEO all read
     * "video", and CARD_TYPE_PHOTO equals TYPE_PHOTO; compare incoming text with equals, since a
     * string built at run time is a separate object and == against these literals is false.
     */
    public static final String CARD_TYPE_NEWS = "news";
    public static final String CARD_TYPE_VIDEO = "video";
    public static final String CARD_TYPE_PHOTO = "photo";
    public static final String CARD_TYPE_BANNER = "banner";
    public static final String CARD_TYPE_GAME = "game";
    public static final String CARD_TYPE_COMUNITY = "comunity";
    public static final String CARD_TYPE_FORUM = "forum";
    public static final String CARD_TYPE_TOP_USER = "topUser";
    public static final String API_APP_HOME = "v2/apphome";

    public static final String TYPE_GALLERY                             ="gallery";
    public static final String TYPE_AUDIO                               ="audio";
    public static final String TYPE_VIDEO                               ="video";
    public static final String TYPE_NEWS                                ="news";
    public static final String TYPE_NEWS_FEATURE                        ="feature";
    public static final String TYPE_LIST                                ="list";
    public static final String TYPE_GRIDVIEW                            ="gridview";
    public static final String TYPE_LISTVIEW                            ="listview";
    public static final String TYPE_LISTVIEW_BOX                        ="listviewbox";
    public static final String TYPE_HORIZONTAL                          ="horizontal";
    public static final String TYPE_MENU_GRID                          ="menu_grid";
    public static final String TYPE_HORIZONTAL_VERTICAL                ="horizontal_vertical";
    public static final String TYPE_HORIZONTAL_BOX                     ="horizontal_box";
    public static final String TYPE_HORIZONTAL_THREE                   ="horizontal_three";
    public static final String TYPE_HORIZONTAL_LIVE                    ="horizontal_live";
    public static final String TYPE_WEB                                 ="web";
    public static final String TYPE_CHAT                                 ="chat";
    public static final String ADS_TYPE_IMAGE = "image";
    /**
     * A compile-time false, like IS_TEST, so code guarded by it is resolved at compile time.
     */
    public static final boolean REQUIRE_CONFIRM = false;
    public static final String ADS_TYPE_VIDEO                           ="video";
    public static final String TYPE_CLICK                           ="click";
    public static final String TYPE_VIEW = "views";
    /**
     * TYPE_VIEW_BOXVIEW and TYPE_BOXVIEW both read "boxview", so either matches the same text;
     * TYPE_VIEW reads "views", with a final s.
     */
    public static final String TYPE_VIEW_BOXVIEW = "boxview";
    public static final String TYPE_VIEW_THREE           ="three";
    public static final String TYPE_BOXVIEW                             ="boxview";
    public static final String TYPE_ADS                                 ="ads";
    public static final String TYPE_MENU                                ="menu";
    public static final String TYPE_REGISTER_FORM                       ="form";
    /**
     * TYPE_REGISTER_FACEBOOK and TYPE_REGISTER_FACEBOOK_2 hold different texts, "facebook" and
     * "mb", so a check for one does not cover the other.
     */
    public static final String TYPE_REGISTER_FACEBOOK                   ="facebook";
    public static final String TYPE_REGISTER_FACEBOOK_2                 ="mb";
    public static final String TYPE_REGISTER_GOOGLE                     ="google";
    public static final String TYPE_FORGOT_PASSWORD                     ="forgot_password";
    public static final String TYPE_RESEND_OTP                          ="resend_otp";
    public static final String TYPE_OPEN_APP                            ="openapp";
    public static final String PHONE                                    = "phone";
    public static final String TYPE_GAME_TOWER                          = "tower";
    /**
     * This identifier contains non-ASCII letters, which Java permits, so the source must be
     * compiled with an encoding that reads them, such as UTF-8, for references to match.
     */
    public static final String TYPE_GAME_FRUIT_NỊNA                          = "fruit_ninja";
    public static final String TYPE_GAME_FLAPPY_BIRD                          = "flappy_bird";
    public static final String TYPE_GAME_KNIFE                          = "knife";
    public static final String TYPE_UPDATE_APP                          = "updateapp";
    /**
     * TAB_TYPE's text is lowercase "tab_type" while TAB_POSITION's is uppercase; keys are compared
     * case-sensitively.
     */
    public static final String TAB_TYPE                                 = "tab_type";
    public static final String TAB_POSITION                                 = "TAB_POSITION";
    public static final String FCM = "FCM";
    public static final String CATEGORY_LIST = "CATEGORY_LIST";
    public static final String CONFIG = "CONFIG";
    /**
     * Both base addresses end in a slash and the relative API_ paths start without one, so base +
     * path, for example BASE_URL_TT + API_HOME, gives exactly one slash between them; this class
     * does not fix which base each path pairs with.
     */
    public static final String BASE_URL_DGTH = "https://service-a.example/api/";
    public static final String BASE_URL_TT = "https://service-b.example/api/";
    public static final String API_USER_REGISTER                    = "v1/oauth/register";
    public static final String API_USER_SEND_OTP                    = "v1/oauth/sendotp";
    public static final String API_USER_VERIFY_OTP                  = "v1/oauth/verifyotp";
    public static final String API_USER_CHANGE_AVATAR               = "v1/user/avatar";
    public static final String API_USER_LOGIN_SOCIAL                = "v1/oauth/social";
    public static final String API_USER_LOGIN_SOCIAL_NONE_PHONE     = "v1/oauth/social2";
    public static final String API_USER_LOGIN                       = "v1/oauth/login";
    public static final String API_USER_FORGET_PASSWORD             = "v1/oauth/forget";
    public static final String API_USER_UPDATE_PROFILE              = "v2/user/update";
    public static final String API_USER_AUTO_LOGIN              = "v2/user/auto";
    public static final String API_UPDATE_FCM_TOKEN_USER              = "v2/user/device";
    public static final String API_USER_LOGIN_FACEBOOK_FORUM                       = "v2/user/login";
    public static final String API_USER_CHANGE_PASSSWORD            = "v1/user/changePassword";
    public static final String API_CATEGORY                         = "v1/category";
    public static final String API_HOME                             = "v1/home";
    /**
     * API_CONFIG, API_CHECK_INTERACTIVE_SHOW and API_CONFIG_INTERACTIVE_APP are full addresses
     * with a scheme, so a base address must not be put in front of them.
     */
    public static final String API_CONFIG                           = "https://service-b.example/api/v2/config";
    public static final String API_NEWS_DETAIL                      = "v1/article/view";
    /**
     * Paths ending in "?" already carry the query separator, so name=value pairs follow them
     * directly, joined to each other with "&".
     */
    public static final String API_NEWS_DETAIL_NEW                      = "v2/news/detail?";
    public static final String API_NEWS_LIST                        = "v2/topnews?";
    public static final String API_VIDEO_DETAIL_NEW                        = "v2/video/detail?";
    public static final String API_VIDEO_LIST                        = "v2/topvideo?";
    /**
     * API_SLIDE_LIST and API_EVENT_LIVE have their numeric segments built into the text, so the
     * path never varies at run time.
     */
    public static final String API_SLIDE_LIST                        = "v1/istudio/event/list/0/1/5";
    public static final String API_ARTICLE_LIST                     = "v1/article/index";
    public static final String API_SHARE                            = "v1/article/share";
    public static final String API_LIKE                             = "v1/article/like";
    public static final String API_EVENT_LIST                      = "v1/event/index";
    public static final String API_EVENT_DETAIL                        ="v1/event/view";
    public static final String API_EVENT_BOOKING                    ="v1/event/booking";
    public static final String API_ADS                              ="v1/advertise/index";
    public static final String API_ADS_VIEW                         ="v1/advertise/view";
    public static final String API_SEARCH                            = "v1/search/index";
    public static final String API_PRODUCT_LIST                     = "v1/product/index";
    public static final String API_PRODUCT_DETAIL                   = "v1/product/view";
    public static final String API_NOTIFICATION_LIST                = "v1/message/index";
    public static final String API_NOTIFICATION_DELETE              = "v1/message/delete";
    public static final String API_NOTIFICATION_DETAIL              = "v1/message/view";
    public static final String API_MY_COMMENT                       = "v1/user/comment";
    public static final String API_FCM                       = "v2/user/registerdevice";
    public static final String API_EVENT_LIVE                       = "v1/istudio/event/livetream/1/10";
    public static final String API_CHAT_HISTORY                       = "v2.1/istudio/myuse/chat/admin";
    public static final String API_CHAT_CONVERSATION_HISTORY                       = "v2.1/istudio/myuse/user/list";
    public static final String API_CHAT_SEARCH                       = "v2.1/istudio/myuse/chat/search";
    /**
     * API_USE_VOUCHER_ADD and API_VOUCHER_ADD_CHAT further down are the same path, and
     * API_VOUCHER_CHAT_LIST is that path without "/add".
     */
    public static final String API_USE_VOUCHER_ADD                       = "v2.1/istudio/myuse/chat/add";
    public static final String API_GROUP_DETAIL                       = "v2.1/istudio/group/list-members?";
    public static final String API_DONATE_VOUCHER                       = "v2.1/istudio/endow/voucher/user/increase";
    public static final String API_GROUP_JOIN                       = "v2.1/istudio/group/join?";
    public static final String API_GROUP_REMOVE_USER                       = "v2.1/istudio/group/delete/member";
    public static final String API_GET_NAME_USER                       = "v1.0/tuongtactv/get-username?";
    public static final String API_GET_LIST_SHARE_USER                       = "v1.0/tuongtactv/getintroduce?";
    public static final String API_GET_POPUP                       = "v1.0/tuongtactv/configPopup";
    /**
     * The path already includes "?limit=20", so any further parameter must be joined with "&"; the
     * same holds for API_VOUCHER_STORE_HOME with "?limit=15".
     */
    public static final String API_HOME_WINER                       = "v1/user/topuser?limit=20";
    public static final String API_WEBGAME_RANK                       = "v2/webgame/hightScore";
    public static final String API_GROUP_OUT                       = "v2.1/istudio/group/out";
    public static final String API_GROUP_DELETE_BY_ADMINID                       = "v2.1/istudio/group/delete/u";
    public static final String API_GROUP_DELETE                       = "v2.1/istudio/group/delete";
    public static final String API_GROUP_UPDATE                       = "v2.1/istudio/group/update";
    public static final String API_GROUP_CREATE                       = "v2.1/istudio/group/create";
    public static final String API_GROUP_UPDATE_STATUS                       = "v2.1/istudio/group/user/state?";
    public static final String API_LIST_GROUP                       = "v2.1/istudio/group/list?";
    public static final String API_GROUP_CONFIRM_MENBER                       = "v2.1/istudio/group/user/confirm";
    public static final String API_GROUP_DETAIL_NOT_CORFIRM                       = "v2.1/istudio/group/list/confirm?";
    public static final String API_CHECK_INTERACTIVE_SHOW                       = "https://api.service-a.example/api/galnodex/Interactive";
    public static final String API_CONFIG_INTERACTIVE_APP                       = "https://service-a.example/api/v2.1/istudio/app/setup";
    public static final String API_BRAND_DETAIL                       = "v2.1/istudio/brand/detail";
    /**
     * These statuses are the strings "1", "0" and "2", not ints, so a numeric status must be
     * turned into text before an equals test.
     */
    public static final String USER_STATUS_REAL = "1"; //trang thái xác thực tài khoản
    public static final String USER_STATUS_FAKE = "0";
    public static final String USER_STATUS_NOT_CONFIRM = "2";
    /**
     * TYPE_VISIBLE and TYPE_GONE reuse "1" and "0", the same texts as USER_STATUS_REAL and
     * USER_STATUS_FAKE, so the meaning depends on which field is checked.
     */
    public static final String TYPE_VISIBLE = "1";
    public static final String TYPE_GONE = "0";
    public static final String IS_SHOW_TOP_SPACE = "IS_SHOW_TOP_SPACE";
    public static final String IS_SHOW_IMG_ART = "IS_SHOW_IMG_ART";
    public static final int TYPE_ADMIN = 1;
    /**
     * GROUP_CONFIRMED, GROUP_LEVEL_ADMIN and STATUS_SHARE_USER_SUCCESS all read "1", and
     * STATUS_SHARE_USER_NOT_INTERACTIVE reads "2", the same as USER_STATUS_NOT_CONFIRM.
     */
    public static final String GROUP_CONFIRMED = "1";
    public static final String STATUS_SHARE_USER_SUCCESS = "1";
    public static final String STATUS_SHARE_USER_NOT_CONFIRM = "0";
    public static final String STATUS_SHARE_USER_NOT_INTERACTIVE = "2";
    public static final String ADMIN = "admin";
    public static final String GROUP_LEVEL_ADMIN = "1";
    /**
     * GROUP_JOINED holds Vietnamese text with diacritics, which also depends on the source
     * encoding; GROUP_ONLINE is lowercase "online" but GROUP_OFFLINE is "Offline", so an exact
     * equals test must match each one's case.
     */
    public static final String GROUP_JOINED = "Đã tham gia";
    public static final String GROUP_ONLINE = "online";
    public static final String GROUP_OFFLINE = "Offline";
    public static final String TYPE_VOUCHER = "voucher";
    public static final String API_VOUCHER_STORE_HOME = "v2.1/istudio/endow/voucher/focus?limit=15";
    public static final String LOGIN_TYPE = "LOGIN_TYPE";
    /**
     * LOGIN_TYPE is the key text and the three ints 1 to 3 are separate values; no login type is
     * 0, so 0 matches none of them.
     */
    public static final int LOGIN_TYPE_NORMAL = 1;
    public static final int LOGIN_TYPE_FACEBOOK = 2;
    public static final int LOGIN_TYPE_GOOGLE = 3;
    public static final String VOUCHER_TYPE = "VOUCHER_TYPE";
    public static final String TIME_START_POSITION = "TIME_START_POSITION";
    public static final String TIME_SKIP = "TIME_SKIP";
    /**
     * Voucher statuses run 0 to 9 with 4 unassigned: a status of 4 matches no constant, and 5 is
     * EXPIRED; VOUCHER_TYPE_OFFER is 0 like VOUCHER_STATUS_NEW but belongs to a different group.
     */
    public static final int VOUCHER_TYPE_OFFER = 0;
    public static final int VOUCHER_STATUS_NEW = 0;
    public static final int VOUCHER_STATUS_SELLING = 1;
    public static final int VOUCHER_STATUS_DONATED = 2;
    public static final int VOUCHER_STATUS_USED = 3;
    public static final int VOUCHER_STATUS_EXPIRED = 5;
    public static final int VOUCHER_STATUS_SELLED = 6;
    public static final int VOUCHER_STATUS_WAITING_RECEIVE = 7;
    public static final int VOUCHER_STATUS_RECEIVED = 8;
    public static final int VOUCHER_STATUS_WAITING_DONATE = 9;
    public static final String API_VOUCHER_CATEGORY = "v2.1/istudio/groups/list";
    public static final String API_VOUCHER_STORE = "v2.1/istudio/endow/voucher/list";
    public static final String API_VOUCHER_DETAIL = "v2.1/istudio/endow/voucher/detail";
    public static final String API_VOUCHER_DETAIL_RELATE = "v2.1/istudio/endow/voucher/detail/same";
    public static final String API_VOUCHER_BRAND = "v2.1/istudio/brand/list";
    public static final String API_VOUCHER_MY_TAB = "v2.1/istudio/endow/voucher/user/tabs";
    /**
     * Unlike its neighbours, this path ends in "/", so a segment can be appended with no extra
     * slash, e.g. API_MY_VOUCHER + "3".
     */
    public static final String API_MY_VOUCHER = "v2.1/istudio/endow/voucher/user/list/";
    public static final String API_VOUCHER_SELL = "v2.1/istudio/endow/voucher/user/update";
    public static final String API_VOUCHER_CANCEL_SELL = "v2.1/istudio/endow/voucher/user/update/cancel";
    public static final String API_VOUCHER_DONATED = "v2.1/istudio/endow/voucher/user/increase/update";
    public static final String API_VOUCHER_DONATED_CONFIRM = "v2.1/istudio/endow/voucher/user/increase/confirm";
    /** The "type" answers of API_VOUCHER_DONATED_CONFIRM, as BaseActivity sends them. */
    public static final String VOUCHER_DONATED_STATUS_RECEIVE = "yes";
    public static final String VOUCHER_DONATED_STATUS_DECLINE = "no";
    /**
     * Declared long, so comparing it with an int code widens the int: SUCCESS == API_CODE_SUCCESS
     * compares 200 with 200L and is true.
     */
    public static final long API_CODE_SUCCESS = 200;
    public static final String BROACAST_ACTION_PUSH = "BROACAST_ACTION_PUSH";
    public static final String BROACAST_KEY = "BROACAST_KEY";
    public static final String BROACAST_UPDATE_ACCOUNT_VOUCHER = "BROACAST_UPDATE_ACCOUNT_VOUCHER";
    public static final String API_VOUCHER_CHAT_LIST = "v2.1/istudio/myuse/chat";
    public static final String API_VOUCHER_ADD_CHAT = "v2.1/istudio/myuse/chat/add";
    /**
     * Screen contexts 0 to 4 share numbers with the tab constants below, so a context and a tab
     * index with the same number are separate values.
     */
    public static final int VOUCHER_STORE = 0;
    public static final int MY_VOUCHER = 1;
    public static final int SEARCH_VOUCHER = 2;
    public static final int USER_VOUCHER = 3;
    public static final int DETAIL_VOUCHER = 4;
    /**
     * My-voucher tabs count from 0 while store tabs count from 1, so tab 1 is MY_VOUCHER_TAB_PRICE
     * in one list and VOUCHER_STORE_TAB_NEWEST in the other.
     */
    public static final int MY_VOUCHER_TAB_NEWEST = 0;
    public static final int MY_VOUCHER_TAB_PRICE = 1;
    public static final int MY_VOUCHER_TAB_USED = 2;
    public static final int MY_VOUCHER_TAB_DONATED = 3;
    public static final int VOUCHER_STORE_TAB_NEWEST = 1;
    public static final int VOUCHER_STORE_TAB_PRICE = 2;
    /**
     * TYPE_NOTIFICATION is 6, TYPE_SEARCH 7, and the typing flags 2 and 3 overlap values of other
     * int groups, so compare each only within its own group.
     */
    public static final int TYPE_NOTIFICATION = 6;
    public static final int TYPE_SEARCH = 7;
    public static final int TYPE_IS_TYPING = 2;
    public static final int TYPE_CANCEL_TYPING = 3;
    public static final String IS_VOUCHER = "IS_VOUCHER";
    /**
     * Not final, so these heights (46 and 56 dp) can change at run time and all readers share the
     * new value; pixels are dp × density, e.g. 46 × 2.0 = 92 px.
     */
    public static int HEIGHT_TAB_BAR_TOP_DP = 46;
    public static int HEIGHT_TAB_BAR_BOTTOM_DP = 56;
    public static final String VIDEO = "VIDEO";
    public static final String HEIGHT = "height";
    /**
     * These key texts equal their names, except IS_TAB_SELECTED, IS_LIVE_STREAM and
     * IS_PLAYER_VIDEO_BOX, whose texts are camelCase, and HEIGHT, which is lowercase "height".
     */
    public static final String PORT_SOCKET = "PORT_SOCKET";
    public static final String BRAND_LIST = "BRAND_LIST";
    public static final String FRAME_PLAYER_HEIGHT = "FRAME_PLAYER_HEIGHT";
    public static final String PLAY_WHEN_READY = "PLAY_WHEN_READY";
    public static final String IS_TAB_SELECTED = "isTabSelected";
    public static final String IS_LIVE_STREAM  = "isLiveStream";
    public static final String IS_PLAYER_VIDEO_BOX  = "isPlayerVideoBox";
    /**
     * Notify types are 1 and 2; their key TYPE_NOTIFY_VOUCHER_KEY reads "TYPE_NOTIFY_VOUCHER",
     * without the _KEY suffix.
     */
    public static final int TYPE_NOTIFY_VOUCHER_DONATE = 1;
    public static final int TYPE_NOTIFY_VOUCHER_DONATE_RESULT = 2;
    public static final String TYPE_NOTIFY_VOUCHER_KEY = "TYPE_NOTIFY_VOUCHER";
    /**
     * The text is "area_type", the words reversed from the name, and "market" is the one area
     * value defined here.
     */
    public static final String TYPE_VOUCHER_AREA = "area_type";
    public static final String TYPE_VOUCHER_AREA_MARKET = "market";
    /**
     * One fixed user-agent text, so every caller that reads it sends the same value.
     */
    public static final String WEB_USER_AGENT = "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.2.3986.149 Safari/517.32";
    public static final String IS_RUN_PLAY = "IS_RUN_PLAY";
    public static final String IS_AUDIO = "IS_AUDIO";
    public static final String IS_LIGHT_THEME = "IS_LIGHT_THEME";
    public static final String IMG_LAUNCH = "IMG_LAUNCH";
    public static final String IS_CHANGE_PASSWORD_SCREEN = "IS_CHANGE_PASSWORD_SCREEN";
    /**
     * Lowercase "fullscreen", unlike the uppercase key texts around it.
     */
    public static final String POSITION_FULLSCREEN = "fullscreen";
    public static final String IS_INTANCE_NEWS_FRAGMENT = "IS_INTANCE_NEWS_FRAGMENT";
    public static final String TYPE_SHOW_NOTIFY = "type_show_notify";
    /**
     * A compile-time true, so checks on it are resolved at compile time and always take the true
     * branch.
     */
    public static final boolean IS_SHOW_FORUM = true;
    public static final String IS_HIDE_PLAYER_TIMEBAR = "IS_HIDE_PLAYER_TIMEBAR";
    /**
     * The text is "TAB_LIST", not "STATUS_LIST", so a value put under STATUS_LIST is found only
     * through this constant or that exact text.
     */
    public static final String STATUS_LIST = "TAB_LIST";
}
