/*
 * Builds the network Request objects the app sends, and rewrites server-supplied URLs to match the
 * current login state. Most factories create a DefaultRequest, set reqMethod 1 with a params map,
 * or reqMethod 2 with a JSON string body, and point it at a RequestUrls address. Parameters go in
 * through the addParam overloads, which drop empty strings and negative numbers. addPPParams then
 * adds the logged-in user's three encoded tokens, and addShowCommonParams adds platform and vid. A
 * few builders (getPushDetail, getShowHotRoomListRequest, getKickUser, onSign) put some or all
 * values straight into the URL string instead. getLoginShowUserInfo works apart from these: it
 * edits the query of an existing URL according to its np marker and whether a user is logged in.
 */
package com.zenlanor.meinvshow.request;

import android.content.Context;
import android.text.TextUtils;

import com.zenlanor.lib.net.DefaultRequest;
import com.zenlanor.lib.net.Request;
import com.zenlanor.lib173.db.UserDBUtil;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.ShowMainApplication;
import com.zenlanor.meinvshow.bean.PPUserBean;
import com.zenlanor.meinvshow.bean.ShowUserBean;
import com.zenlanor.meinvshow.util.L;
import com.zenlanor.meinvshow.util.PPUtil;
import com.zenlanor.meinvshow.util.PhoneUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {

	/**
	 * 搜索参数： 关键字
	 */
	private static final String PARAM_KEYWORD = "keyword";

	private static final String PARAM_CATEGORY = "category";

	private static final String PARAM_GAMECODE = "gamecode";

	private static final String PARAM_SIZE = "size";
	private static final String PARAM_PAGE = "page";

	private static final String PARAM_TYPE = "type";

	/**
	 * 根据类型（show或者mv等） 在登录，退出状态下，拼凑对应的后缀
	 */
	public static String getLoginShowUserInfo(Context context, String url) {
		// A null or empty url is returned as given. A url without a "?" is also returned
		// unchanged: sb is built but url is never reassigned from it.
		if (!TextUtils.isEmpty(url)){
			
			L.d("reqdebug", "url = "+url);
		
			// np selects the rewrite mode: 1, 2 or 100. It stays -1 when the query has no
			// recognised marker. The four flags record which parameters the loop already rewrote,
			// so the tail section adds only the missing ones and none appears twice.
			int np = -1;
			boolean login = false;
			boolean username  = false;
			boolean consume = false;
			boolean channel = false;// 是否存在channel
			StringBuilder sb = new StringBuilder();
			// Only the part before the first "?" and the part after it are used. Everything after
			// a second "?" is left out of the result.
			String[] arrurl = url.split("\\?");
			sb.append(arrurl[0]);
			sb.append("?");
			if (arrurl.length > 1){
				// The checks are substring matches, and "np=100" also contains "np=1". So np=1 is
				// tested first and then refined to 100. For "x?np=100&a=1", np ends as 100, not 1.
				if (arrurl[1].contains("np=1")) {
					np = 1;
					if (arrurl[1].contains("np=100")) {
						np = 100;
					}
				} else if (arrurl[1].contains("np=2")) {
					np = 2;
				}
				
				// The marker itself (for example "np=2") is a parameter here too, so it is copied
				// into the result like any other unmatched pair.
				String[] arrParameter = arrurl[1].split("&");
				
				// The stored user is read once. Its name and jinbi value are used only in the
				// logged-in branches below.
				ShowUserBean user = UserDBUtil.getLoginShowUser();
				
				for (int j = 0; j < arrParameter.length; j++) {
					String curParameter = arrParameter[j];
					// In np=1 mode each pair is copied as is, except a channal pair, whose value
					// is replaced with this device's channel ID. Login state plays no part here.
					if (np == 1) {// 特殊处理 非登录也能访问 channal一项matter
						if (curParameter.contains("channal=")) {
							// 如果有表示修改即可，
							channel = true;
							sb.append("").append("&channal=").append(
									PhoneUtils.get_Channel_ID(context));
						} else {
							sb.append("").append("&").append(curParameter);
						}

						continue;

					}
					// 未识别的np类型不拼接参数
					if (np > 1) {
						// In np=2 or np=100 mode with no logged-in user, any login pair becomes
						// login=0 and the other pairs are copied unchanged.
						if (!PPUtil.isLogined()) {
							if (curParameter.contains("login=")) {
								sb.append("").append("&login=0");
								login = true;
							} else {
								sb.append("").append("&").append(curParameter);
							}
						} else {
							// Logged in: login becomes 1, and username and consume take the stored
							// user's values. token becomes the device IMEI and channal becomes the
							// channel ID only when np is 100. With np=2 those two pairs are copied
							// unchanged.
							if (np > 1 && curParameter.contains("login=")) {
								sb.append("").append("&login=1");
								login = true;
							} else if (np > 1 && curParameter.contains("username=")) {
								sb.append("").append("&username=").append(user.getUserName());
								username = true;
							} else if (np > 1 && curParameter.contains("consume=")) {
								sb.append("").append("&consume=").append(user.getJinbi());
								consume = true;
							} else if (np == 100 && curParameter.contains("token=")) {
								// No flag is set for token, so a token absent from the original
								// query is never appended afterwards.
								sb.append("").append("&token=").append(ShowMainApplication.IMEI);
							} else if (np == 100
									&& curParameter.contains("channal=")) {
								sb.append("").append("&channal=").append(
										PhoneUtils.get_Channel_ID(context));
								channel = true;
							} else {
								sb.append("").append("&").append(curParameter);
							}
						}
					}
				}
				
				// The loop is done. Required parameters the original query lacked are now
				// appended, guarded by the flags so that rewritten ones are not added again.
				if (np == 1) {
					// 增加一项渠道
					if (!channel) {
						sb.append("").append("&channal=").append(
								PhoneUtils.get_Channel_ID(context));
					}
				} else if (np > 1) {
					if (!PPUtil.isLogined()) {
						if (!login) {
							sb.append("").append("&login=0");
						}
					} else {
						if (!login) {
							sb.append("").append("&login=1");
						}
						if (!username) {
							sb.append("").append("&username=").append(user.getUserName());
						}
						if (!consume) {
							sb.append("").append("&consume=").append(user.getJinbi());;
						}

						if (np == 100) {
							// 增加一项渠道
							if (!channel) {
								sb.append("").append("&channal=").append(
										PhoneUtils.get_Channel_ID(context));
							}

						}
						
					}
				}

				// 去掉"?"后面多余的第一个"&"
				sb.replace(arrurl[0].length() + 1, arrurl[0].length() + 2, "");
				L.d("reqdebug", "sb.toString() = "+sb.toString());
				// Example: "h/p?np=2&login=1&x=5" with nobody logged in builds
				// "h/p?&np=2&login=0&x=5". Removing the "&" at index base length + 1 gives
				// "h/p?np=2&login=0&x=5". With an unrecognised np nothing is appended, so the
				// result is the base plus a bare "?".
				url = sb.toString();
			}
			
		}
		return url;
	}
	

	/**
	 * The keyword is URL-encoded with the platform default charset before it is stored. Page and
	 * size are added only when not negative.
	 */
	private static Request getCommonSearchRequest(String urlAddress,
			String keyword, int page, int size) {
		Request request = new DefaultRequest();
		request.url = urlAddress;
		request.params = new HashMap<String, Object>();
		String encodedKeyword = URLEncoder.encode(keyword);
		addParam(request.params, PARAM_KEYWORD, encodedKeyword);
		addPageParams(request.params, page, size);

		request.reqMethod = 1;
		return request;
	}

	/**
	 * A negative page or size, such as -1, leaves that key out of the map. Zero is kept.
	 */
	private static void addPageParams(Map<String, Object> params, int page,
			int size) {
		addParam(params, PARAM_PAGE, page);
		addParam(params, PARAM_SIZE, size);
	}

	/**
	 * null and "" both count as empty, so such values are skipped rather than sent as blank
	 * parameters.
	 */
	private static void addParam(Map<String, Object> params, String key,
			String value) {
		if (!TextUtils.isEmpty(value)) {
			params.put(key, value);
		}
	}

	/**
	 * Negative ints are skipped and zero is sent. The int and long overloads apply the same rule,
	 * so callers can pass -1 to omit a value.
	 */
	private static void addParam(Map<String, Object> params, String key,
			int value) {
		if (value >= 0) {
			params.put(key, value);
		}
	}

	private static void addParam(Map<String, Object> params, String key,
			long value) {
		if (value >= 0) {
			params.put(key, value);
		}
	}


	/**
	 * Requires request.params to be non-null already. With no logged-in user nothing is added, and
	 * the request goes out without tokens. The values are put directly, so an empty token is still
	 * sent, unlike with addParam.
	 */
	private static void addPPParams(Request request) {
		// 添加公共参数
		PPUserBean ppuser = PPUtil.getLoginedUser();
		if (ppuser == null) {
			return;
		}else{
			String ppinf = java.net.URLEncoder.encode(ppuser.getPpinf());
			String ppmdig = java.net.URLEncoder.encode(ppuser.getPpmdig());
			String pprdig = java.net.URLEncoder.encode(ppuser.getPprdig());
			request.params.put("ppinf", ppinf);
			request.params.put("ppmdig", ppmdig);
			request.params.put("pprdig", pprdig);
		}
		
	}
	/**
	 * vid is a string resource with the device channel ID appended. It reads the application-wide
	 * context, so that context must be set before any builder that calls this one. Requires a
	 * non-null params map.
	 */
	private static void addShowCommonParams(Request request){
		request.params.put("platform", "2");
		// 此处需要定义对应的VID
		request.params.put("vid", ShowMainApplication.context.
				getString(R.string.lib_show_vid )+PhoneUtils.get_Channel_ID(ShowMainApplication.context));
	}



	/**
	 * The URL is plain concatenation of the base, sourceUrl and contentId with no separator added.
	 * No params map is created.
	 */
	public static Request getPushDetail(String sourceUrl, long contentId) {
		Request request = new DefaultRequest();
		request.url = RequestUrls.URL_PUSH_DETAIL + sourceUrl + contentId;
		request.reqMethod = 1;

		return request;
	}

	public static Request getShowIndexRequest(String uct, String hct) {
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_INDEX;
		request.params = new HashMap<String, Object>();
		// uct and hct are optional. An empty value leaves the key out.
		addParam(request.params, "uct", uct);
		addParam(request.params, "hct", hct);
		addShowCommonParams(request);
		return request;
	}

	public static Request getShowTagMasterRequest(String tag,String order){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_TAG_MASTERS;
		request.params = new HashMap<String, Object>();
		addParam(request.params, "tag", tag);
		addParam(request.params, "order", order);
		addShowCommonParams(request);
		return request;
	}
	
	public static Request getShowMoreRequest(){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_MORE;
		request.params = new HashMap<String, Object>();
		// Tokens go in first and common parameters second. Builder-specific keys are added last,
		// so they would replace a common key with the same name.
		addPPParams(request);
		addShowCommonParams(request);
		return request;
	}
	
	public static Request getShowStofridRequest(String rid){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_STOFRID ;
		request.params = new HashMap<String, Object>();
		addPPParams(request);
		addShowCommonParams(request);
		addParam(request.params, "rid", rid);
		return request;
	}
	/**
	 * 获取我的道具列表
	 */
	public static Request getShowPropRequest(){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_PROP ;
		request.params = new HashMap<String, Object>();
		addPPParams(request);
		addShowCommonParams(request);
		return request;
		
	}
	
	/**
	 * 道具点亮
	 */
	public static Request getShowBuyPropRequest(String itemId,String propId){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_BUYPROP ;
		request.params = new HashMap<String, Object>();
		addPPParams(request);
		addShowCommonParams(request);
		addParam(request.params, "itemId", itemId);
		addParam(request.params, "propId", propId);
		// info is always the fixed value "m" here, as in the other builders that send it.
		addParam(request.params, "info", "m");
		return request;
	}
	
	/**
	 * 小喇叭
	 */
	public static Request getShowSpeakerRequest(String roomId, String msg){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_SPEAKER ;
		request.params = new HashMap<String, Object>();
		addPPParams(request);
		addShowCommonParams(request);
		addParam(request.params, "roomId", roomId);
		addParam(request.params, "msg", msg);
		addParam(request.params, "info", "m");
		return request;
	}
	
	/**
	 * 定义看过的房间,获取房间列表
	 */
	public static Request getShowGdnoRequest(){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_GDNO ;
		request.params = new HashMap<String, Object>();
		addPPParams(request);
		addShowCommonParams(request);
		return request;
	}
	
	/**
	 * 频道详情钻石点亮
	 */
	public static Request getShowMn_buyRequest(String no){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_MN_BUY ;
		request.params = new HashMap<String, Object>();
		addPPParams(request);
		addShowCommonParams(request);
		addParam(request.params, "no", no);
		addParam(request.params, "info", "m");
		return request;
	}
	
	/**
	 * 查看云端历史记录
	 */
	public static Request getShowRdlookRequest(){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_RDLOOK ;
		request.params = new HashMap<String, Object>();
		addPPParams(request);
		addShowCommonParams(request);
		return request;
	}
	
	/**
	 * 查看云端删除历史
	 */
	public static Request getShowRdremvRequest(String pid){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_RDREMV ;
		request.params = new HashMap<String, Object>();
		addPPParams(request);
		addShowCommonParams(request);
		// Sends the pid of the history entry to remove.
		addParam(request.params, "pid", pid);
		return request;
	}

	/**
	 * 清空云端的所有历史记录
	 */
	public static Request getShowHistoryClearRequest(){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_RDREMV ;
		request.params = new HashMap<String, Object>();
		addPPParams(request);
		addShowCommonParams(request);
		// Uses the same endpoint as getShowRdremvRequest, but sends op=cls instead of a pid to
		// clear all entries.
		addParam(request.params, "op", "cls");
		return request;
	}
	
	/**
	 * 获取一页的我关注的美女
	 * @param pageNum
	 * @param pageSize
	 */
	public static Request getMySubscribedRequest(int pageNum, int pageSize){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_MYSUB ;
		request.params = new HashMap<String, Object>();
		addPPParams(request);
		addShowCommonParams(request);
		// Negative page numbers or sizes are omitted. The map then carries only the token and
		// common parameters.
		addParam(request.params, "pnum", pageNum);
		addParam(request.params, "psize", pageSize);
		return request;
	}
	
	/**
	 * 最新数据同步,同时获取主播信息
	 */
	public static Request getShowRdsyncRequest(String rid){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_RDSYNC ;
		request.params = new HashMap<String, Object>();
		addPPParams(request);
		addShowCommonParams(request);
		addParam(request.params, "rid", rid);
		return request;
	}

	/**
	 * 新增关注
	 */
	public static Request getShowSub_subRequest(String subid){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_SUB_SUB ;
		request.params = new HashMap<String, Object>();
		addPPParams(request);
		addShowCommonParams(request);
		addParam(request.params, "subid", subid);
		return request;
	}
	
	/**
	 * 取消关注
	 */
	public static Request getShowSub_unsubRequest(String subid){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_SUB_UNSUB ;
		request.params = new HashMap<String, Object>();
		addPPParams(request);
		addShowCommonParams(request);
		addParam(request.params, "subid", subid);
		return request;
	}
	
	/**
	 * 初始化接口
	 * @param roomId
	 * @param stype
	 */
	public static Request getShowInitRequest(String roomId, String stype){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_INIT ;
		request.params = new HashMap<String, Object>();
		addPPParams(request);
		addShowCommonParams(request);
		addParam(request.params, "roomId", roomId);
		addParam(request.params, "stype", stype);
		addParam(request.params, "info", "m");
		return request;
	}
	
	/**
	 * 关注数
	 */
	public static Request getShowSubCountRequest(String subId){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_SUB_COUNT ;
		request.params = new HashMap<String, Object>();
		addPPParams(request);
		addShowCommonParams(request);
		addParam(request.params, "subid", subId);
		return request;
	}
	
	/**
	 * PP号_获得用户信息
	 */
	public static Request getShowI_infoRequest(){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_I_INFO ;
		request.params = new HashMap<String, Object>();
		addPPParams(request);
		addShowCommonParams(request);
		return request;
	}
	/**
	 * PP号_获得用户信息
	 */
	public static Request getShowI_infoRequest(String ppinf, String ppmdig, String pprdig){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_I_INFO ;
		request.params = new HashMap<String, Object>();
		String encodedPpinf = URLEncoder.encode(ppinf);
		String encodedPpmdig = URLEncoder.encode(ppmdig);
		String encodedPprdig = URLEncoder.encode(pprdig);
		request.params.put("ppinf", encodedPpinf);
		request.params.put("ppmdig", encodedPpmdig);
		request.params.put("pprdig", encodedPprdig);
		addShowCommonParams(request);
		return request;
	}
	
	/**
	 * 个人中心_个人信息_用户昵称改写
	 * @param name
	 */
	public static Request getShowI_renameRequest(String name){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_I_RENAME ;
		request.params = new HashMap<String, Object>();
		addPPParams(request);
		addShowCommonParams(request);
		// The name is encoded only when non-empty. An empty or null name is then dropped by
		// addParam, so the request carries no name key.
		String encodedName = name;
		if (!TextUtils.isEmpty(name)) {
			encodedName = URLEncoder.encode(name);
		}
		addParam(request.params, "name", encodedName);
		addParam(request.params, "result", "json");
		return request;
	}
	
	/**
	 * 个人中心_乐豆兑现钻石
	 * @param douNum 要兑换钻石的数量
	 */
	public static Request getShowLeDou_exchangeRequest(String douNum){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_LEDOU_EXCHANGE ;
		request.params = new HashMap<String, Object>();
		addPPParams(request);
		addShowCommonParams(request);
		addParam(request.params, "douNum", douNum);
		return request;
	}
	
	/**
	 * 礼物表
	 */
	public static Request getShowFg_giftDataRequest(){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_FG_GIFTDATA ;
		request.params = new HashMap<String, Object>();
		addShowCommonParams(request);
		return request;
	}
	
	/**
	 * 送礼
	 * @param roomId
	 * @param receiverId
	 * @param giftId
	 * @param count
	 * @param result
	 */
	public static Request getShowFg_sendGiftRequest(String roomId,String receiverId,String giftId,String count,String result){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_FG_SENDGIFT ;
		request.params = new HashMap<String, Object>();
		addPPParams(request);
		addShowCommonParams(request);
		addParam(request.params, "roomId", roomId);
		addParam(request.params, "receiverId", receiverId);
		addParam(request.params, "giftId", giftId);
		addParam(request.params, "count", count);
		// result is passed by the caller here, unlike the fixed "json" in the rename builder.
		addParam(request.params, "result", result);
		addParam(request.params, "info", "m");
		return request;
	}
	/**
	 * 生成充值订单
	 * @param money 充值金额
	 */
	public static Request getShowCrtpay(String money){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_CRTPAY ;
		request.params = new HashMap<String, Object>();
		addPPParams(request);
		addShowCommonParams(request);
		addParam(request.params, "money", money);
		// app goes through the int overload, so it is stored as the number 1, not the string "1".
		addParam(request.params, "app", 1);
		return request;
	}
	/**
	 * 订单详情
	 * @param orderId
	 */
	public static Request getShowStofpay(String orderId){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_STOFPAY ;
		request.params = new HashMap<String, Object>();
		addPPParams(request);
		addShowCommonParams(request);
		addParam(request.params, "orderId", orderId);
		addParam(request.params, "info", "m");
		return request;
	}
	
	/**
	 * 获取播放地址
	 * @param liveId
	 */
	public static Request getShowGslb(String liveId){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_GSLB ;
		request.params = new HashMap<String, Object>();
		addPPParams(request);
		addShowCommonParams(request);
		addParam(request.params, "liveId", liveId);
		// stype is fixed to "1" for this lookup, while getShowInitRequest takes stype from its
		// caller.
		addParam(request.params, "stype", "1");
		return request;
	}
	
	/**
	 * 实时房间总人数和在线人数
	 */
	public static Request getShowNamingRequest(String masterId, String liveId){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_NAMING ;
		request.params = new HashMap<String, Object>();
		// No tokens are added here, so this request is the same whether or not a user is logged
		// in.
		addShowCommonParams(request);
		addParam(request.params, "masterId", masterId);
		addParam(request.params, "liveId", liveId);
		return request;
	}
	
	
	/**
	 * 个人周榜
	 */
	public static Request getShowWeekRequest(String masterId){
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_WEEK ;
		request.params = new HashMap<String, Object>();
		addShowCommonParams(request);
		addParam(request.params, "masterId", masterId);
		return request;
	}
	
	
	/**
	 * 获取配置属性
	 */
	public static Request getSysProperty() {
		Request request = new DefaultRequest();
		// reqMethod 2 requests carry their data in body. This one sends an empty JSON object and
		// no params map.
		request.reqMethod = 2;
		request.url = RequestUrls.SysProperty;
		request.body = "{}";
		return request;
	}
	
	/**
	 * 获取推送列表
	 */
	public static Request getListPush(int page, String contentTypeEn, final JSONArray tags, String userScope) {
		Request request = new DefaultRequest();
		request.url = RequestUrls.URL_LIST_PUSH;
		request.reqMethod = 2;
		JSONObject jo = new JSONObject();
		try {
			jo.put("curPage", page);
			// pageSize is fixed at 10 and appId at 21, so only page, type, tags and scope vary
			// between calls.
			jo.put("pageSize", 10);
			// The condition reduces to tags being non-null or the type being BROADCAST. Example:
			// page 1, "BROADCAST", null tags, scope "ALL" yields curPage 1, pageSize 10, userScope
			// "ALL", appId 21.
			if (tags!=null || (tags==null && "BROADCAST".equals(contentTypeEn))){
				jo.put("userScope", userScope);
			}
			// contentTypeEn is sent for every type except SHOW and BROADCAST.
			if(!"SHOW".equals(contentTypeEn)&&!"BROADCAST".equals(contentTypeEn)){
				jo.put("contentTypeEn", contentTypeEn);
			}
			if (tags != null) {
				jo.put("tags", tags);
			}
			jo.put("appId", 21);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.body = jo.toString();
		return request;
	}
	
	/**
	 * 获取push相关参数
	 * @param token
	 */
	public static Request getXGAllTag(String token){
		JSONObject requestBody = new JSONObject();
		// An empty or null token falls back to the device IMEI held by the application.
		if (TextUtils.isEmpty(token)) {
			token=ShowMainApplication.IMEI;
		}
		
		try {
			requestBody.put("token", token);
			
		} catch (Exception e) {
			
			L.e(RequestBuilder.class.getSimpleName(), e.getMessage());
		}
		
		Request request = new DefaultRequest();
		request.url = RequestUrls.URL_PUSH_GET_XINGE_ALL_TAG;
		request.reqMethod = 2;
		
		request.body = requestBody.toString();
		
		return request;
	}

	
	public static Request getShowHeader() {
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		request.url = RequestUrls.URL_SHOW_TAGS ;
		return request;
	}
	
	/**
	 * 热门房间列表
	 */
	public static Request getShowHotRoomListRequest(int num) {
		Request request = new DefaultRequest();
		request.reqMethod = 1;
		// num is put into the URL itself, while the tokens and common values go into the params
		// map.
		request.url = RequestUrls.URL_SHOW_INTER_LIVELIST + "?num=" + num;
        request.params = new HashMap<String, Object>();
        addPPParams(request);
        addShowCommonParams(request);
		return request;
	}

    /**
     * 获取版本号
     *
     * @param context
     */
    public static Request getVersion(Context context) {
        Request request = new DefaultRequest();
        request.url = RequestUrls.CHECK_AND_UPDATE_APK;
        request.reqMethod = 2;

        JSONObject json = new JSONObject();
        try {
            // Concatenating with "" makes each value a string; a null version or channel becomes
            // the text "null".
            json.put("ver", "" + PhoneUtils.getCurrentAppVersionName(context));
            json.put("channel", "" + PhoneUtils.get_Channel_ID(context));
            json.put("project", "show_17173");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.body = json.toString();
        return request;
    }

   /**
     * 主播踢人 
     */
    public static Request getKickUser(String roomId,String targetId) {
        Request request = new DefaultRequest();
        request.reqMethod = 1;
        // roomId and targetId are inserted unencoded. Every parameter here goes into the URL
        // rather than a params map.
        request.url = RequestUrls.URL_KICK_USER + "?roomId=" + roomId
        		+"&targetUserId="+targetId;

        // 添加公共参数
        PPUserBean ppuser = PPUtil.getLoginedUser();
        // Without a logged-in user the tokens are skipped, but the request is still returned with
        // roomId, targetUserId and platform.
        if (ppuser != null) {
            String ppinf = java.net.URLEncoder.encode(ppuser.getPpinf());
            String ppmdig = java.net.URLEncoder.encode(ppuser.getPpmdig());
            String pprdig = java.net.URLEncoder.encode(ppuser.getPprdig());

            request.url =request.url+ "&ppinf=" + ppinf;
            request.url =request.url+ "&ppmdig=" + ppmdig;
            request.url =request.url+ "&pprdig=" + pprdig;
        }
        
        // platform=2 is appended last, after any tokens. No vid is sent, unlike the map-based
        // builders.
        request.url =request.url+ "&platform=2" ;
        
        return request;
    }
    
    /**
     * 签到
     */
    public static Request onSign() {
        Request request = new DefaultRequest();
        request.reqMethod = 1;
        // platform starts the query here, so each token can be appended with "&".
        request.url = RequestUrls.URL_USER_SIGN + "?platform=2";
        // 签到 一定要有用户信息
        PPUserBean ppuser = PPUtil.getLoginedUser();
        if (ppuser != null) {
        	
            String ppinf = java.net.URLEncoder.encode(ppuser.getPpinf());
            String ppmdig = java.net.URLEncoder.encode(ppuser.getPpmdig());
            String pprdig = java.net.URLEncoder.encode(ppuser.getPprdig());

            request.url =request.url+ "&ppinf=" + ppinf;
            request.url =request.url+ "&ppmdig=" + ppmdig;
            request.url =request.url+ "&pprdig=" + pprdig;
        }else{
        	// With no logged-in user this returns null instead of a request, so callers must check
        	// the result before sending it.
        	request = null;
        }
        
        return request;
    }
}
