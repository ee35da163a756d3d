/*
 * Holds a flat set of public static String identifiers, each naming one user action or outcome on
 * the card app's screens, grouped under header comments that name the screen. The class has no
 * methods and no state beyond these fields, so callers read a field and pass its value on. The
 * value, not the field name, is what leaves the class. Most values spell their field name exactly,
 * but several are lowercase and one differs from its name, so any code comparing raw strings must
 * match the value character for character.
 */
package com.pellezo.card.util;

/**
 * Every member is static, so the class is used without an instance; fields declared without final
 * can be reassigned at run time and are not compile-time constants, so only the final ones can
 * serve as switch case labels.
 */
public class UmengKey {

    /**
     * Login
     */

    public static String PHONE_REGISTER = "PHONE_REGISTER"; // 用手机号注册
    public static String EMAIL_REGISTER = "EMAIL_REGISTER"; // 用邮箱注册
    public static String MICRO_BODEN_RECORD = "MICRO_BODEN_RECORD"; // 进微铂记
    public static String RETRIEVE_PASSWORD = "RETRIEVE_PASSWORD"; // 找回密码

    /**
     * FirstNavigation
     */
    public static String GIVE_IT_A_TRY = "GIVE_IT_A_TRY"; // 教程中的“扫一扫”
    public static String CONTINUE_TO_USE = "CONTINUE_TO_USE"; // 教程中的“继续使用”

    /**
     * CardHomePage
     */
    public static String GROUPING = "GROUPING"; // 名片首页分组
    public static String THE_NEW_GROUPING = "THE_NEW_GROUPING"; // 新建分组
    public static String FILM_BUSINESS_CARD = "FILM_BUSINESS_CARD"; // 胶卷般的名片
    public static String LOCAL_RECOGNITION = "LOCAL_RECOGNITION"; // 本机识别
    public static String THE_CLOUD_RECOGNITION = "THE_CLOUD_RECOGNITION"; // 云端识别
    public static String IDENTIFY_THE_QR_CODE = "IDENTIFY_THE_QR_CODE"; // 扫描二维码识别

    // 名片首页右键菜单
    public static String NEW_CONTACTS = "NEW_CONTACTS"; // 新建联系人
    /**
     * Kept as a separate value from NEW_CONTACTS, so the menu tap and the page being shown stay
     * distinguishable by value.
     */
    public static String NEW_CONTACTS_PAGE_DISPLAY = "NEW_CONTACTS_PAGE_DISPLAY"; // 新建联系人页面展示
    public static String MANUALLY_ENTER = "MANUALLY_ENTER"; // 手动输入新建名片
    /**
     * Same Chinese label as PHOTO_ALBUM_ENTRY in the UseMethod group but a different value, so the
     * two album-import entry points are recorded apart.
     */
    public static String PHOTO_ALBUM_IMPORT = "PHOTO_ALBUM_IMPORT"; // 相册导入
    public static String THE_ADDRESS_BOOK_IMPORT = "THE_ADDRESS_BOOK_IMPORT"; // 通讯录导入
    public static String IDENTIFY_EMAIL_SIGNATURE = "IDENTIFY_EMAIL_SIGNATURE"; // 识别邮件签名
    public static String THE_BATCH_OPERATION = "THE_BATCH_OPERATION"; // 批量操作
    /**
     * Shares its label with BATCH_CARDEXPORT further down but carries a different value, so the
     * two are not interchangeable.
     */
    public static String EXPORT_BUSINESS_CARD = "EXPORT_BUSINESS_CARD"; // 导出名片

    /**
     * MineHomePage
     */
    public static String MINE = "MINE";

    /**
     * BusinessCardShare
     */
    public static String THE_MAN_NEAR_THE = "THE_MAN_NEAR_THE";
    /**
     * QR_CODE, WECHAT and SMS have no label, and their values are short generic words that are
     * still unique within this class.
     */
    public static String QR_CODE = "QR_CODE";
    public static String WECHAT = "WECHAT";
    public static String SMS = "SMS";

    /**
     * MyAccount
     */
    public static String ACCOUNT_MANAGEMENT = "ACCOUNT_MANAGEMENT"; // 账号管理
    public static String TO_IDENTIFY_THE = "TO_IDENTIFY_THE"; // 身份认证

    /**
     * UseMethod
     */
    public static String FILM_POSITIVE = "FILM_POSITIVE"; // 胶卷般的扫描正面
    public static String TAKEN_OPPOSITE = "TAKEN_OPPOSITE"; // 拍摄识别反面
    public static String PHOTO_ALBUM_ENTRY = "PHOTO_ALBUM_ENTRY"; // 相册导入
    public static String FLASH_ON = "FLASH_ON"; // 闪光灯按钮

    /**
     * PhoneVerificationCode
     */
    public static String IDENTIFICATION_MANEUVER_FAILURE = "IDENTIFICATION_MANEUVER_FAILURE"; // 获取认证码失败
    public static String IDENTIFICATION_MANEUVER_SUCCESS = "IDENTIFICATION_MANEUVER_SUCCESS"; // 获取认证码成功

    /**
     * PasswordSetComplete
     */
    public static String PASSWORD_SET_COMPLETE_FAILURE = "PASSWORD_SET_COMPLETE_FAILURE"; // 注册失败
    /**
     * Labels match those of REGISTER_FAILURE and REGISTER_SUCCESS below, but the values differ, so
     * password-setup results and registration results stay separate.
     */
    public static String PASSWORD_SET_COMPLETE_SUCCESS = "PASSWORD_SET_COMPLETE_SUCCESS"; // 注册成功

    /**
     * PhoneBinding
     */
    public static String PHONE_BINDING_FAILURE = "PHONE_BINDING_FAILURE"; // 验证码发送失败
    public static String PHONE_BINDING_SUCCESS = "PHONE_BINDING_SUCCESS"; // 验证码发送成功
    public static String PHONE_NOT_BINDING = "PHONE_NOT_BINDING"; // 暂不绑定

    /**
     * RegistrationSentCode
     */
    public static String REGISTER_FAILURE = "REGISTER_FAILURE"; // 注册失败
    public static String REGISTER_SUCCESS = "REGISTER_SUCCESS"; // 注册成功
    /**
     * The value is REGISTRATION_SENT_CODE, not the field name; any code matching on the string has
     * to use the value as written here.
     */
    public static String REGISTRATION_SENT_VERIFICATIONCODE = "REGISTRATION_SENT_CODE"; // 获取认证码
    public static String REGISTRATION_VERIFICATIONCODE_TOSEND = "REGISTRATION_VERIFICATIONCODE_TOSEND"; // 发送验证码

    /**
     * RetrievePassword
     */
    public static String RETRIEVE_PASSWORD_FAILURE = "RETRIEVE_PASSWORD_FAILURE"; // 找回密码失败
    public static String RETRIEVE_PASSWORD_SEND_VERIFICATIONCODE = "RETRIEVE_PASSWORD_SEND_VERIFICATIONCODE"; // 发送验证码
    public static String RETRIEVE_PASSWORD_SUCCESS = "RETRIEVE_PASSWORD_SUCCESS"; // 找回密码成功
    public static String RETRIEVE_PASSWORD_VERIFICATIONCODE_TOSEND = "RETRIEVE_PASSWORD_VERIFICATIONCODE_TOSEND"; // 获取验证码

    /**
     * Login
     */
    public static String FIRST_CODE_LOGIN = "FIRST_CODE_LOGIN"; // 验证码登录
    public static String LOGIN_SUCCESS = "LOGIN_SUCCESS"; // 登录成功

    /**
     * From here on the fields sit under no header comment; GEI_FIVE_START, GET_FEEDBACK and
     * CANCLE_GOOD_SCORE also carry no label, and each value equals its name.
     */
    public static String GEI_FIVE_START = "GEI_FIVE_START";

    public static String GET_FEEDBACK = "GET_FEEDBACK";

    public static String CANCLE_GOOD_SCORE = "CANCLE_GOOD_SCORE";

    /**
     * First field declared final. From here most keys are final and cannot be reassigned, while
     * SCANNING_STRATEGY and the run from SCAN_BUTTON to QRCODEIDENTIFICATION_EXIT stay non-final.
     */
    public static final String BATCH_CARDEXPORT = "BATCH_CARDEXPORT";// 导出名片
    /**
     * The value is lowercase, unlike the field name. The same holds for
     * FROM_PHOTOGRAPH_TO_ACCURATE, HOME_SORTY, HOME_MORE, HOME_ADD_CARD, HOME_GROUP, HOME_BATCH
     * and EDIT_CARD_BACKGROUND, and because string comparison is case-sensitive, "home_scan" never
     * equals "HOME_SCAN".
     */
    public static final String HOME_SCAN = "home_scan";// 首页扫一扫按钮
    public static final String FROM_PHOTOGRAPH_TO_ACCURATE = "from_photograph_to_accurate";//拍照识别失败，提示使用精准识别
    public static final String SHOOT_NEXT = "SHOOT_NEXT";//多张连拍识别，确认继续连拍
    public static final String NEW_PEOPLE_ADD = "NEW_PEOPLE_ADD";// 通讯录导入，通讯录有新成员
    public static final String NEW_PEOPLE_ACCEPT = "NEW_PEOPLE_ACCEPT";// 选择导入新增名片弹框点击
    public static final String BIND_WECHAT_SERVICE = "BIND_WECHAT_SERVICE";// 微信提交绑定
    public static final String SECRETARY_SEND_MESSAGE = "SECRETARY_SEND_MESSAGE";//发送消息
    public static final String SAVE_TO_ADDRESS = "SAVE_TO_ADDRESS";//推送管理本地通讯录
    /**
     * Same label as FIRST_CODE_LOGIN above but a separate mixed-case value, so the two code-login
     * keys never compare equal.
     */
    public static final String Login_By_Code = "Login_By_Code";//验证码登录
    public static final String HOME_SORTY = "home_sorty";//按……排序
    public static final String HOME_SEARCH = "HOME_SEARCH";//首页搜索名片
    public static final String HOME_MESSAGE_ACTIVITY = "HOME_MESSAGE_ACTIVITY";//推送长按
    public static final String HOME_FIND_SAME = "HOME_FIND_SAME";//进入查同事界面
    public static final String HOME_MORE = "home_more";//添加名片弹框
    public static final String HOME_ADD_CARD = "home_add_card";//添加名片弹框—扫描名片
    public static final String HOME_GROUP = "home_group";// 进入名片管理
    public static final String HOME_CLOUD_DEAL = "HOME_CLOUD_DEAL";//点击云端交换名片
    public static final String HOME_BATCH = "home_batch";//编辑名片
    public static final String CARD_SORT_NAME = "CARD_SORT_NAME";//名片按姓名首字母排序
    public static final String CARD_SORT_COMPANY = "CARD_SORT_COMPANY";//名片按公司名字首字母排序
    public static final String CARD_SORT_TIME = "CARD_SORT_TIME";//按创建时间排序
    public static final String MINE_MY_COLLECTION = "MINE_MY_COLLECTION";//点击我的收藏
    public static final String GENERAL_NO_SAVE_ADDRESS_BOOK = "GENERAL_NO_SAVE_ADDRESS_BOOK";//通用不保存通讯录
    public static final String CARD_DETAIL_SWAP = "CARD_DETAIL_SWAP";//名片详情交换云端名片
    public static final String CARD_SAVE_SUCCESS_SWAP = "CARD_SAVE_SUCCESS_SWAP";//保存云端名片成功交换
    public static final String CONTACT_INVITE_FRIEND = "CONTACT_INVITE_FRIEND";//交换名片至通讯录好友邀请
    /**
     * Collapse and unfold are two values rather than one toggle, so the direction of the change is
     * carried by which key is used.
     */
    public static final String MY_COLLECTION_COLLAPSE = "MY_COLLECTION_COLLAPSE";//我的收藏列表收起
    public static final String MY_COLLECTION_UNFOLD = "MY_COLLECTION_UNFOLD";//我的收藏列表展开
    public static final String CARDDETAIL_CANCEL_COLLECTION = "CARDDETAIL_CANCEL_COLLECTION";//名片详情取消收藏
    public static final String CARDDETAIL_COLLECTION = "CARDDETAIL_COLLECTION";//名片详情收藏
    public static final String COMPLETE_INFORMATION = "COMPLETE_INFORMATION";//点击完善信息
    public static final String EDIT_CARD_BACKGROUND = "edit_card_background";//编辑我的名片换背景
    public static final String CREATE_MYCARD_COMPLETE = "CREATE_MYCARD_COMPLETE";//点击创建我的名片完成按钮
    public static final String contact_invoice = "contact_invoice";//点击我的开发票
    public static String SCANNING_STRATEGY = "SCANNING_STRATEGY";//点击识别策略
    public static final String PHONE_INVITE_FRIEND = "PHONE_INVITE_FRIEND";//手机软件邀请好友
    /**
     * Start of a run of non-final keys for the capture screens: the scan view, photo reminders,
     * album picking, continuous shooting and QR code scanning.
     */
    public static String SCAN_BUTTON = "SCAN_BUTTON";//点击扫描界面返回
    public static String PHOTOREMIND_SINGLE_RECOGNITION = "PHOTOREMIND_SINGLE_RECOGNITION";//拍照识别界面点击单张识别
    public static String PHOTOREMIND_QR_CODE = "PHOTOREMIND_QR_CODE";//扫描二维码
    public static String PHOTOREMIND_REPHOTOGRAPH = "PHOTOREMIND_REPHOTOGRAPH";//重新拍摄
    public static String PHOTOREMIND_TAKE_OPPOSITE = "PHOTOREMIND_TAKE_OPPOSITE";//拍对面
    public static String PHOTOREMIND_REMAKE_OPPOSITE = "PHOTOREMIND_REMAKE_OPPOSITE";//重新拍摄对面
    public static String PHOTOREMIND_ITINERARY = "PHOTOREMIND_ITINERARY";//下一行程（保存名片，拍摄下一张）
    public static String PHOTOREMIND_NEXTPHOTO = "PHOTOREMIND_NEXTPHOTO";//下一张
    public static String CHOOSEPHOTOS_FINISH = "CHOOSEPHOTOS_FINISH";//相册真机完成
    public static String CONTINUOUSSHOOTING_TAKE_ONE = "CONTINUOUSSHOOTING_TAKE_ONE";//连拍拍第一张
    public static String CONTINUOUSSHOOTING_REMAKE = "CONTINUOUSSHOOTING_REMAKE";//重新连拍
    public static String CONTINUOUSSHOOTING_EXIT = "CONTINUOUSSHOOTING_EXIT";//退出连拍
    public static String DETERMINE_CONTINUOUS_SHOOTINGOUT = "DETERMINE_CONTINUOUS_SHOOTINGOUT";//确定退出连拍返回
    public static String CONTINUOUSSHOOTING_FINISH = "CONTINUOUSSHOOTING_FINISH";//连拍完成
    public static String CHOOSEPHOTOS_RECOGNITION = "CHOOSEPHOTOS_RECOGNITION";//相册单张识别
    public static String ACCURATE_RECOGNITION = "ACCURATE_RECOGNITION";//精准识别
    public static String SINGLERECOGNITION_FINISH = "SINGLERECOGNITION_FINISH";//点击单张识别完成
    public static String SINGLERECOGNITION_SHOOT = "SINGLERECOGNITION_SHOOT";//拍摄识别
    public static String DETERMINE_SINGLE_RECOGNITIONSHOOT = "DETERMINE_SINGLE_RECOGNITIONSHOOT";//确定退出识别返回
    public static String QRCODEIDENTIFICATION_SAVE = "QRCODEIDENTIFICATION_SAVE";//扫码识别保存回退
    public static String QRCODEIDENTIFICATION_EXIT = "QRCODEIDENTIFICATION_EXIT";//扫码识别点击x返回上一页
    public static final String AddNewInvoice = "AddNewInvoice";//新增开票信息
    /**
     * cloud_on and cloud_off split one switch into two values, as do GENERAL_ACCURATE_ON and
     * GENERAL_ACCURATE_OFF below; here the field names themselves are lowercase, matching their
     * values.
     */
    public static final String cloud_on = "cloud_on";//开启存储名片
    public static final String cloud_off = "cloud_off";//关闭存储名片
    /**
     * One of three distinct keys for declining to save to the address book, next to
     * GENERAL_NO_SAVE_ADDRESS_BOOK and MINE_NO_SAVE_ADDRESS_BOOK, so each screen gets its own
     * value.
     */
    public static final String RECHECK_NO_SAVE_ADDRESS_BOOK = "RECHECK_NO_SAVE_ADDRESS_BOOK";//复查选择导入名片列表点击不保存通讯录
    public static final String GENERAL_ACCURATE_ON = "GENERAL_ACCURATE_ON";//精准识别开
    public static final String GENERAL_ACCURATE_OFF = "GENERAL_ACCURATE_OFF";//精准识别关
    public static final String MANUAL_MERGE = "MANUAL_MERGE";//人工合并
    public static final String ONE_TOUCH_MERGE = "ONE_TOUCH_MERGE";//一键合并
    public static final String NOTIFY_DIALOG_GO_OPEN = "NOTIFY_DIALOG_GO_OPEN";//通用去开启弹框
    public static final String NOTIFY_DIALOG_CLOSE = "NOTIFY_DIALOG_CLOSE";//通用关闭弹框
    public static final String MINE_NO_SAVE_ADDRESS_BOOK = "MINE_NO_SAVE_ADDRESS_BOOK";//不保存通讯录
    public static final String GO_SETTING_RECOGNIZEONLINE = "GO_SETTING_RECOGNIZEONLINE";//去设置联网识别
    public static final String ABOUT_FOCUS_WECHAT = "ABOUT_FOCUS_WECHAT";//关于页关注微信
    /**
     * A new key needs a value not already used above, since two fields with the same value could
     * not be told apart once only the value is passed on.
     */
    public static final String ABOUT_FOCUS_WEIBO = "ABOUT_FOCUS_WEIBO";//关于页关注微博
}
