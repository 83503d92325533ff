/*
 * Holds compile-time constants used across the app: request method names, web page paths, string
 * keys, paging sizes, preference values, notification ids and a word limit. As interface fields
 * they are implicitly public static final, so these string and primitive values are inlined into
 * each caller when it is compiled.
 */
package ai.message.constants;

public interface Constants {
    // API
    String CLIENT_ID = "1";
    String API_DOMAIN = "";

    // METHODS
    String METHOD_ACCOUNT_SIGNUP = "account.signUp";
    String METHOD_SET_FCM_TOKEN = "account.setFcmToken";
    /**
     * The account methods use dotted names, while the analyze methods use slash-separated paths.
     */
    String METHOD_ANALYZE = "analyze/message";
    String METHOD_PERSONALITY = "analyze/watson_personality";
    String METHOD_WATSON = "analyze/watson";
    String METHOD_MICROSOFT = "analyze/microsoft";
    String METHOD_GOOGLE = "analyze/google";

    // WEBSITE LINKS
    String WEB_SITE = "";
    /**
     * WEB_ARTICLE ends in "id=", so an article id is expected to be appended after it.
     */
    String WEB_ARTICLE = "article?id=";
    String WEB_TERMS = "terms";
    String WEB_PRIVACY = "privacy";
    String WEB_THANKS = "thanks";


    // APP INFO
    String TITLE = "TITLE";
    /**
     * Each key string here is equal to its own constant name.
     */
    String URL = "URL";
    String SOURCE_PATH = "SOURCE_PATH";
    String SAVE_PATH = "SAVE_PATH";

    String MESSAGEAI_NEWS = "MESSAGEAI_NEWS";
    String MESSAGEAI_SYSTEM = "MESSAGEAI_SYSTEM";
    String MESSAGEAI_CLIPBOARD = "MESSAGEAI_CLIPBOARD";

    String SCREEN_TRANSITION = "SCREEN_TRANSITION";
    String SCREEN_INTRO_MAIN = "SCREEN_INTRO_MAIN";
    String SCREEN_INTRO_DEMO = "SCREEN_INTRO_DEMO";
    String SCREEN_INTRO_APPS = "SCREEN_INTRO_APPS";
    String SCREEN_INTRO_SELECTAPPS = "SCREEN_INTRO_SELECTAPPS";
    String SCREEN_INTRO_TUTORIAL = "SCREEN_INTRO_TUTORIAL";
    String SCREEN_INTRO_PERSONALITY = "SCREEN_INTRO_PERSONALITY";
    String SCREEN_INTRO_NOTIFICATION = "SCREEN_INTRO_NOTIFICATION";
    String SCREEN_INTRO_PERMISSIONS = "SCREEN_INTRO_PERMISSIONS";
    String REFRESH_MAIN = "REFRESH_MAIN";

    String ANALYZE_MESSAGE = "ANALYZE_MESSAGE";
    String UPDATE_NOTIFICATION = "UPDATE_NOTIFICATION";

    String START_TIME = "START_TIME";
    String STREAK_COUNT = "STREAK_COUNT";
    String STREAK_TIME = "STREAK_TIME";
    String SELECTED_APPS = "SELECTED_APPS";

    String MESSAGE_ID = "MESSAGE_ID";
    String MESSAGE_IDS = "MESSAGE_IDS";
    String USER_IMAGE = "USER_IMAGE";

    String INTRO_WELCOME = "INTRO_WELCOME";
    String INTRO_MESSAGES = "INTRO_MESSAGES";
    String INTRO_TUTORIAL = "INTRO_TUTORIAL";

    // PAGINATION
    int LIST_PREFETCH = 10;
    /**
     * MESSAGE_LIMIT is 20, and LIST_PREFETCH above is 10, half of it.
     */
    int MESSAGE_LIMIT = 20;

    // PREFERENCE CONSTANSTS
    long USER_ID_DEFAULT = 0;
    long USER_ID = 1;
    int ACCOUNT_NOLOGIN = 0;

    // NOTIFICATION CONSTANSTS
    int NOTIFICATION_ONGOING = 1;
    /**
     * Notification ids 1, 2 and 3 are distinct, so posting one kind replaces only an earlier
     * notification with the same id.
     */
    int NOTIFICATION_ANALYZE = 2;
    int NOTIFICATION_TUTORIAL = 3;

    // MESSAGE DATA LIMIT
    int MESSAGE_WORDCOUNT = 600;

    int TYPE_RATING = 0;
}
