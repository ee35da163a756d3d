/*
 * Holds the string keys the app reports as statistics events, one per user action or outcome, such
 * as a home-screen button tap, a scan result or a registration step. Callers pass the field's
 * string value, not its name, so the value is what identifies an event. Nothing here holds state
 * beyond the strings, and nothing calls into other code. Fields up to Login_By_Code are static
 * final; fields from RegBegin onward are plain static fields.
 */
package com.pellezo.card.util;

/**
 * 百度统计Key
 * 
 */
public class BaiduKey {

	/**
	 * For most keys the string equals the field name, so a search for either finds the same event.
	 */
	public static final String ABOUT_FOCUS_WECHAT = "ABOUT_FOCUS_WECHAT";// 关于页面-微信关注
	public static final String ABOUT_FOCUS_WEIBO = "ABOUT_FOCUS_WEIBO";// 关于页面-微博关注

	public static final String SAVE_TO_ADDRESS = "SAVE_TO_ADDRESS";// 保存到手机通讯录
	public static final String CONTACT_INVITE_FRIEND = "CONTACT_INVITE_FRIEND";// 从手机好友中邀请
	public static final String PHONE_INVITE_FRIEND = "PHONE_INVITE_FRIEND";// 通过手机号邀请
	public static final String BIND_WECHAT_SERVICE = "BIND_WECHAT_SERVICE";// 绑定物理微服务公众号
	public static final String BATCH_CARDEXPORT = "BATCH_CARDEXPORT";// 批量名片导出
	public static final String SECRETARY_SEND_MESSAGE = "SECRETARY_SEND_MESSAGE";// 向秘书发消息

	public static final String COMPLETE_INFORMATION = "COMPLETE_INFORMATION";// 个人信息-完善信息
	/**
	 * These two keep their mixed-case names, and their values match those names exactly, case
	 * included.
	 */
	public static final String contact_invoice = "contact_invoice";// 联系发票专员
	public static final String AddNewInvoice = "AddNewInvoice";// 添加新的开票信息

	public static final String CREATE_MYCARD_COMPLETE = "CREATE_MYCARD_COMPLETE";// 创建或修改名片
	/**
	 * The value is lowercase while the field name is uppercase; the value is what gets sent, so
	 * changing its case would report under a different key.
	 */
	public static final String EDIT_CARD_BACKGROUND = "edit_card_background";// 编辑名片-背景
	public static final String FROM_PHOTOGRAPH_TO_ACCURATE = "from_photograph_to_accurate";// 从拍照页进入精准识别页
	/**
	 * cloud_on and cloud_off form a pair for entering and leaving cloud recognition from the
	 * accurate-recognition page.
	 */
	public static final String cloud_on = "cloud_on";// 从精准识别页选择云识别
	public static final String cloud_off = "cloud_off";// 从精准识别页退出云识别

	/**
	 * The five home-screen button keys are numbered first to fifth in their comments; moving a
	 * button means remapping its key, since each value names a position's action.
	 */
	public static final String HOME_BATCH = "home_batch";// 首页-第一个按钮id
	public static final String HOME_SORTY = "home_sorty";// 首页-第二个按钮id
	public static final String HOME_GROUP = "home_group";// 首页-第三个按钮id
	public static final String HOME_SCAN = "home_scan";// 首页-第四个按钮id
	public static final String HOME_MORE = "home_more";// 首页-第五个按钮id
	public static final String HOME_MESSAGE_ACTIVITY = "HOME_MESSAGE_ACTIVITY";// 首页-消息
	public static final String HOME_ADD_CARD = "home_add_card";// 首页-添加名片
	public static final String HOME_SEARCH = "HOME_SEARCH";// 首页-查询名片
	public static final String HOME_FIND_SAME = "HOME_FIND_SAME";// 首页-遇见同路人
	public static final String HOME_CLOUD_DEAL = "HOME_CLOUD_DEAL";// 首页-名片云云交易

	/**
	 * Collecting and cancelling a collection are separate keys, so the two counts stay apart.
	 */
	public static final String CARDDETAIL_COLLECTION = "CARDDETAIL_COLLECTION";// 名片详情-名片收藏
	public static final String CARDDETAIL_CANCEL_COLLECTION = "CARDDETAIL_CANCEL_COLLECTION";// 名片详情-取消名片收藏

	public static final String MANUAL_MERGE = "MANUAL_MERGE";// 选择好友-手动合并
	public static final String ONE_TOUCH_MERGE = "ONE_TOUCH_MERGE";// 选择好友-一键合并

	public static final String NEW_PEOPLE_ADD = "NEW_PEOPLE_ADD";// 新人介绍-添加
	public static final String NEW_PEOPLE_ACCEPT = "NEW_PEOPLE_ACCEPT";// 新人介绍-接受
	public static final String SHOOT_NEXT = "SHOOT_NEXT";// 新拍一张

	public static final String MINE_MY_COLLECTION = "MINE_MY_COLLECTION";// 个人信息我的收藏

	public static final String MY_COLLECTION_UNFOLD = "MY_COLLECTION_UNFOLD";// 我的收藏展开
	public static final String MY_COLLECTION_COLLAPSE = "MY_COLLECTION_COLLAPSE";// 我的收藏收起

	/**
	 * One key per sort order, so each choice is counted on its own.
	 */
	public static final String CARD_SORT_NAME = "CARD_SORT_NAME";// 名片排序-姓名
	public static final String CARD_SORT_COMPANY = "CARD_SORT_COMPANY";// 名片排序-公司
	public static final String CARD_SORT_TIME = "CARD_SORT_TIME";// 名片排序-时间

	/**
	 * Swiping is counted separately on the post-save screen and on the detail screen.
	 */
	public static final String CARD_SAVE_SUCCESS_SWAP = "CARD_SAVE_SUCCESS_SWAP";// 保存名片成功后-名片信息左滑/右滑
	public static final String CARD_DETAIL_SWAP = "CARD_DETAIL_SWAP";// 名片详情左滑/右滑

	/**
	 * Three keys split the same "don't save to address book" choice by user type and by page:
	 * ordinary user on the result page, member on the result page, member on the recheck page.
	 */
	public static final String GENERAL_NO_SAVE_ADDRESS_BOOK = "GENERAL_NO_SAVE_ADDRESS_BOOK";// 普通用户-识别结果-不误存入地址簿
	public static final String MINE_NO_SAVE_ADDRESS_BOOK = "MINE_NO_SAVE_ADDRESS_BOOK";// 会员用户-识别结果-不存入地址簿
	public static final String RECHECK_NO_SAVE_ADDRESS_BOOK = "RECHECK_NO_SAVE_ADDRESS_BOOK";// 会员用户-复核页面-不存入地址簿

	/**
	 * Paired on and off keys for ordinary users, distinct from cloud_on and cloud_off above.
	 */
	public static final String GENERAL_ACCURATE_ON = "GENERAL_ACCURATE_ON";// 普通用户-开启精准识别
	public static final String GENERAL_ACCURATE_OFF = "GENERAL_ACCURATE_OFF";// 普通用户退出精准识别

	public static final String GO_SETTING_RECOGNIZEONLINE = "GO_SETTING_RECOGNIZEONLINE";// 扫描至设置页面尝试是否开启云识别

	public static final String Login_By_Code = "Login_By_Code";// 验证码登录

	// 注册
	public static String RegBegin = "RegBegin";// 开始注册
	/**
	 * From RegBegin onward the fields are not final, so they are not compile-time constants: they
	 * are read at run time and cannot be used as switch case labels.
	 */
	public static String PHONE_REGISTER = "PHONE_REGISTER";// 手机号注册
	public static String EMAIL_REGISTER = "EMAIL_REGISTER";// 电子邮箱注册
	public static String MICRO_BODEN_RECORD = "MICRO_BODEN_RECORD";// 微博合作取证

	// 登录
	public static String RETRIEVE_PASSWORD = "RETRIEVE_PASSWORD";// 找回密码
	public static String GIVE_IT_A_TRY = "GIVE_IT_A_TRY";// 首次打开软件界面-快速体验按钮
	public static String CONTINUE_TO_USE = "CONTINUE_TO_USE";// 选择好友-继续使用
	public static String GROUPING = "GROUPING";// 保存名片 《选择分组界面
	public static String THE_NEW_GROUPING = "THE_NEW_GROUPING";// 新建分组
	public static String FILM_BUSINESS_CARD = "FILM_BUSINESS_CARD";// 胶卷名片
	public static String LOCAL_RECOGNITION = "LOCAL_RECOGNITION";// 本地识别
	public static String THE_CLOUD_RECOGNITION = "THE_CLOUD_RECOGNITION";// 云识别
	public static String IDENTIFY_THE_QR_CODE = "IDENTIFY_THE_QR_CODE";// 识别二维码

	public static String NEW_CONTACTS = "NEW_CONTACTS";// 添加新的联系人
	public static String NEW_CONTACTS_PAGE_DISPLAY = "NEW_CONTACTS_PAGE_DISPLAY";// 手动输入----输入框展示次数

	public static String MANUALLY_ENTER = "MANUALLY_ENTER";// 手动输入
	public static String PHOTO_ALBUM_IMPORT = "PHOTO_ALBUM_IMPORT";// 相册取证
	public static String THE_ADDRESS_BOOK_IMPORT = "THE_ADDRESS_BOOK_IMPORT";// 通讯录导入
	/**
	 * Only the key is defined here; any count or result sent with it comes from the caller.
	 */
	public static String ImportContactSuccess = "ImportContactSuccess";// 导入通讯录总人数
	public static String ScanBeginLocal = "ScanBeginLocal";// 本地语音开始
	public static String ScanSuccess = "ScanSuccess";// 扫描成功
	public static String ImportAlbumSuccess = "ImportAlbumSuccess";// 相册导入结果
	public static String IDENTIFY_EMAIL_SIGNATURE = "IDENTIFY_EMAIL_SIGNATURE";// 识别邮箱签名
	public static String THE_BATCH_OPERATION = "THE_BATCH_OPERATION";// 批量操作
	public static String EXPORT_BUSINESS_CARD = "EXPORT_BUSINESS_CARD";// 导出名片
	public static String MINE = "MINE";// 我
	public static String THE_MAN_NEAR_THE = "THE_MAN_NEAR_THE";// 遇见路人
	public static String QR_CODE = "QR_CODE";// 二维码
	public static String WECHAT = "WECHAT";// 微信分享
	public static String SMS = "SMS";// 短信分享
	public static String ACCOUNT_MANAGEMENT = "ACCOUNT_MANAGEMENT";// 账号管理
	public static String TO_IDENTIFY_THE = "TO_IDENTIFY_THE";// 识别照片
	public static String FILM_POSITIVE = "FILM_POSITIVE";// 胶卷正面
	public static String TAKEN_OPPOSITE = "TAKEN_OPPOSITE";// 拍摄反面
	public static String PHOTO_ALBUM_ENTRY = "PHOTO_ALBUM_ENTRY";// 照片录入
	public static String FLASH_ON = "FLASH_ON";// 打开闪光灯按钮
	public static String IDENTIFICATION_MANEUVER_FAILURE = "IDENTIFICATION_MANEUVER_FAILURE";// 识别操作失败
	public static String IDENTIFICATION_MANEUVER_SUCCESS = "IDENTIFICATION_MANEUVER_SUCCESS";// 识别操作成功
	public static String PASSWORD_SET_COMPLETE_FAILURE = "PASSWORD_SET_COMPLETE_FAILURE";// 密码设置完成失败
	public static String PASSWORD_SET_COMPLETE_SUCCESS = "PASSWORD_SET_COMPLETE_SUCCESS";// 密码设置完成成功
	public static String PHONE_BINDING_FAILURE = "PHONE_BINDING_FAILURE";// 手机号绑定失败
	public static String PHONE_BINDING_SUCCESS = "PHONE_BINDING_SUCCESS";// 手机号绑定成功
	public static String PHONE_NOT_BINDING = "PHONE_NOT_BINDING";// 手机号未绑定
	public static String REGISTER_FAILURE = "REGISTER_FAILURE";// 注册失败
	public static String REGISTER_SUCCESS = "REGISTER_SUCCESS";// 注册成功
	public static String REGISTRATION_SENT_CODE = "REGISTRATION_SENT_CODE";// 注册发送验证码
	/**
	 * The value differs from the field name; searches for the reported key must use
	 * REGISTRATION_RESENT_CODE.
	 */
	public static String REGISTRATION_VERIFICATIONCODE_TOSEND = "REGISTRATION_RESENT_CODE";// 重新发送验证码
	public static String RETRIEVE_PASSWORD_FAILURE = "RETRIEVE_PASSWORD_FAILURE";// 找回密码失败
	/**
	 * The value is shorter than the field name: RETRIEVE_PASSWORD_SEND_CODE.
	 */
	public static String RETRIEVE_PASSWORD_SEND_VERIFICATIONCODE = "RETRIEVE_PASSWORD_SEND_CODE";// 找回密码发送验证码
	public static String RETRIEVE_PASSWORD_SUCCESS = "RETRIEVE_PASSWORD_SUCCESS";// 找回密码成功
	/**
	 * Shares its comment with the registration resend key but has its own value, so resends during
	 * registration and during password retrieval are counted apart.
	 */
	public static String RETRIEVE_PASSWORD_VERIFICATIONCODE_TOSEND = "RETRIEVE_PASSWORD_RESEND_CODE";// 重新发送验证码

	public static String FIRST_CODE_LOGIN = "FIRST_CODE_LOGIN";// 快速登录
	public static String LOGIN_SUCCESS = "LOGIN_SUCCESS";// 用户成功登录上个页面
	public static String GEI_FIVE_START = "GEI_FIVE_START";// 换我要吐槽
	public static String GET_FEEDBACK = "GET_FEEDBACK";// 我的建议或疑问
	public static String CANCLE_GOOD_SCORE = "CANCLE_GOOD_SCORE";// 我就看看
	public static String SCAN_BUTTON = "SCAN_BUTTON";// 扫描按钮数
	public static String SCANNING_STRATEGY = "SCANNING_STRATEGY";// 扫描策略
	/**
	 * The value is abbreviated to PHOTOREMIND_SINGLE_REC.
	 */
	public static String PHOTOREMIND_SINGLE_RECOGNITION = "PHOTOREMIND_SINGLE_REC";// 单张识别弹框
	public static String PHOTOREMIND_QR_CODE = "PHOTOREMIND_QR_CODE";// 二维码识别弹框
	/**
	 * The value is abbreviated to PHOTOREMIND_REPHOTO.
	 */
	public static String PHOTOREMIND_REPHOTOGRAPH = "PHOTOREMIND_REPHOTO";// 重拍
	public static String PHOTOREMIND_TAKE_OPPOSITE = "PHOTOREMIND_TAKE_OPPOSITE";// 继续拍摄反面
	public static String PHOTOREMIND_REMAKE_OPPOSITE = "PHOTOREMIND_REMAKE_OPPOSITE";// 重新拍摄反面
	public static String PHOTOREMIND_ITINERARY = "PHOTOREMIND_ITINERARY";// 我记录行程
	public static String PHOTOREMIND_NEXTPHOTO = "PHOTOREMIND_NEXTPHOTO";// 拍摄下一张照片
	public static String CHOOSEPHOTOS_FINISH = "CHOOSEPHOTOS_FINISH";// 完成
	public static String CONTINUOUSSHOOTING_TAKE_ONE = "CONTINUOUSSHOOTING_TAKE_ONE";// 拍下一张
	public static String CONTINUOUSSHOOTING_REMAKE = "CONTINUOUSSHOOTING_REMAKE";// 重拍一张
	public static String CONTINUOUSSHOOTING_FINISH = "CONTINUOUSSHOOTING_FINISH";// 继续拍摄完成
	public static String CONTINUOUSSHOOTING_EXIT = "CONTINUOUSSHOOTING_EXIT";// 继续拍摄退出
	/**
	 * The value, SURE_CONTINUOUS_QUIT, shares no words with the field name.
	 */
	public static String DETERMINE_CONTINUOUS_SHOOTINGOUT = "SURE_CONTINUOUS_QUIT";// 相册识别-退出-“我确认”退出
	public static String CHOOSEPHOTOS_RECOGNITION = "CHOOSEPHOTOS_RECOGNITION";// 批量相册识别
	public static String ACCURATE_RECOGNITION = "ACCURATE_RECOGNITION";// 是否精准识别
	public static String SINGLERECOGNITION_FINISH = "SINGLERECOGNITION_FINISH";// 单张识别完成
	public static String SINGLERECOGNITION_SHOOT = "SINGLERECOGNITION_SHOOT";// 单张识别继续拍摄
	/**
	 * The value is abbreviated to DETERMINE_SINGLE_RECSHOOT.
	 */
	public static String DETERMINE_SINGLE_RECOGNITIONSHOOT = "DETERMINE_SINGLE_RECSHOOT";// “我确认”退出拍摄
	public static String QRCODEIDENTIFICATION_SAVE = "QRCODEIDENTIFICATION_SAVE";// 保存二维码识别结果
	public static String QRCODEIDENTIFICATION_EXIT = "QRCODEIDENTIFICATION_EXIT";// 二维码识别结果退出
}
