/*
 * Holds the endpoint URLs of the HTTP API as string constants, grouped by feature area. Each
 * constant joins a host prefix, a script path with its query parameters, and usually an
 * identifying 'mobile' or 'appid' parameter. The shared pieces APP_ID, MOBILE, PAGE, HOST and
 * HOST_API are declared first and folded into the rest at compile time. A string that ends in an
 * open key such as '&tid=' or '&page=' is only a prefix: the value for that key has to be
 * concatenated straight after it to make a complete request URL.
 */
package com.telsalia.task.base;

/**
 * Every field is a static final String set from literals and other such fields, so each is a
 * constant variable that javac copies into the classes that read it. After a value changes here,
 * each class using it must be recompiled, or it keeps the old text. The shared fragments must also
 * stay declared above their first use, because referring by simple name to a static field declared
 * later in an initializer is a compile error.
 */
public class ApiUrls {

    /**
     * Supplies the value of 'mobile=' or 'appid=' in many URLs below; BASE_REGISTER, for example,
     * ends in '&mobile=2'. MOBILE does not read this field, so constants built with MOBILE keep
     * their own literal even if APP_ID is changed.
     */
    public static final String APP_ID = "2";
    /**
     * This is public and static, so any class can read it. None of the URLs assembled in this
     * class include it.
     */
    public static final String APP_SECRET = "YOUR_APP_SECRET";

    /**
     * A prebuilt 'mobile' fragment that holds its own literal value instead of reading APP_ID. It
     * starts with '&', so it may only follow a string that already contains '?', and each use
     * below meets that.
     */
    private static final String MOBILE = "&mobile=2";
    /**
     * An open 'page' key that goes at the very end of list endpoints, and the page number is
     * appended after it. For example, TASK_LIST + 3 ends in '&mobile=2&page=3'. Since the number
     * must come right after '=', no constant here adds anything after PAGE.
     */
    private static final String PAGE = "&page=";

    /**
     * Used only by TASK_DATA_EXPORT, BANK_RECHARGE_ALI_APP and the three SMS_ URLs. Like HOST_API
     * it ends in '/', so the paths joined to it start without one.
     */
    public static final String HOST = "https://task.taskapp.example/";
    /**
     * The prefix for most endpoints. Editing it moves only the URLs that name it. BASE_PROFILE and
     * BASE_COMMON spell out their host in full, and some CLOCK_, BROWSE_, STORE_ and TASK_ strings
     * use a separate host written inline in each of them, so those need their own edits.
     */
    public static final String HOST_API = "https://api.taskapp.example/";

    // 基础
    public static final String BASE_LOGIN = HOST_API + "api/mobile/index.php?module=login&mod=logging&action=login&loginsubmit=yes&mobile=" + APP_ID;
    public static final String BASE_REGISTER = HOST_API + "api/mobile/index.php?module=register&mod=register&mobile=" + APP_ID;
    public static final String BASE_PROFILE = "https://api.taskapp.example/api/mobile/index.php?module=profile&mod=space&do=profile&mobile=" + APP_ID;
    public static final String BASE_REGISTER_BEFORE = HOST_API + "plugin.php?id=yz_base:index&ac=regbefore&mobile=" + APP_ID;
    /**
     * 'version=360' is written into this string rather than taken from a constant, so any change
     * to it has to be made here.
     */
    public static final String BASE_COMMON = "https://api.taskapp.example/plugin.php?id=yz_base:index&ac=common&version=360&mobile=" + APP_ID;
    public static final String BASE_SERVICE = HOST_API + "plugin.php?id=yz_base:index&ac=service&mobile=" + APP_ID;
    public static final String BASE_GROUP = HOST_API + "plugin.php?id=yz_base:index&ac=group&mobile=" + APP_ID;

    // IM
    public static final String IM_TOKEN = HOST_API + "plugin.php?id=yz_base:apiim&ac=token&mobile=" + APP_ID;
    public static final String IM_BLACK = HOST_API + "plugin.php?id=yz_base:apiim&ac=black&mobile=" + APP_ID;
    public static final String IM_ALLOW = HOST_API + "plugin.php?id=yz_base:apiim&ac=allow&mobile=" + APP_ID;
    /**
     * Unlike the other IM_ entries, it sends no 'ac' action; only the plugin id and 'mobile' are
     * set.
     */
    public static final String IM_GROUP = HOST_API + "plugin.php?id=yz_base:apigroup&mobile=" + APP_ID;

    // BBS
    public static final String BBS_VIEW_THREAD = HOST_API + "api/mobile/index.php?version=4&module=viewthread&mobile=" + APP_ID;
    /**
     * Ends in an open 'fid=' key with 'mobile' already set, so only the forum id is appended.
     * Appending 7, for example, gives '...&mobile=2&fid=7'.
     */
    public static final String BBS_FORUM_DISPLAY = HOST_API + "api/mobile/index.php?version=4&module=forumdisplay&mobile=" + APP_ID + "&fid=";
    public static final String BBS_FORUM_POST = HOST_API + "api/mobile/index.php?version=4&module=newthread&mobile=" + APP_ID;
    public static final String BBS_FORUM_REPLY = HOST_API + "api/mobile/index.php?version=4&module=sendreply&mobile=" + APP_ID;
    /**
     * The 'version' query value differs between endpoints (3, 4 or 5 in this group) and is fixed
     * in each string, so each entry has to be edited on its own.
     */
    public static final String BBS_FORUM_INDEX = HOST_API + "api/mobile/index.php?version=5&module=forumindex&mobile=" + APP_ID;
    public static final String BBS_FORUM_REPORT = HOST_API + "api/mobile/index.php?version=4&module=forummisc&mobile=" + APP_ID;
    public static final String BBS_FORUM_TASK = HOST_API + "plugin.php?id=yz_task:list&ac=forum&mobile=" + APP_ID;
    public static final String BBS_FORUM_DELETE = HOST_API + "api/mobile/index.php?version=4&module=topicadmin&action=moderate&mobile=" + APP_ID;
    /**
     * Ends in an open 'bid=' key, so the block id is concatenated directly after it.
     */
    public static final String BBS_FORUM_BLOCK = HOST_API + "api/mobile/index.php?version=5&module=forumblock&mobile=" + APP_ID + "&bid=";
    /**
     * Carries no 'mobile' parameter, unlike its neighbours, and ends in an open 'cid=' key for the
     * value to follow.
     */
    public static final String BBS_CRIME_LIST = HOST_API + "api/mobile/index.php?version=5&module=forummisc&action=showdarkroom&cid=";
    public static final String BBS_CRIME_STATUS = HOST_API + "plugin.php?id=yz_user:user&ac=crime&&mobile=" + APP_ID + "&uid=";
    /**
     * Built with MOBILE rather than APP_ID, so its 'mobile' value follows the literal in MOBILE.
     */
    public static final String BBS_ATTACH_UPLOAD = HOST_API + "api/mobile/index.php?version=3&module=forumupload" + MOBILE;
    public static final String BBS_ATTACH_LIST = HOST_API + "plugin.php?id=yz_base:index&ac=attach" + MOBILE;

    // USER
    public static final String USER_PROFILE = HOST_API + "plugin.php?id=yz_user:user&ac=profile&mobile=" + APP_ID;
    public static final String USER_FROM = HOST_API + "plugin.php?id=yz_user:user&ac=from&mobile=" + APP_ID + PAGE;
    public static final String USER_SHOP = HOST_API + "plugin.php?id=yz_user:user&ac=shop&mobile=" + APP_ID + PAGE;
    public static final String USER_SHARE = HOST_API + "plugin.php?id=yz_user:user&ac=share&mobile=" + APP_ID;
    public static final String USER_SHARE_REWARD = HOST_API + "plugin.php?id=yz_user:user&ac=reward&mobile=" + APP_ID + PAGE;
    public static final String USER_RANK = HOST_API + "plugin.php?id=yz_user:user&ac=rank&mobile=" + APP_ID;
    public static final String USER_VIP_INFO = HOST_API + "plugin.php?id=yz_user:user&ac=info&mobile=" + APP_ID;
    public static final String USER_VIP_BUY = HOST_API + "plugin.php?id=yz_user:user&ac=buy&mobile=" + APP_ID;
    public static final String USER_NEW_INFO = HOST_API + "plugin.php?id=yz_user:user&ac=new&mobile=" + APP_ID;
    public static final String USER_SET_TOP = HOST_API + "plugin.php?id=yz_user:user&ac=top&mobile=" + APP_ID;
    public static final String USER_BIND_CHAT = HOST_API + "plugin.php?id=yz_user:user&ac=bind&mobile=" + APP_ID;
    public static final String USER_NEW_FLAG = HOST_API + "plugin.php?id=yz_user:user&ac=flag&mobile=" + APP_ID;
    public static final String USER_MASTER = HOST_API + "plugin.php?id=yz_user:user&ac=master&mobile=" + APP_ID;
    /**
     * Listed with the USER_ entries, but it addresses the yz_base:wxpay plugin, the same one
     * BANK_EXTRACT_AUTO_WX uses, with 'ac=packet' instead of 'ac=pay'.
     */
    public static final String USER_NEW_PACKET = HOST_API + "plugin.php?id=yz_base:wxpay&ac=packet&mobile=" + APP_ID;
    public static final String USER_LOGIN_NO_PASS = HOST_API + "plugin.php?id=yz_user:user&ac=nopass&mobile=" + APP_ID;
    /**
     * Fixes 'size=middle' and ends in an open 'uid=' key. The URL for a user is this string plus
     * the uid, for example '...&mobile=2&uid=42'.
     */
    public static final String USER_AVATAR = HOST_API + "plugin.php?id=yz_base:avatar&size=middle&mobile=" + APP_ID + "&uid=";

    // Share
    public static final String SHARE_LIST = HOST_API + "plugin.php?id=yz_share:index&ac=list&mobile=" + APP_ID + PAGE;
    public static final String SHARE_POST = HOST_API + "plugin.php?id=yz_share:index&ac=post&mobile=" + APP_ID;
    /**
     * SHARE_VIEW, SHARE_BACK, SHARE_LOGS and SHARE_EDIT differ only in 'ac', and each ends in an
     * open 'aid=' key for the value to follow.
     */
    public static final String SHARE_VIEW = HOST_API + "plugin.php?id=yz_share:index&ac=view&mobile=" + APP_ID + "&aid=";
    public static final String SHARE_BACK = HOST_API + "plugin.php?id=yz_share:index&ac=share&mobile=" + APP_ID + "&aid=";
    public static final String SHARE_LOGS = HOST_API + "plugin.php?id=yz_share:index&ac=logs&mobile=" + APP_ID + "&aid=";
    public static final String SHARE_EDIT = HOST_API + "plugin.php?id=yz_share:index&ac=edit&mobile=" + APP_ID + "&aid=";
    /**
     * Goes to the yz_api:share plugin rather than yz_share:index, which the other SHARE_ entries
     * use.
     */
    public static final String SHARE_CHECK = HOST_API + "plugin.php?id=yz_api:share&ac=check&mobile=" + APP_ID;

    // Task
    public static final String TASK_LIST = HOST_API + "plugin.php?id=yz_task:index&ac=list&mobile=" + APP_ID + PAGE;
    public static final String TASK_ATTACH_LIST = HOST_API + "plugin.php?id=yz_task:index&ac=attach" + MOBILE;
    public static final String TASK_LOG_LIST = HOST_API + "plugin.php?id=yz_task:index&ac=logs&mobile=" + APP_ID + PAGE;
    public static final String TASK_REPORT_LIST = HOST_API + "plugin.php?id=yz_task:index&ac=reports&mobile=" + APP_ID + PAGE;
    /**
     * Unlike the paged task lists around it, this one ends in 'tid=', so the value that follows is
     * a task id rather than a page number.
     */
    public static final String TASK_REWARD_LIST = HOST_API + "plugin.php?id=yz_task:index&ac=rewardList&mobile=" + APP_ID + "&tid=";
    public static final String TASK_MSG_LIST = HOST_API + "api/mobile/index.php?version=4&module=mypm&mobile=" + APP_ID + PAGE;
    /**
     * Has no 'mobile' value. The target uid is concatenated after 'touid=', and any further
     * parameters must follow it with their own leading '&'.
     */
    public static final String TASK_MSG_USER = HOST_API + "api/mobile/index.php?version=4&module=mypm&subop=view&touid=";
    /**
     * Carries no 'mobile' parameter and no open key, so it is complete as written.
     */
    public static final String TASK_MSG_SEND = HOST_API + "api/mobile/index.php?version=4&module=sendpm";
    public static final String TASK_MINE_LIST = HOST_API + "plugin.php?id=yz_task:index&ac=mines&mobile=" + APP_ID + PAGE;
    public static final String TASK_MINE_ING = HOST_API + "plugin.php?id=yz_task:manage&ac=ing&mobile=" + APP_ID + PAGE;
    public static final String TASK_MANAGE_LIST = HOST_API + "plugin.php?id=yz_task:manage&ac=list&mobile=" + APP_ID + PAGE;
    /**
     * Ends in 'tid=', a pattern shared by TASK_COUNT, TASK_JOIN and the manage actions below.
     * TASK_CANCEL, TASK_PLEA, TASK_REPORT and several audit and report actions end in 'lid='
     * instead.
     */
    public static final String TASK_VIEW = HOST_API + "plugin.php?id=yz_task:index&ac=view&mobile=" + APP_ID + "&tid=";
    /**
     * Ends in an open 'type=' key, so the type value is appended instead of an id.
     */
    public static final String TASK_VARS = HOST_API + "plugin.php?id=yz_task:index&ac=var&mobile=" + APP_ID + "&type=";
    public static final String TASK_COUNT = HOST_API + "plugin.php?id=yz_task:index&ac=count&mobile=" + APP_ID + "&tid=";
    public static final String TASK_JOIN = HOST_API + "plugin.php?id=yz_task:index&ac=join&mobile=" + APP_ID + "&tid=";
    public static final String TASK_CANCEL = HOST_API + "plugin.php?id=yz_task:index&ac=cancel&mobile=" + APP_ID + "&lid=";
    public static final String TASK_SEND_MSG = HOST_API + "plugin.php?id=yz_task:index&ac=msg&mobile=" + APP_ID;
    public static final String TASK_SET_SHARE = HOST_API + "plugin.php?id=yz_task:manage&ac=share&mobile=" + APP_ID + "&tid=";
    public static final String TASK_SET_TOP = HOST_API + "plugin.php?id=yz_task:manage&ac=top&mobile=" + APP_ID + "&tid=";
    public static final String TASK_START_PAUSE = HOST_API + "plugin.php?id=yz_task:manage&ac=radio&mobile=" + APP_ID + "&tid=";
    public static final String TASK_CLOSE = HOST_API + "plugin.php?id=yz_task:manage&ac=close&mobile=" + APP_ID + "&tid=";
    public static final String TASK_POST = HOST_API + "plugin.php?id=yz_task:index&ac=post&mobile=" + APP_ID;
    public static final String TASK_ADD_NUM = HOST_API + "plugin.php?id=yz_task:manage&ac=addNum&mobile=" + APP_ID;
    public static final String TASK_ADD_REWARD = HOST_API + "plugin.php?id=yz_task:manage&ac=addReward&mobile=" + APP_ID;
    public static final String TASK_ADD_DEPOSIT = HOST_API + "plugin.php?id=yz_task:manage&ac=addDeposit&mobile=" + APP_ID;
    public static final String TASK_EDIT = HOST_API + "plugin.php?id=yz_task:index&ac=edit&mobile=" + APP_ID;
    public static final String TASK_REFRESH = HOST_API + "plugin.php?id=yz_task:manage&ac=refresh&mobile=" + APP_ID;
    public static final String TASK_PLEA = HOST_API + "plugin.php?id=yz_task:manage&ac=plea&mobile=" + APP_ID + "&lid=";
    public static final String TASK_REPORT = HOST_API + "plugin.php?id=yz_task:manage&ac=report&mobile=" + APP_ID + "&lid=";
    public static final String TASK_REPORT_COUNT = HOST_API + "plugin.php?id=yz_task:index&ac=reportCount&mobile=" + APP_ID;
    public static final String TASK_REPORT_INVALID = HOST_API + "plugin.php?id=yz_task:admin&ac=invalid&mobile=" + APP_ID + "&lid=";
    public static final String TASK_REPORT_WIN = HOST_API + "plugin.php?id=yz_task:admin&ac=win&mobile=" + APP_ID + "&lid=";
    /**
     * Built on HOST rather than HOST_API and carries no 'mobile' parameter. The task id is
     * appended after 'tid='.
     */
    public static final String TASK_DATA_EXPORT = HOST + "plugin.php?id=yz_task:admin&ac=export&tid=";
    public static final String TASK_ADMIN_AUDIT = HOST_API + "plugin.php?id=yz_task:admin&ac=adminAudit&mobile=" + APP_ID + "&tid=";
    public static final String TASK_ADMIN_DEPOSIT = HOST_API + "plugin.php?id=yz_task:admin&ac=deposit&mobile=" + APP_ID + "&tid=";
    public static final String TASK_AUDIT_LIST = HOST_API + "plugin.php?id=yz_task:index&ac=audits&mobile=" + APP_ID + "&tid=";
    public static final String TASK_AUDIT_ACTION = HOST_API + "plugin.php?id=yz_task:manage&ac=audit&mobile=" + APP_ID + "&lid=";
    /**
     * Has no trailing open key, unlike TASK_AUDIT_LIST and TASK_AUDIT_ACTION above it, so it is
     * usable as written.
     */
    public static final String TASK_AUDIT_VIEW = HOST_API + "plugin.php?id=yz_task:manage&ac=auditView&mobile=" + APP_ID;
    public static final String TASK_REWARD_ACTION = HOST_API + "plugin.php?id=yz_task:index&ac=reward&mobile=" + APP_ID + "&tid=";
    public static final String TASK_AUTO = HOST_API + "plugin.php?id=yz_task:index&ac=auto&mobile=" + APP_ID;
    public static final String TASK_COLLECT = HOST_API + "plugin.php?id=yz_task:index&ac=collect&mobile=" + APP_ID + "&tid=";
    public static final String TASK_OVERTIME = HOST_API + "plugin.php?id=yz_task:manage&ac=over&mobile=" + APP_ID;
    public static final String TASK_SEARCH = HOST_API + "plugin.php?id=yz_task:index&ac=search&mobile=" + APP_ID;
    /**
     * 'v=320' and 'version=5' are literal parts of this query. Neither this constant nor the next
     * two carries a 'mobile' parameter.
     */
    public static final String TASK_FOLLOW = HOST_API + "api/mobile/index.php?version=5&module=follow&v=320";
    public static final String TASK_FOLLOW_ACTION = HOST_API + "api/mobile/index.php?version=5&module=followaction";
    public static final String TASK_SYSTEM_TASK = HOST_API + "api/mobile/index.php?version=5&module=task";

    // Clock
    public static final String CLOCK_DATA = "https://union.taskapp.example/" + "plugin.php?id=yz_clock:index&ac=data&appid=" + APP_ID + MOBILE;
    /**
     * Entries on the inline host send the id twice, as 'appid=' from APP_ID and as 'mobile=' from
     * MOBILE, so this one ends in 'ac=sign&appid=2&mobile=2'.
     */
    public static final String CLOCK_SIGN = "https://union.taskapp.example/" + "plugin.php?id=yz_clock:index&ac=sign&appid=" + APP_ID + MOBILE;
    public static final String CLOCK_LOGS = "https://union.taskapp.example/" + "plugin.php?id=yz_clock:index&ac=logs&appid=" + APP_ID + MOBILE;
    /**
     * Sits on HOST_API and uses 'mobile=' with APP_ID, unlike the CLOCK_DATA, CLOCK_SIGN and
     * CLOCK_LOGS strings above it.
     */
    public static final String CLOCK_JOIN = HOST_API + "plugin.php?id=yz_api:clock&ac=join&mobile=" + APP_ID;
    public static final String CLOCK_PACKAGE = HOST_API + "plugin.php?id=yz_clock:package&ac=init&mobile=" + APP_ID;
    public static final String CLOCK_PACKAGE_OPEN = HOST_API + "plugin.php?id=yz_clock:package&ac=open&mobile=" + APP_ID;
    public static final String CLOCK_PACKAGE_POST = HOST_API + "plugin.php?id=yz_clock:package&ac=post&mobile=" + APP_ID;
    public static final String CLOCK_PACKAGE_LOGS = HOST_API + "plugin.php?id=yz_clock:package&ac=logs&mobile=" + APP_ID;
    public static final String CLOCK_PACKAGE_JOIN = HOST_API + "plugin.php?id=yz_clock:package&ac=join&mobile=" + APP_ID;
    /**
     * The page number goes straight after 'page=', as with PAGE elsewhere.
     */
    public static final String CLOCK_PACKAGE_LIST = HOST_API + "plugin.php?id=yz_clock:package&ac=list&mobile=" + APP_ID + PAGE;
    /**
     * Ends in an open 'pid=' key, so the value is concatenated directly after it.
     */
    public static final String CLOCK_PACKAGE_STATUS = HOST_API + "plugin.php?id=yz_clock:package&ac=status&mobile=" + APP_ID + "&pid=";
    public static final String CLOCK_HIDE = "https://union.taskapp.example/" + "plugin.php?id=yz_clock:index&ac=hide&appid=" + APP_ID + MOBILE;

    // Browse
    public static final String BROWSE_EDIT = "https://union.taskapp.example/" + "plugin.php?id=yz_browse:index&ac=edit&appid=" + APP_ID + MOBILE;
    public static final String BROWSE_DELETE = "https://union.taskapp.example/" + "plugin.php?id=yz_browse:index&ac=delete&appid=" + APP_ID + MOBILE;
    public static final String BROWSE_LIST = "https://union.taskapp.example/" + "plugin.php?id=yz_browse:index&ac=list&appid=" + APP_ID + MOBILE;
    public static final String BROWSE_LOGS = "https://union.taskapp.example/" + "plugin.php?id=yz_browse:index&ac=logs&appid=" + APP_ID + MOBILE;
    public static final String BROWSE_STOP = "https://union.taskapp.example/" + "plugin.php?id=yz_browse:index&ac=stop&appid=" + APP_ID + MOBILE;
    /**
     * The check and post actions go through yz_api:browse on HOST_API, while the BROWSE_ entries
     * above use the inline host and 'appid'.
     */
    public static final String BROWSE_CHECK = HOST_API + "plugin.php?id=yz_api:browse&ac=check" + MOBILE;
    public static final String BROWSE_POST = HOST_API + "plugin.php?id=yz_api:browse&ac=post" + MOBILE;

    // Shop
    public static final String SHOP_SEARCH_MATERIAL = HOST_API + "plugin.php?id=yz_base:apitb&ac=material" + MOBILE;
    public static final String SHOP_FAVORITES = HOST_API + "plugin.php?id=yz_base:apitb&ac=favoritesItem" + MOBILE;

    // SMS
    public static final String SMS_SEND = HOST + "plugin.php?id=jzsjiale_easysms:api&module=sendsms" + MOBILE;
    /**
     * The SMS_ entries use HOST and select their action with 'module' rather than 'ac'.
     */
    public static final String SMS_BIND = HOST + "plugin.php?id=jzsjiale_easysms:api&module=bind" + MOBILE;
    public static final String SMS_PASSWORD = HOST + "plugin.php?id=jzsjiale_easysms:api&module=changepasswd" + MOBILE;

    // Video
    public static final String VIDEO_CHECK = HOST_API + "plugin.php?id=yz_api:video&ac=check" + MOBILE;

    // Bank
    public static final String BANK_VARS = HOST_API + "plugin.php?id=yz_bank:index&ac=vars" + MOBILE;
    public static final String BANK_ORDER_COUNT = HOST_API + "plugin.php?id=yz_bank:index&ac=count" + MOBILE;
    public static final String BANK_CREDIT = HOST_API + "plugin.php?id=yz_bank:index&ac=credit" + MOBILE + PAGE;
    /**
     * Has no 'ac' parameter. 'mobile' comes first and the page number is appended last.
     */
    public static final String BANK_ORDER = HOST_API + "plugin.php?id=yz_bank:index" + MOBILE + PAGE;
    /**
     * BANK_CZ_INFO and BANK_TX_INFO both send 'ac=info' and differ only in 'm'. Each ends in an
     * open 'oid=' key.
     */
    public static final String BANK_CZ_INFO = HOST_API + "plugin.php?id=yz_bank:index&ac=info&m=cz" + MOBILE + "&oid=";
    public static final String BANK_CZ_ING = HOST_API + "plugin.php?id=yz_bank:index&ac=czing" + MOBILE + "&oid=";
    public static final String BANK_CZ_OK = HOST_API + "plugin.php?id=yz_bank:index&ac=czok" + MOBILE + "&oid=";
    public static final String BANK_CZ_LOG = HOST_API + "plugin.php?id=yz_bank:index&ac=czLog" + MOBILE + PAGE;
    public static final String BANK_TX_INFO = HOST_API + "plugin.php?id=yz_bank:index&ac=info&m=tx" + MOBILE + "&oid=";
    /**
     * Unlike the other BANK_TX_ entries, it has no trailing 'oid=', so it is a complete URL as
     * written.
     */
    public static final String BANK_TX_ING = HOST_API + "plugin.php?id=yz_bank:index&ac=txing" + MOBILE;
    public static final String BANK_TX_OK = HOST_API + "plugin.php?id=yz_bank:index&ac=txok" + MOBILE + "&oid=";
    public static final String BANK_TX_NO = HOST_API + "plugin.php?id=yz_bank:index&ac=txno" + MOBILE + "&oid=";
    public static final String BANK_TX_LOG = HOST_API + "plugin.php?id=yz_bank:index&ac=txLog" + MOBILE + PAGE;
    public static final String BANK_TX_PLATFORM = HOST_API + "plugin.php?id=yz_bank:index&ac=platform" + MOBILE + "&oid=";
    public static final String BANK_RECHARGE_WX = HOST_API + "plugin.php?id=yz_base:wechat&ac=pre" + MOBILE;
    /**
     * Built on HOST, while the web variant below is on HOST_API and goes through home.php instead
     * of plugin.php.
     */
    public static final String BANK_RECHARGE_ALI_APP = HOST + "plugin.php?id=yz_base:alirecharge&ac=pre" + MOBILE;
    public static final String BANK_RECHARGE_ALI_WEB = HOST_API + "home.php?mod=spacecp&ac=credit&op=buy" + MOBILE;
    public static final String BANK_TRANSFER = HOST_API + "plugin.php?id=yz_bank:index&ac=transfer" + MOBILE;
    public static final String BANK_EXTRACT_AUDIT = HOST_API + "plugin.php?id=yz_bank:index&ac=audit" + MOBILE;
    public static final String BANK_EXTRACT_AUTO_ALI = HOST_API + "plugin.php?id=yz_base:alipay&ac=pay" + MOBILE;
    public static final String BANK_EXTRACT_AUTO_WX = HOST_API + "plugin.php?id=yz_base:wxpay&ac=pay" + MOBILE;
    public static final String BANK_REFRESH = HOST_API + "plugin.php?id=yz_bank:index&ac=refresh" + MOBILE;
    public static final String BANK_DEPOSIT = HOST_API + "plugin.php?id=yz_bank:deposit" + MOBILE;
    public static final String BANK_RECHARGE_GM = HOST_API + "plugin.php?id=yz_bank:index&ac=czgm" + MOBILE;
    /**
     * Ends in an open 'oid=' key, so the order value is appended directly after it.
     */
    public static final String BANK_ORDER_UNLOCK = HOST_API + "plugin.php?id=yz_bank:index&ac=unlock" + MOBILE + "&oid=";

    // Miner
    public static final String MINER_BUY = HOST_API + "plugin.php?id=yz_miner:index&ac=free" + MOBILE;
    public static final String MINER_OUTPUT = HOST_API + "plugin.php?id=yz_miner:index&ac=get" + MOBILE;
    public static final String MINER_LOG = HOST_API + "plugin.php?id=yz_miner:index&ac=log" + MOBILE + PAGE;

    // Trade & Store & Coin
    public static final String STORE_LIST = "https://union.taskapp.example/" + "plugin.php?id=yz_task:store&ac=list&appid=" + APP_ID + MOBILE;
    public static final String STORE_VIEW = "https://union.taskapp.example/" + "plugin.php?id=yz_task:store&ac=view&appid=" + APP_ID + MOBILE;
    public static final String STORE_SIGN = "https://union.taskapp.example/" + "plugin.php?id=yz_task:store&ac=sign&appid=" + APP_ID + MOBILE;
    public static final String STORE_JOIN = "https://union.taskapp.example/" + "plugin.php?id=yz_task:store&ac=join&appid=" + APP_ID + MOBILE;
    /**
     * Named like the TASK_ entries but defined here. It uses the inline host with 'appid' and
     * 'mobile', like the STORE_ entries.
     */
    public static final String TASK_HISTORY = "https://union.taskapp.example/" + "plugin.php?id=yz_task:history&appid=" + APP_ID + MOBILE;
    public static final String TASK_COMMENT_DATA = "https://union.taskapp.example/" + "plugin.php?id=yz_task:comment&ac=data&appid=" + APP_ID + MOBILE;
    /**
     * Posts through yz_api:task on HOST_API, while TASK_COMMENT_DATA above uses the inline host
     * with yz_task:comment.
     */
    public static final String TASK_COMMENT_POST = HOST_API + "plugin.php?id=yz_api:task&ac=comment" + MOBILE;
    /**
     * A paged list: the page number is appended after 'page=', which PAGE places last.
     */
    public static final String COIN_TRADE = HOST_API + "plugin.php?id=yz_coin:index&ac=trade" + MOBILE + PAGE;
    public static final String COIN_BUY = HOST_API + "plugin.php?id=yz_coin:index&ac=buy" + MOBILE;
    public static final String COIN_CANCEL = HOST_API + "plugin.php?id=yz_coin:index&ac=cancel" + MOBILE;
    /**
     * Sends 'ac=sale', not 'sell', so a search by the action text should look for 'sale'.
     */
    public static final String COIN_SELL = HOST_API + "plugin.php?id=yz_coin:index&ac=sale" + MOBILE;
    public static final String COIN_IPO = HOST_API + "plugin.php?id=yz_coin:index&ac=ipo" + MOBILE;
    /**
     * Like COIN_TRADE, this ends in PAGE, and the page number has to be appended after it.
     */
    public static final String COIN_LOGS = HOST_API + "plugin.php?id=yz_coin:index&ac=logs" + MOBILE + PAGE;
}
