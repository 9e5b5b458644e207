/*
 * Holds the constants the client shares when talking to the notes server: numeric result codes,
 * fixed defaults, endpoint URLs and file names, and the string keys for request parameters and
 * response fields. Every value is a compile-time constant, so callers such as PortraitUtils read
 * them directly. A key's string must match what the server sends or expects, and several names
 * share one string, so two constants can address the same field.
 */
package com.tallenex.utils;

public class WebApi {

    /**
     * Success and failure codes overlap: every success code is 1 and every failure code is 0.
     * REGISTER_USER_EXIST is also 0, so a code only has meaning alongside the request that
     * produced it, and a registration result of 0 can't be told apart from a plain failure by
     * value.
     */
    public static final int QUERY_NOTE_SUCCESS = 1;
    public static final int UPLOAD_SUCCESS = 1;
    public static final int REGISTER_SUCCESS = 1;
    public static final int QUERY_NOTE_FAIL = 0;
    public static final int UPLOAD_FAIL = 0;
    public static final int LOGIN_FAIL = 0;
    public static final int LOGIN_SUCCESS = 1;
    public static final int REGISTER_USER_EXIST = 0; // 用户已存在

    public static final int START = 1;
    public static final int COUNT = 10;
    public static final int RETRY_TIME = 1;

    /**
     * The full URLs below repeat the DOMIAN prefix as literal text instead of joining it to the
     * matching relative name. Changing the host here alone leaves those four URLs on the old host.
     */
    public static final String DOMIAN = "http://we.notes.example/notes-api/";
    public static final String LOGIN_URL = "http://we.notes.example/notes-api/login.xml";
    public static final String REGISTER_RUL = "http://we.notes.example/notes-api/register.xml";
    public static final String FEEDBACK_URL = "http://we.notes.example/notes-api/feedback.xml";
    public static final String LOGOUT_URL = "http://we.notes.example/notes-api/logout.xml";
    /**
     * DOMIAN already ends in a slash, so these names join it with no separator: DOMIAN + LOGIN
     * gives the same string as LOGIN_URL.
     */
    public static final String LOGIN = "login.xml";
    public static final String FEEDBACK = "feedback.xml";
    public static final String REGISTER = "register.xml";
    public static final String LOGOUT = "logout.xml";
    /**
     * These are the three values of the DELETED field: 0 not deleted, 1 in trash, 2 deleted.
     * initUtils creates its default category with 0.
     */
    public static final int DELETED_STATUS_NO = 0;
    public static final int DELETED_STATUS_TRASH = 1;
    public static final int DELETED_STATUS_YES = 2;

    // HTTP POST parameter constant
    public static final String USR = "usr";
    public static final String PWD = "pwd";
    public static final String UID = "uid";
    public static final String SKEY = "skey";

    public static final String NAME = "name";
    public static final String EMAIL = "email";
    public static final String INVITE_CODE = "inviteCode";
    public static final String THIRD_LOGIN = "thirdLogin";
    public static final String SITE_LOGIN = "siteLogin";
    public static final String RESULT = "result";
    public static final String REGISTER_INFO = "registerInfo";
    /**
     * Same string as REGISTER_INFO, so either name reads or writes the same key.
     */
    public static final String REGISITER_INFO = "registerInfo";
    public static final String VERSION = "version";
    public static final String URL = "url";
    public static final String SYNCDTO = "syncDTO";
    public static final String NOTE_INFO = "noteInfo";
    public static final String SOURCE_URL = "sourceUrl";
    public static final String CREATE_TYPE = "createType";
    public static final String CREATE_GPS_X = "createGpsX";
    public static final String CREATE_GPS_Y = "createGpsY";
    public static final String ATTACHMENT_COUNT = "attachmentCount";
    public static final String COMMENT_LIST_INFO = "commentListInfo";

    public static final String USERDTO = "userDTO";
    public static final String COMMENT_LIST = "commnetList";
    public static final String COMMENT_COUNT = "commentCount";
    public static final String HAS_VOICE = "hasVoice";
    public static final String HAS_PICTURE = "hasPicture";
    public static final String HAS_MORE = "hasMore";
    public static final String COMMENTS = "comments";
    public static final String COMMENT_ID = "commentId";
    public static final String CONTENT = "content";
    public static final String USER_ID = "userId";
    public static final String FOLLOW_COUNT = "followCount";
    public static final String PUBLIC_COUNT = "publicCount";
    public static final String FANS_COUNT = "fansCount";
    public static final String FRIEND_COUNT = "friendCount";
    public static final String USER_INFO = "userInfo";
    public static final String DEACTIVE_TIME = "deactiveTime";
    public static final String LAST_UPDATE_TIME = "lastUpdateTime";
    public static final String SHARE_TIME = "shareTime";
    public static final String ALL_USER_SHARE_COUNT = "allUserShareCount";
    /**
     * Same value as COMMENT_LIST_INFO, so both constants address one field.
     */
    public static final String COMMENT_INFO = "commentListInfo";
    public static final String SHARE_COUNT = "shareCount";
    public static final String TAG_COUNT = "tagCount";
    public static final String NOTE_LIST = "noteList";
    public static final String NOTE_WRONG = "com.tallenex.model.Note";
    public static final String LIKE_COUNT = "likeCount";
    public static final String VIEW_COUNT = "viewCount";
    public static final String IS_LIKE = "isLike";
    public static final String NOTE_ID = "noteId";
    public static final String TAG_ID = "tagId";
    public static final String SHARE_LIST = "shareList";
    public static final String HAS_ATTACHMENT = "hasAttachment";
    public static final String NICKNAME = "nickName";
    public static final String INTRODUCTION = "introduction";
    public static final String CREATE_TIME = "createTime";
    public static final String USER = "user";
    public static final String IS_FRIEND = "isFriend";
    public static final String IS_FOLLOWED = "isFollowed";
    public static final String NOTES = "notes";
    public static final String PARENT_ID = "parentId";
    public static final String SOURCE_PROFRAM = "sourceProgram";
    /**
     * The value is "xml", a different key from SYNCDTO despite the similar name.
     */
    public static final String SYNCDTO_KEY = "xml";
    public static final String ATTACHMENT_ID = "attachmentId";
    public static final String TYPE = "type";
    public static final String SIZE = "size";
    public static final String LAST_TIME = "lastTime";
    public static final String ATTACHMENT_LIST = "attachmentList";
    public static final String RESOURCE = "resource";
    public static final String PICTURE = "picture";
    public static final String COMMENT = "comment";
    public static final String INDEX = "index";
    public static final String DESCRITPION = "description";
    public static final String RESOURCE_LIST = "resourceList";
    public static final String RICH_NOTE = "richNote";
    public static final String DELETED = "deleted";
    public static final String CATEGORY = "category";
    public static final String CATEGORY_ID = "categoryId";
    public static final String UPDATE_TIME = "updateTime";
    public static final String HAS_ENCRYPT = "hasEncrypt";
    public static final String PRIVACY = "privacy";
    public static final String TAG_LIST = "tagList";
    public static final String SOURCE = "source";
    public static final String CODE = "code";
    public static final String MSG = "msg";
    public static final String TAG = "tag";
    /**
     * Shares the string "name" with NAME and Name, so a tag's name uses the same key as a user's.
     */
    public static final String TAG_NAME = "name";
    public static final String NOTE = "note";
    public static final String NOTE_WITH_RESOURCE = "noteWithResource";
    /**
     * There is no trailing slash, and PortraitUtils appends the stored picture path straight onto
     * this host. That path must therefore begin with its own slash for the URL to form.
     */
    public static final String USER_ICON_HOST = "http://we.notes.example/static/photo";
    public static final String FORMAT_TIME = "formatTime";
    public static final String CLIENT_PATH = "clientPath";
    public static final String SERVER_PATH = "serverPath";

    // Group add begin //
    public static final String group_ICON_HOST = "https://images.notes.example/static/logo/group/";
    // Group add end //

    public static final String SITE = "site";
    /**
     * Unlike USER_ICON_HOST, this host ends with a slash, so appended names need no leading
     * separator.
     */
    public static final String RESOURCE_NOTE = "http://we.notes.example/static/note/";

    public static final String SEX = "sex";
    public static final String Name = NAME;
    public static final String CATE_ID = "catId";

    public static final String CATE_LIST = "cateList";

    /**
     * Ends with "?", so query parameters are appended directly; QUERY_USER follows the same
     * pattern.
     */
    public static final String GEO_URL = "http://www.anttna.com/cell2gps/cell2gps.php?";
    public static final String QUERY_USER = "show.xml?";

    /**
     * FEMAIL and FCONTENT carry the same strings as EMAIL and CONTENT.
     */
    public static final String FEMAIL = "email";
    public static final String FCONTENT = "content";
    public static final String FTEL = "tel";
}
