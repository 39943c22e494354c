/*
 * Holds the constants of the interactive game features: API base addresses, request-method codes,
 * key names, service names, per-game command names, menu identifiers and web game titles. The only
 * logic is validApiGameTT, which joins the current base with a path and switches to a stored test
 * base when test mode is on. BASE_URL and CHANEL_ID are the only non-final fields, so other code
 * can reassign them and later reads see the new value. Several names share one value, so code
 * comparing by value cannot tell those names apart.
 */
package vn.galnodex.istudiocafe.zinteractive.app;

import android.content.Context;

import vn.galnodex.istudiocafe.util.SharedPreferencesManager;

public class ConstantTT {

    /**
     * validApiGameTT reads this on every call, so reassigning it changes all later addresses. It
     * ends with a slash and api is appended directly, so api paths should not begin with another
     * one.
     */
    public static String BASE_URL = "https://api.studio-games.example/";
    /**
     * This is already a complete address; passing it to validApiGameTT would put BASE_URL or the
     * test base in front of it.
     */
    public static final String API_GET_GUIDE_PLAY_GAME = "https://studio-games.example/api/v2.1/istudio/app/tutorial";

    /**
     * The request method is chosen by these int codes rather than by method-name strings.
     */
    public static final int POST = 1;
    public static final int GET = 2;

    /**
     * The test override needs three things: a non-null context, SharedPreferencesManager.isTest
     * returning true, and a stored base that is non-blank. Otherwise BASE_URL is used. Java string
     * concatenation turns a null api into the text "null" at the end of the address.
     */
    public static String validApiGameTT(Context mContext, String api) {
        String url = BASE_URL;
        if (mContext != null && SharedPreferencesManager.isTest(mContext)) {
            String test_url = SharedPreferencesManager.getBaseUrlGame(mContext);
            // Trimming only affects the check: a stored "   " falls back to BASE_URL, but a
            // non-blank value is used untrimmed, spaces included.
            if (test_url != null && !test_url.trim().equals("")) {
                url = test_url;
            }
        }
        return url + api;
    }

    /**
     * USER through ROLE hold values equal to their own names, while APP_ID ("appId") and ERR_CODE
     * ("errCode") do not. A lookup therefore has to use the constant, not the field name.
     */
    public static final String USER = "USER";
    public static final String USER_TOKEN = "USER_TOKEN";
    public static final String USER_NAME = "USER_NAME";
    public static final String USER_STATUS = "USER_STATUS";
    public static final String USER_ID = "USER_ID";
    public static final String USER_AVATAR = "USER_AVATAR";
    public static final String APP_ID = "appId";
    public static final String GROUP_ID = "GROUP_ID";
    public static final String GROUP_NAME = "GROUP_NAME";
    public static final String ROLE = "ROLE";
    public static final String SHOW_NEWS = "SHOW_NEWS";
    public static final String TIME = "TIME";
    public static final String ERR_CODE = "errCode";
    /**
     * SUCCESS is an int value, not a key name like the strings around it.
     */
    public static final int SUCCESS = 200;


    public static final String WIN = "WIN";
    public static final int TYPE_EFFECT_WIN_ICON = 1;
    public static final int TYPE_EFFECT_WIN = 2;
    public static final int TYPE_EFFECT_FALSE = 3;

    public static final String PORT = "PORT";
    public static final int CLOSE_CONNECT = 1001;

    public static final String SOCKET_CLIENT = "#SOCKET-CLIENT";
    public static final String DATA = "data";
    public static final String SERVICE = "service";
    public static final String TYPE = "type";
    public static final String POSITION = "position";
    public static final String MESSAGE = "message";
    public static final String HEIGHT = "height";
    public static final String START = "START";
    public static final String STOP = "STOP";
    public static final String NEXT = "NEXT";
    /**
     * CODE and STATUS both hold "status", so the two names refer to one field.
     */
    public static final String CODE = "status";
    public static final String CMD = "cmd";
    public static final String STATUS = "status";
    public static final String DATA_GAME = "dataGame";
    public static final String RESULT = "result";//ket qua
    public static final String NOTE = "note";//ghi chu
    public static final String SHARE = "share";//chia se
    public static final String SETTING = "setting";//cai dat
    public static final String FROM = "from";
    public static final String KEY = "key";
    public static final String NAME = "name";
    public static final String GAME_ONLINE = "game_online";

    /**
     * Each value here is what has to match, not the field name: SERVICE_GIT holds "EMOTION" and
     * SERVICE_GUESS_PRICE holds "DOANGIA".
     */
    public static final String SERVICE_REGISTER = "REGISTER";
    public static final String SERVICE_SETTING = "SETTING";
    public static final String SERVICE_DIEMDANH = "DIEMDANH";
    public static final String SERVICE_NOTIFY = "NOTIFY";
    public static final String SERVICE_DISCONNECT = "DISCONNECT";
    public static final String SERVICE_CHAT = "CHAT";
    public static final String SERVICE_GIT = "EMOTION";
    public static final String SERVICE_IQ = "IQ";
    public static final String SERVICE_INVITE = "INVITE";
    public static final String SERVICE_GROUP = "GROUP";
    public static final String SERVICE_SPIN = "SPIN";
    public static final String SERVICE_WEBGAME = "WEBGAME";
    public static final String SERVICE_GUESS_PRICE = "DOANGIA";

    public static final String SERVICE_VOTE2 = "VOTE2";
    public static final String SERVICE_EMOTION2 = "EMOTION2";

    /**
     * CHANEL_ID is non-final and starts equal to CHANEL_DEFAULT. CHANEL_DEFAULT is final, so it
     * still holds the starting value after CHANEL_ID is reassigned.
     */
    public static String CHANEL_ID = "galnodex";
    public static final String CHANEL_DEFAULT = "galnodex";
    /**
     * BID and SERVICE_BID share "BID". SERVICE_BIDMULTI holds "MUTILBID" as written, and the two
     * note values are "free" and "normal".
     */
    public static final String BID = "BID";
    public static final String SERVICE_BID = "BID";
    public static final String SERVICE_BIDMULTI = "MUTILBID";
    public static final String NOTE_BID_FREE = "free";
    public static final String NOTE_BID_MUTIL = "normal";

    //all
    public static final String CHAT_SEND = "CHAT-SEND";

    //emotion
    public static final String EMOTION_SEND = "EMOTION-SEND";
    public static final String EMOTION_APPROVED = "EMOTION-APPROVED";//đã duyệt

    //emotion2
    public static final String EMOTION2_START = "EMOTION-START";
    public static final String EMOTION2_STOP = "EMOTION-STOP";
    public static final String EMOTION2_SEND = "EMOTION-SEND";
    public static final String EMOTION2_FINISH = "EMOTION-FINISH";

    //game IQ
    public static final String START_GAME_IQ = "START-GAME-IQ";
    public static final String STOP_GAME_IQ = "STOP-GAME-IQ";
    public static final String IQ_MESSAGE = "IQ-MESSAGE";
    public static final String IQ_FINISH = "IQ-FINISH";
    /**
     * The value is only "SHOW-TOP", with no IQ part.
     */
    public static final String SHOW_TOP_IQ = "SHOW-TOP";
    public static final String SHOW_CHART_GAME_IQ = "SHOW-CHART-GAME-IQ";

    // Bid
    public static final String BID_PRODUCT = "bid_product";
    /**
     * The two product keys differ in case and form ("bid_product" against "Bid_Multil_Products"),
     * and Java string equality is case-sensitive.
     */
    public static final String BID_MULTI_PRODUCT = "Bid_Multil_Products";
    public static final String BID_GAME_MUTIL_BID = "BID-GAME-MUTIL-BID";//gửi , nhận tên game đang chơi
    public static final String BID_GAME_FREE = "BID-GAME-FREE";//gửi , nhận tên game đang chơi
    public static final String BID_MESSAGE_CALLBACK = "BID-MESSAGE-CALLBACK";//nhận trả về sau khi check giá giới hạn

    public static final String START_GAME_MUTIL_BID = "START-GAME-MUTIL-BID";
    public static final String UPDATE_GAME_MUTIL_BID = "UPDATE-GAME-MUTIL-BID";
    public static final String STOP_GAME_MUTIL_BID = "STOP-GAME-MUTIL-BID";
    public static final String NEXT_PRODUCT_MUTIL_BID = "NEXT-PRODUCT-MUTIL-BID";
    public static final String DISPLAY_WINNER_MULTIL_BID = "DISPLAY-WINNER-MULTIL-BID";
    public static final String BID_GAME_FREE_COUNTDOWN = "BID-GAME-FREE-COUNTDOWN";

    public static final String START_GAME_FREE_BID = "START-GAME-FREE-BID";
    public static final String STOP_GAME_FREE_BID = "STOP-GAME-FREE-BID";

    //group
    public static final String GROUP_START = "GROUP-START";
    public static final String GROUP_STOP = "GROUP-STOP";
    public static final String GROUP_FINISH = "GROUP-FINISH";

    //doan gia
    public static final String DOANGIA_START = "DOANGIA-START";
    public static final String DOANGIA_STOP = "DOANGIA-STOP";
    public static final String DOANGIA_SEND = "DOANGIA-SEND";
    public static final String DOANGIA_FINISH = "DOANGIA-FINISH";

    //vote
    public static final String VOTE2_START = "VOTE2-START";
    public static final String VOTE2_STOP = "VOTE2-STOP";
    public static final String VOTE2_SEND = "VOTE2-SEND";
    public static final String VOTE2_UPDATE_CLOCK = "VOTE2-UPDATE-CLOCK";
    public static final String VOTE2_RESPONSE = "VOTE2-RESPONSE";

    //livestream invite
    public static final String INVITE_START = "INVITE-START";
    public static final String INVITE_STOP = "INVITE-STOP";
    public static final String INVITE_FINISH = "INVITE-FINISH";

    //livestream spin
    public static final String SPIN_REQUEST_QUICK = "SPIN-REQUEST-QUICK";
    public static final String SPIN_ACCEPT_QUICK = "SPIN-ACCEPT-QUICK";
    public static final String SPIN_ACCEPT = "SPIN-ACCEPT";
    public static final String SPIN_RESPONSE = "SPIN-RESPONSE";

    //livestream player answer
    public static final String PLAYER_ANSWER = "PLAYER-ANSWER";
    public static final String PLAYER_ANSWER_TIMEOUT = "PLAYER-ANSWER-TIMEOUT";

    //webgame
    public static final String WEBGAME_START = "WEBGAME-START";
    public static final String WEBGAME_STOP = "WEBGAME-STOP";
    public static final String WEBGAME_FINISH = "WEBGAME-FINISH";

    public static final String CONNECTION_COUNT = "connection_count";

    //menu
    public static final String MENU_CHAT = "CHAT";
    /**
     * MENU_CHAT and MENU_IQ hold the same values as SERVICE_CHAT and SERVICE_IQ. Menu values mix
     * casing, and MENU_GUIDE is all lowercase, so "Guide" would not equal it.
     */
    public static final String MENU_VIDEO_CALL = "Video_Call";
    public static final String MENU_ISTUDIO_OFFER = "IStudio_Offer";
    public static final String MENU_ISTUDIO_VOTE = "IStudio_Vote";
    public static final String MENU_WEBGAME = "Webgame";
    public static final String MENU_VOTE = "Vote";
    public static final String MENU_VOTE2 = "Vote2";
    public static final String MENU_VOICE = "Voice";
    public static final String MENU_START_INTERACTIVE = "Start_Interactive";
    public static final String MENU_RATE = "Rate";
    public static final String MENU_INVITE = "Invite";
    public static final String MENU_GUIDE = "guide";
    public static final String MENU_GROUP = "Group";
    public static final String MENU_GIFT = "Gift";
    public static final String MENU_EMOTION = "Emotion";
    public static final String MENU_EMOTION2 = "Emotion2";
    public static final String MENU_DOAN_GIA = "DoanGia";
    public static final String MENU_IQ = "IQ";
    public static final String MENU_BID_MULTIL = "Bid_Multil";
    public static final String MENU_BID_FREE = "Bid_Free";
    public static final String MENU_ADS = "Ads";

    public static final String ACTION_INTERACTIVE = "action_interactive";
    //webgame
    public static final String WEBGAME_FRUIJT = "FRUIT NINJA";
    public static final String WEBGAME_TOWER = "TOWER BUILDING";
    public static final String WEBGAME_KNIFE = "KNIFE HIT";
    public static final String WEBGAME_FLAPPY_BIRD = "FLAPPY BIRD";
}
