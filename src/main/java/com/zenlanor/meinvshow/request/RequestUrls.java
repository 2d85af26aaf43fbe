/*
 * Holds the app's endpoint addresses as string constants, each made by joining one of three
 * MainConfig base addresses (BasePushUrl, BaseShowURL, BaseURL) with a fixed path. No request is
 * made here; the class only supplies addresses for other code to use. The values are fixed when
 * the class is initialized, so a base address that changes afterwards is not reflected in them.
 * Two members are not full addresses: SHAREPREFERENCES_SETTING is a preference file name, and
 * Demo_ADD is a bare path with no base in front.
 */
package com.zenlanor.meinvshow.request;

import com.zenlanor.meinvshow.MainConfig;

/**
 * Each show endpoint sits under /m/ on BaseShowURL and ends in .action, except
 * URL_SHOW_INTER_LIVELIST, which sits directly under the base. URL_PUSH_DETAIL stops at /rest with
 * no further path. The base a constant uses decides which host it reaches, so moving a path from
 * one group to another means changing its prefix as well. All members are static, so no instance
 * is needed.
 */
public class RequestUrls {
	/**
	 * sharePreference文件
	 */
	public static final String SHAREPREFERENCES_SETTING = "setting";
	/** app收藏 */
	public static final String URL_APP_COLLECT = MainConfig.BasePushUrl + "/rest/collection/collectGameInfo";
	/** 绑定userid，信鸽pushservice，状态（true打开，false关闭），标签 */
	public static final String URL_XINGE_BINDUSERID = MainConfig.BasePushUrl + "/rest/collection/bindUserToken/xinge";
	/** 信鸽，本地推送推送详情 */
	public static final String URL_PUSH_LOCAL_WARNING = MainConfig.BasePushUrl + "/rest/push/localPush";
	/** 校验标签 */
	public static final String URL_PUSH_GET_XINGE_ALL_TAG = MainConfig.BasePushUrl + "/rest/push/deleteVandC";
	/** 首页 */
	public static final String URL_SHOW_INDEX = MainConfig.BaseShowURL + "/m/index.action";
	/** more页 */
	public static final String URL_SHOW_MORE = MainConfig.BaseShowURL + "/m/more.action";
	/**
	 * Path stofrid.action on the show base, in the same /m/ group as the index and more pages; its
	 * request and response format are not set here.
	 */
	public static final String URL_SHOW_STOFRID = MainConfig.BaseShowURL + "/m/stofrid.action";
	/** 有球礼物价格接口prop.action */
	public static final String URL_SHOW_PROP = MainConfig.BaseShowURL + "/m/prop.action";
	/** 大麦购买 */
	public static final String URL_SHOW_BUYPROP = MainConfig.BaseShowURL + "/m/buyprop.action";
	/** 人物选择那个 */
	public static final String URL_SHOW_SPEAKER = MainConfig.BaseShowURL + "/m/speaker.action";
	/** 赠送礼物 */
	public static final String URL_SHOW_GDNO = MainConfig.BaseShowURL + "/m/gdno.action";
	/** 大麦试水时购买 */
	public static final String URL_SHOW_MN_BUY = MainConfig.BaseShowURL + "/m/buyno.action";
	/** 充值aliPay */
	public static final String URL_SHOW_CRTPAY = MainConfig.BaseShowURL + "/m/crtpay.action";
	/** 充值有球币 */
	public static final String URL_SHOW_STOFPAY = MainConfig.BaseShowURL + "/m/stofpay.action";
	/** 看视频 */
	public static final String URL_SHOW_RDLOOK = MainConfig.BaseShowURL + "/m/rdlook.action";
	/** 删除房间 */
	public static final String URL_SHOW_RDREMV = MainConfig.BaseShowURL + "/m/rdremv.action";
	/** 我的订阅 */
	public static final String URL_SHOW_MYSUB = MainConfig.BaseShowURL + "/m/mysub.action";
	/** 主播昵称 */
	public static final String URL_SHOW_NAMING = MainConfig.BaseShowURL + "/m/naming.action";
	/** 主播周排行 */
	public static final String URL_SHOW_WEEK = MainConfig.BaseShowURL + "/m/namingWeekly.action";
	/** 首页刷新拉去列表 */
	public static final String URL_SHOW_RDSYNC = MainConfig.BaseShowURL + "/m/rdsync.action";
	/** 订阅 */
	public static final String URL_SHOW_SUB_SUB = MainConfig.BaseShowURL + "/m/dosub.action";
	/** 取消订阅 */
	public static final String URL_SHOW_SUB_UNSUB = MainConfig.BaseShowURL + "/m/unsub.action";
	/** 进入直播间，等同首页 */
	public static final String URL_SHOW_INIT = MainConfig.BaseShowURL + "/m/init.action";
	/** 订阅数，粉丝数接口 */
	public static final String URL_SHOW_SUB_COUNT = MainConfig.BaseShowURL + "/m/subFans.action";
	/** 用户金币红豆，订阅数，星级，次级 */
	public static final String URL_SHOW_I_INFO = MainConfig.BaseShowURL + "/m/info.action";
	/** 用户改名 */
	public static final String URL_SHOW_I_RENAME = MainConfig.BaseShowURL + "/m/reuname.action";
	/** 红豆兑换有球币 */
	public static final String URL_SHOW_LEDOU_EXCHANGE = MainConfig.BaseShowURL + "/m/doExchange.action";
	/** 送礼物列表 */
	public static final String URL_SHOW_FG_GIFTDATA = MainConfig.BaseShowURL + "/m/gift.action";
	/** 送礼物 */
	public static final String URL_SHOW_FG_SENDGIFT = MainConfig.BaseShowURL + "/m/sendgift.action";
	/** gslb */
	public static final String URL_SHOW_GSLB = MainConfig.BaseShowURL + "/m/gslb.action";
	/** tags */
	public static final String URL_SHOW_TAGS = MainConfig.BaseShowURL + "/m/tags.action";
	/** tagMasters */
	public static final String URL_SHOW_TAG_MASTERS = MainConfig.BaseShowURL + "/m/tagMasters.action";

	/** 内部直播列表接口 */
	public static final String URL_SHOW_INTER_LIVELIST = MainConfig.BaseShowURL + "/inter_liveList.action";

	/** 推送详情 */
	public static final String URL_PUSH_DETAIL = MainConfig.BaseURL + "/rest";
	/** 检查更新app接口 */
	public static final String CHECK_AND_UPDATE_APK = MainConfig.BaseURL + "/rest/sp/appVersion";

	/** 系统参数接口 获取美女秀获取位置的服务器地址。 */
	public static final String SysProperty = MainConfig.BaseURL + "/rest/sys/sysProperty";

	/**
	 * 推送监听
	 */
	public static final String URL_LIST_PUSH = MainConfig.BasePushUrl + "/rest/push/listPush";

	/**
	 * 踢人
	 */
	public static final String URL_KICK_USER = MainConfig.BaseShowURL + "/m/dokick.action";

	/** 每日签到 */
	public static final String URL_USER_SIGN = MainConfig.BaseShowURL + "/m/query.action";
	// 测试用的获得有球币等的服务器接口，仅供demo使用
	public static final String Demo_ADD = "/smr/user/add";
}
