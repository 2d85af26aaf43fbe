/*
 * Shows a bottom popup where the user picks a gift, a quantity and a recipient, then sends the
 * gift to the server. The constructor filters the contacts and inflates the layout, and init then
 * wires views, fills the balance, contact and quantity lists, and requests the gift catalogue. All
 * pager and tab building, and the showing of the window itself, happens in the gift request's
 * cache callback: gifts are split into up to four ordered types, cut into 8-slot pages, and laid
 * end to end in one ViewPager. The four page counts set in that callback drive tab jumps, tab
 * highlighting and indicator dots in onPageSelected. The static mSelectedGift, mNum and lastNum,
 * plus statics read from ShowRoomActivity, carry the selection between popups, and loadData needs
 * a gift, a recipient and a non-empty quantity before it sends.
 */
package com.zenlanor.meinvshow.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlanor.lib.net.Request;
import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.lib173.db.UserDBUtil;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.act.ShowRechargeActivity;
import com.zenlanor.meinvshow.act.ShowRoomActivity;
import com.zenlanor.meinvshow.adapter.RoomChatContactAdapter;
import com.zenlanor.meinvshow.adapter.RoomChatNumsAdapter;
import com.zenlanor.meinvshow.adapter.ShowGiftAdapter;
import com.zenlanor.meinvshow.bean.ChatContact;
import com.zenlanor.meinvshow.bean.GiftType;
import com.zenlanor.meinvshow.bean.PPUserBean;
import com.zenlanor.meinvshow.bean.ShowGiftBean;
import com.zenlanor.meinvshow.bean.ShowUserBean;
import com.zenlanor.meinvshow.common.ShowUtil;
import com.zenlanor.meinvshow.parser.ShowCommonParser;
import com.zenlanor.meinvshow.parser.ShowGetUserInfoParser;
import com.zenlanor.meinvshow.parser.ShowGiftsParser;
import com.zenlanor.meinvshow.request.RequestBuilder;
import com.zenlanor.meinvshow.util.DialogUtil;
import com.zenlanor.meinvshow.util.L;
import com.zenlanor.meinvshow.util.PPUtil;
import com.zenlanor.meinvshow.util.ShowBIHelper;
import com.zenlanor.meinvshow.util.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 礼物选择
 */
public class ShowGiftPopupWindow extends PopupWindow implements
		ViewPager.OnPageChangeListener, View.OnClickListener, PPUtil.LoginCallback,
		ShowGiftAdapter.onItemSelectListener {
	/** GridView的界面 */
	private ArrayList<View> gv_list = new ArrayList<View>();
	/** ViewPager */
	private ViewPager mViewPager;
	/**
	 * Chosen gift, shared by every instance because it is static; it is only read here, in
	 * loadData, for the null check and for the id and name that are sent and logged.
	 */
	public static ShowGiftBean mSelectedGift;
	/**
	 * Quantity that will be sent, kept static so the next popup preselects it in initListview; it
	 * can become "" when an empty custom entry is committed on the send click.
	 */
	protected static String mNum = "1";
	/**
	 * Last committed custom quantity; initListview restores it into edit_num so reopening the
	 * custom field shows the previous value.
	 */
	protected static String lastNum = "";
	/** 输入框 */
	EditText edit_num;
	/** 赠送 */
	Button bt_song;
	/** 充值 */
	Button bt_recharge;
	/** 金币余额 */
	TextView tv_jinbi;
	/** 数量 */
	TextView tv_num;
	/** 联系人 */
	TextView tv_contact;
	/** 联系人列表 */
	ListView lv_contact;
	/** 数量列表 */
	ListView lv_nums;
	/**
	 * Recipient of the gift; bindData and initListview default it to the first contact, and the
	 * contact list's item listener replaces it.
	 */
	protected ChatContact mSpeakToChatContact;
	/** 存放礼物页面item的值 */
	private List<List<ShowGiftBean>> pagelist = new ArrayList<List<ShowGiftBean>>();

	/**
	 * Pages per category, filled by initGridDatas; their running sums give each tab's first pager
	 * position, e.g. counts 2, 1, 0, 3 put lucky at page 2, activity (empty) at 3 and special at
	 * 3.
	 */
	private int commonPageCount;
	private int luckyPageCount;
	private int activityPageCount;
	private int specialPageCount;

	/** 遮罩 */
	View mGiftCoverView;

	/**
	 * Contacts with a non-empty masterId, or just the anchor contact when none qualify, so it
	 * holds at least one entry after construction.
	 */
	private ArrayList<ChatContact> mContactList = new ArrayList<ChatContact>();
	/**
	 * Shared by loadUserInfoData and loadData; each call overwrites it with its own listener.
	 */
	private RequestManager.DataLoadListener dataloadListner;

	private Dialog progress;
	private ShowUserBean loginShowUser;
	/**
	 * One adapter per pager page, in the same order as gv_list and pagelist, so index i is page i.
	 */
	private ArrayList<ShowGiftAdapter> mShowGiftAdapterList = new ArrayList<ShowGiftAdapter>();
	private Activity mContext;
	private TextView commonTv, luckyTv, activityTv, specialTv;
	/** 当前tag 0 commonTag ... */
	private int currentTag = -1;
	/**
	 * Gift types from the parser after disabled ones are removed, sorted and padded to four; index
	 * 0..3 maps to the common, lucky, activity and special tabs.
	 */
	private List<GiftType> giftTypes;
	private LinearLayout giftLinearLayout;
	private View view;
	private String giftId;
	/**
	 * Only set by the four-argument constructor; with the three-argument one it stays null when
	 * passed to the send request.
	 */
	private String roomId;

	/**
	 * Unlike the four-argument form, this constructor leaves roomId unset and does not mark the
	 * first contact as selected.
	 */
	public ShowGiftPopupWindow(Activity context,
			ArrayList<ChatContact> contactList, ChatContact anchorContact) {
		super(context);
		this.mContext = context;

		// 过滤分组数据contactList
		for (ChatContact chatContact : contactList) {
			// Entries with an empty masterId are dropped and never appear in the recipient list.
			if (!TextUtils.isEmpty(chatContact.masterId)) {
				mContactList.add(chatContact);
			}
		}

		// Fallback so the list is never empty; with only the anchor, bindEvent makes the contact
		// text unclickable.
		if (mContactList.isEmpty()) {
			mContactList.add(anchorContact);
		}

		view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.mshow_popwindow_gift, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable popup is what lets edit_num receive keyboard input.
		setFocusable(true);
		setOutsideTouchable(false);

		setBackgroundDrawable(new ColorDrawable(
				android.R.color.transparent));
		init();
	}

	/**
	 * Same setup as the other constructor, plus the room id for the send request and a preselected
	 * first contact.
	 */
	public ShowGiftPopupWindow(Activity context,
			ArrayList<ChatContact> contactList, ChatContact anchorContact,
			String roomId) {
		super(context);
		this.mContext = context;

		// 过滤分组数据contactList
		for (ChatContact chatContact : contactList) {
			if (!TextUtils.isEmpty(chatContact.masterId)) {
				mContactList.add(chatContact);
			}
		}

		if (mContactList.isEmpty()) {
			mContactList.add(anchorContact);
		}
		// Marks the first contact as checked in the contact adapter, matching the default
		// mSpeakToChatContact chosen in bindData.
		if (!mContactList.isEmpty()) {
			// 默认选择第一个
			mContactList.get(0).isSelected = true;
		}

		this.roomId = roomId;

		view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.mshow_popwindow_gift, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(false);

		setBackgroundDrawable(new ColorDrawable(
				android.R.color.transparent));
		init();
	}

	/**
	 * Order matters: findViews must run before bindEvent and bindData, which use the views, and
	 * loadShowGifts comes last because its callback builds the pager and shows the window.
	 */
	void init() {
		// Resizing on the keyboard pairs with onKeyboardShow/onKeyboardHidden, which hide and
		// restore the gift area around custom quantity input.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getExtras();
		findViews();
		bindEvent();
		bindData();
		// 获取服务器上礼物礼包
		loadShowGifts(mContext);
	}

	void getExtras() {

	}

	void findViews() {
		giftLinearLayout = (LinearLayout) view.findViewById(R.id.rl_1);
		bt_recharge = (Button) view.findViewById(R.id.bt_recharge);
		bt_song = (Button) view.findViewById(R.id.bt_song);
		tv_num = (TextView) view.findViewById(R.id.tv_num);
		edit_num = (EditText) view.findViewById(R.id.edit_num);
		// Keeps the typed quantity from exceeding 100000 by trimming its last digit.
		edit_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The length test short-circuits so parseInt only runs on 6+ digits; "100001"
				// loses its last digit to become "10000", and the delete re-fires this watcher on
				// the shorter text, while "100000" is kept.
				if (s.length() > 5
						&& Integer.parseInt(s.toString()) > 100000) {

					s.delete(s.length() - 1, s.length());
				}
			}
		});
		tv_contact = (TextView) view.findViewById(R.id.tv_contact);
		tv_jinbi = (TextView) view.findViewById(R.id.tv_jinbi);
		lv_contact = (ListView) view.findViewById(R.id.lv_contact);
		lv_nums = (ListView) view.findViewById(R.id.lv_nums);
		mGiftCoverView = (View) view.findViewById(R.id.gift_cover_view);
		commonTv = (TextView) view.findViewById(R.id.common_tv);
		luckyTv = (TextView) view.findViewById(R.id.lucky_tv);
		activityTv = (TextView) view.findViewById(R.id.activity_tv);
		specialTv = (TextView) view.findViewById(R.id.special_tv);
	}

	void bindData() {
		refreshJinbi();
		// Recipient defaults to the first contact; initListview repeats this and also shows its
		// name.
		if (mContactList != null && mContactList.size() > 0) {
			mSpeakToChatContact = mContactList.get(0);
		}
		// 联系人列表
		initListview();
		// 加载用户数据
		loadUserInfoData();
	}

	/**
	 * Reads the stored login user; with none, tv_jinbi keeps whatever text and visibility the
	 * layout gave it.
	 */
	void refreshJinbi() {
		loginShowUser = UserDBUtil.getLoginShowUser();
		if (loginShowUser != null) {
			tv_jinbi.setVisibility(View.VISIBLE);
			tv_jinbi.setText(loginShowUser.getJinbi());
		}
	}

	/**
	 * Every clickable view routes to onClick; the contact picker only responds when there is more
	 * than one contact to choose from.
	 */
	void bindEvent() {
		bt_recharge.setOnClickListener(this);
		bt_song.setOnClickListener(this);
		tv_num.setOnClickListener(this);
		tv_contact.setOnClickListener(this);
		mGiftCoverView.setOnClickListener(this);
		commonTv.setOnClickListener(this);
		luckyTv.setOnClickListener(this);
		activityTv.setOnClickListener(this);
		specialTv.setOnClickListener(this);
		if (mContactList.size() > 1) {
			tv_contact.setFocusable(true);
			tv_contact.setClickable(true);
		} else {
			tv_contact.setFocusable(false);
			tv_contact.setClickable(false);
		}
	}

	/**
	 * Dispatches by view id: recharge and send need login, the number and contact texts toggle
	 * their lists, the cover closes any open list, and the four tabs jump pages.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bt_recharge) {
			if (PPUtil.isLogined()) {
				ShowRechargeActivity.startPage(mContext, false);
			} else {
				PPUtil.showLoginDialog(mContext, this);
			}
		} else if (id == R.id.bt_song) {
			/*************** 数据统计 ****************/
			ShowBIHelper.beginSetEvent("房间详情页相关-房间送礼点击").addParam("具体房间名字", ShowBIHelper.getCurrentRoomName()).end();
			// If the custom field is still open, its text is committed to mNum and lastNum first
			// so loadData sends what was typed; an empty field commits "" and loadData then asks
			// for a quantity.
			if (edit_num.getVisibility() == View.VISIBLE) {
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(mContext.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit_num.getWindowToken(), 0);
				edit_num.setVisibility(View.GONE);
				tv_num.setText(edit_num.getText());
				mNum = edit_num.getText().toString();
				lastNum = mNum;
				tv_num.setVisibility(View.VISIBLE);
			}
			// Without login a login dialog opens instead; its success callback only refreshes the
			// balance, so the user must tap send again.
			if (PPUtil.isLogined()) {
				loadData();
			} else {
				PPUtil.showLoginDialog(mContext, this);
			}
		} else if (id == R.id.tv_num) {
			// Opening the quantity list first closes the contact list; the cover view is shown
			// while any list is open so a tap outside closes it.
			if (lv_contact.getVisibility() == View.VISIBLE) {
				lv_contact.setVisibility(View.GONE);
				mGiftCoverView.setVisibility(View.GONE);
			}
			if (lv_nums.getVisibility() == View.VISIBLE) {
				lv_nums.setVisibility(View.GONE);
				mGiftCoverView.setVisibility(View.GONE);
			} else {
				lv_nums.setVisibility(View.VISIBLE);
				mGiftCoverView.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.tv_contact) {
			if (lv_nums.getVisibility() == View.VISIBLE) {
				lv_nums.setVisibility(View.GONE);
				mGiftCoverView.setVisibility(View.GONE);
			}
			if (lv_contact.getVisibility() == View.VISIBLE) {
				lv_contact.setVisibility(View.GONE);
				mGiftCoverView.setVisibility(View.GONE);
			} else {
				// With a single contact the list never opens.
				if (mContactList.size() > 1) {
					lv_contact.setVisibility(View.VISIBLE);
					mGiftCoverView.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams params = lv_contact
							.getLayoutParams();
					// Each row is measured with measure(0, 0), an unspecified size, and the
					// heights are summed plus 34 px; e.g. three 80 px rows give 274 px, while more
					// than four contacts get a fixed 376 px and scroll.
					if (mContactList.size() <= 4) {
						// 小于等于4个，高度包裹内容
						int listItemCount = lv_contact.getAdapter().getCount();
						int gridViewHeight = 0;
						for (int i = 0; i < listItemCount; i++) {
							final View listItem = lv_contact.getAdapter()
									.getView(i, null, lv_contact);
							// 这个函数的作用是通知系统测量函数，widthMeasureSpec参数是测量的宽度，heightMeasureSpec
							// 参数是测量的高度
							listItem.measure(0, 0);
							gridViewHeight += listItem.getMeasuredHeight();
						}
						params.height = gridViewHeight + 34;
					} else {
						// 大于4个，固定高度
						params.height = 376;
					}
					lv_contact.setLayoutParams(params);
				}
			}
		} else if (id == R.id.gift_cover_view) {

			// Tapping the cover closes whichever list is open, along with the cover itself.
			if (lv_nums.getVisibility() == View.VISIBLE) {
				lv_nums.setVisibility(View.GONE);
				mGiftCoverView.setVisibility(View.GONE);
			}

			if (lv_contact.getVisibility() == View.VISIBLE) {
				lv_contact.setVisibility(View.GONE);
				mGiftCoverView.setVisibility(View.GONE);
			}

		} else if (id == R.id.common_tv) {
			// Tabs jump to the first page of their category in the single pager; onPageSelected
			// then restyles the tabs and dots.
			mViewPager.setCurrentItem(0);
		} else if (id == R.id.lucky_tv) {
			mViewPager.setCurrentItem(commonPageCount);
		} else if (id == R.id.activity_tv) {
			mViewPager.setCurrentItem(commonPageCount + luckyPageCount);
		} else if (id == R.id.special_tv) {
			mViewPager.setCurrentItem(commonPageCount + luckyPageCount
					+ activityPageCount);
		}

	}

	/**
	 * 按每页8个分页，不足的用空礼物补齐，返回页数
	 */
	private int initGridDatas(List<ShowGiftBean> datas) {
		// Pads datas in place with empty beans and appends its 8-item slices to pagelist; e.g. 10
		// gifts give ceil(10/8) = 2 pages with 6 padding beans, and an empty list gives 0 pages
		// and adds nothing. Because pagelist accumulates, the calling order fixes page order.
		double APP_PAGE_SIZE = 8.0;
		int PageCount = (int) Math.ceil(datas.size() / APP_PAGE_SIZE);
		int unoccupiedCount = (int) (PageCount * APP_PAGE_SIZE) - datas.size();
		for (int i = 0; i < unoccupiedCount; i++) {
			datas.add(new ShowGiftBean());
		}
		for (int i = 0; i < PageCount; i++) {
			int j = (int) (i * APP_PAGE_SIZE);
			int iEnd = (int) (j + APP_PAGE_SIZE);
			List<ShowGiftBean> templist = new ArrayList<ShowGiftBean>();
			for (; j < datas.size() && j < iEnd; j++) {
				templist.add(datas.get(j));
			}
			if (templist.size() > 0) {
				pagelist.add(templist);
			}
		}
		return PageCount;
	}

	/**
	 * 初始化gridView
	 */
	private void initGridViews() {
		// Builds one grid per page in pagelist; gv_list and mShowGiftAdapterList are appended in
		// the same order so their indexes match pager positions.
		for (int i = 0; i < pagelist.size(); i++) {
			View show_gift_gridview = View.inflate(mContext,
					R.layout.mshow_gift_gridview, null);
			GridView gridview = (GridView) show_gift_gridview
					.findViewById(R.id.gv_gift);

			// 设置导航默认显示位置
			if (ShowRoomActivity.mGiftSelectedPageNum == i) {
				// 设置每页中的选中状态
				List<ShowGiftBean> showGiftBeans = pagelist.get(i);
				// Only the page recorded in ShowRoomActivity.mGiftSelectedPageNum has its
				// selection rebuilt: every bean is cleared and the one whose id equals
				// mSelectedGiftId is marked, while padding beans with empty ids are skipped.
				for (ShowGiftBean bean : showGiftBeans) {
					bean.setSelected(false);
					// 根据giftId判断当前选中的礼物是属于哪个tag的pageList
					if (!TextUtils.isEmpty(bean.getGiftId())) {
						if (bean.getGiftId().equals(
								ShowRoomActivity.mSelectedGiftId)) {
							bean.setSelected(true);
						}
					}

				}
			}

			// Each adapter knows its page index and reports selections back through onItemSelected
			// on this window.
			ShowGiftAdapter adapter = new ShowGiftAdapter(mContext);
			adapter.setList(pagelist.get(i));
			adapter.setPageNum(i);
			adapter.setOnItemSelectListener(ShowGiftPopupWindow.this);
			gridview.setAdapter(adapter);
			gv_list.add(show_gift_gridview);
			// 将礼物的adapter保存,用于后续修改adater的item选中状态
			mShowGiftAdapterList.add(adapter);
		}
	}

	/**
	 * 初始化礼物界面
	 */
	private void initGiftView() {
		// Starts the pager on the page remembered by ShowRoomActivity so the last selected gift is
		// in view.
		mViewPager = (ViewPager) view.findViewById(R.id.vp_gift);
		mViewPager.setAdapter(new GiftPagerAdapter());
		mViewPager.setOnPageChangeListener(this);
		// 设置ViewPager初始显示第几页
		mViewPager.setCurrentItem(ShowRoomActivity.mGiftSelectedPageNum);
		// 在第一页的时候，还是需要添加选中状态
		if (ShowRoomActivity.mGiftSelectedPageNum == 0) {
			// setCurrentItem does not notify the listener when the pager is already on page 0, so
			// this direct call builds the tab styles and dots for that case.
			onPageSelected(0);
		}
	}

	/**
	 * 从服务端获取礼物礼包
	 * 
	 */
	public void loadShowGifts(Context context) {
		// onSuccess and onFailure only log or toast; everything that builds the UI and shows the
		// window runs in onCacheLoaded.
		Request req = RequestBuilder.getShowFg_giftDataRequest();

		RequestManager.requestData(req, new RequestManager.DataLoadListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				L.i("syncShowGifts", "礼物礼包获取成功");
			}

			@Override
			public void onFailure(Throwable error, String errMsg) {
				L.i("syncShowGifts", "礼物礼包获取失败");
				UIHelper.toast(mContext, error);
			}

			@Override
			public void onCacheLoaded(String content) {
				// When parsing fails or gives no gifts, a toast appears and the popup is never
				// shown.
				ShowGiftsParser parser = new ShowGiftsParser(content);
				if (parser.isSucc()) {
					// 成功
					if (parser.noWebGiftBeans != null
							&& parser.noWebGiftBeans.size() > 0) {
						List<ShowGiftBean> giftBeans = parser.noWebGiftBeans;
						// 分类数据
						List<ShowGiftBean> commonGifts = new ArrayList<ShowGiftBean>();
						List<ShowGiftBean> luckyGifts = new ArrayList<ShowGiftBean>();
						List<ShowGiftBean> activityGifts = new ArrayList<ShowGiftBean>();
						List<ShowGiftBean> specialGifts = new ArrayList<ShowGiftBean>();
						// 要保证顺序，分四类，数据不够，添加error数据补齐
						giftTypes = parser.types;
						// Without types the method returns early, so no pages are built and the
						// window does not appear.
						if (giftTypes == null) {
							// 数据出现异常
							return;
						}
						// Removes types whose isShow is "DISABLE" before sorting, so disabled
						// types take no tab slot.
						Iterator<GiftType> iterator = giftTypes.iterator();
						while (iterator.hasNext()) {
							GiftType type = iterator.next();
							if (type.isShow.equals("DISABLE")) {
								// 过滤掉禁用的数据
								iterator.remove();
							}
						}
						// 重要！进行排序
						Collections.sort(giftTypes);
						// Pads to exactly four types with "error" entries so get(0) through get(3)
						// below are always in range; e.g. two enabled types get two placeholders.
						// With more than four, types past index 3 get no tab.
						int size = giftTypes.size();
						// 不够的用error类型补齐
						for (int i = 0; i < 4 - size; i++) {
							GiftType type = new GiftType();
							type.typeId = "error";
							giftTypes.add(type);
						}
						// 对数据进行分类
						for (ShowGiftBean bean : giftBeans) {
							// Each gift goes to the first of the four types whose id matches;
							// gifts matching none are left out of every page.
							String mgiftType = bean.getMgiftType();
							if (mgiftType.equals(giftTypes.get(0).typeId)) {
								commonGifts.add(bean);
							} else if (mgiftType.equals(giftTypes.get(1).typeId)) {
								luckyGifts.add(bean);
							} else if (mgiftType.equals(giftTypes.get(2).typeId)) {
								activityGifts.add(bean);
							} else if (mgiftType.equals(giftTypes.get(3).typeId)) {
								specialGifts.add(bean);
							}
						}
						// 处理数据->适合Viewpager 数据形式
						commonPageCount = initGridDatas(commonGifts);
						// Called in tab order, so the pager lays out common pages first, then
						// lucky, activity and special.
						luckyPageCount = initGridDatas(luckyGifts);
						activityPageCount = initGridDatas(activityGifts);
						specialPageCount = initGridDatas(specialGifts);
						// 初始化gridView
						initGridViews();
						// 初始化viewpager
						initGiftView();

						// 设置分类
						if (commonPageCount == 0) {
							// Empty categories hide their tab; since their page count is 0, a tab
							// jump that adds it lands on the next category's first page.
							commonTv.setVisibility(View.GONE);
						} else {
							commonTv.setVisibility(View.VISIBLE);
							commonTv.setText(giftTypes.get(0).typeName);
						}
						if (luckyPageCount == 0) {
							luckyTv.setVisibility(View.GONE);
						} else {
							luckyTv.setVisibility(View.VISIBLE);
							luckyTv.setText(giftTypes.get(1).typeName);
						}
						if (activityPageCount == 0) {
							activityTv.setVisibility(View.GONE);
						} else {
							activityTv.setVisibility(View.VISIBLE);
							activityTv.setText(giftTypes.get(2).typeName);
						}
						if (specialPageCount == 0) {
							specialTv.setVisibility(View.GONE);
						} else {
							specialTv.setVisibility(View.VISIBLE);
							specialTv.setText(giftTypes.get(3).typeName);
						}

						// 显示礼物窗口
						showAtLocation(mContext.getWindow().getDecorView(),
								Gravity.BOTTOM, 0, 0);

					} else {
						// Reached when the parse succeeds but has no gifts; the window is not
						// shown.
						UIHelper.toast(mContext, R.string.mshow_show_nogift);
					}
				} else {
					UIHelper.toast(mContext, R.string.mshow_show_nogift);
				}
			}
		}, 501);
	}

	/**
	 * Serves the prebuilt grid views from gv_list; instantiateItem returns the view itself as the
	 * key, which is why isViewFromObject can compare by identity.
	 */
	class GiftPagerAdapter extends PagerAdapter {
		public GiftPagerAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return gv_list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(gv_list.get(position));
			return gv_list.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(gv_list.get(position));
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Finds the category by comparing position with cumulative page counts; e.g. counts 2, 1,
		// 0, 3 and position 4 fail the first three bounds and fall in special (tag 3).
		int tag = 0;
		if (position < commonPageCount) {
			tag = 0;
		} else if (position < commonPageCount + luckyPageCount) {
			tag = 1;
		} else if (position < commonPageCount + luckyPageCount
				+ activityPageCount) {
			tag = 2;
		} else if (position < commonPageCount + luckyPageCount
				+ activityPageCount + specialPageCount) {
			tag = 3;
		}
		// Tabs and dots are only rebuilt when the category changes, as page moves within a
		// category keep the same dot row.
		if (currentTag != tag) {
			currentTag = tag;
			switch (tag) {
			case 0:
				// 初始化显示
				initIndicator(commonPageCount);
				commonTv.setTextColor(mContext.getResources().getColor(
						R.color.color_FFBF7A));
				luckyTv.setTextColor(mContext.getResources().getColor(
						R.color.color_FFFFFF));
				activityTv.setTextColor(mContext.getResources().getColor(
						R.color.color_FFFFFF));
				specialTv.setTextColor(mContext.getResources().getColor(
						R.color.color_FFFFFF));
				commonTv.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						null,
						mContext.getResources().getDrawable(
								R.drawable.mshow_shape_rect_orang));
				luckyTv.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						null,
						mContext.getResources().getDrawable(
								R.drawable.mshow_shape_rect_transparent));
				activityTv.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						null,
						mContext.getResources().getDrawable(
								R.drawable.mshow_shape_rect_transparent));
				specialTv.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						null,
						mContext.getResources().getDrawable(
								R.drawable.mshow_shape_rect_transparent));
				break;
			case 1:
				// 初始化显示
				initIndicator(luckyPageCount);
				commonTv.setTextColor(mContext.getResources().getColor(
						R.color.color_FFFFFF));
				luckyTv.setTextColor(mContext.getResources().getColor(
						R.color.color_FFBF7A));
				activityTv.setTextColor(mContext.getResources().getColor(
						R.color.color_FFFFFF));
				specialTv.setTextColor(mContext.getResources().getColor(
						R.color.color_FFFFFF));
				commonTv.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						null,
						mContext.getResources().getDrawable(
								R.drawable.mshow_shape_rect_transparent));
				luckyTv.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						null,
						mContext.getResources().getDrawable(
								R.drawable.mshow_shape_rect_orang));
				activityTv.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						null,
						mContext.getResources().getDrawable(
								R.drawable.mshow_shape_rect_transparent));
				specialTv.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						null,
						mContext.getResources().getDrawable(
								R.drawable.mshow_shape_rect_transparent));
				break;
			case 2:
				// 初始化显示
				initIndicator(activityPageCount);
				commonTv.setTextColor(mContext.getResources().getColor(
						R.color.color_FFFFFF));
				luckyTv.setTextColor(mContext.getResources().getColor(
						R.color.color_FFFFFF));
				activityTv.setTextColor(mContext.getResources().getColor(
						R.color.color_FFBF7A));
				specialTv.setTextColor(mContext.getResources().getColor(
						R.color.color_FFFFFF));
				commonTv.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						null,
						mContext.getResources().getDrawable(
								R.drawable.mshow_shape_rect_transparent));
				luckyTv.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						null,
						mContext.getResources().getDrawable(
								R.drawable.mshow_shape_rect_transparent));
				activityTv.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						null,
						mContext.getResources().getDrawable(
								R.drawable.mshow_shape_rect_orang));
				specialTv.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						null,
						mContext.getResources().getDrawable(
								R.drawable.mshow_shape_rect_transparent));
				break;
			case 3:
				// 初始化显示
				initIndicator(specialPageCount);
				commonTv.setTextColor(mContext.getResources().getColor(
						R.color.color_FFFFFF));
				luckyTv.setTextColor(mContext.getResources().getColor(
						R.color.color_FFFFFF));
				activityTv.setTextColor(mContext.getResources().getColor(
						R.color.color_FFFFFF));
				specialTv.setTextColor(mContext.getResources().getColor(
						R.color.color_FFBF7A));
				commonTv.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						null,
						mContext.getResources().getDrawable(
								R.drawable.mshow_shape_rect_transparent));
				luckyTv.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						null,
						mContext.getResources().getDrawable(
								R.drawable.mshow_shape_rect_transparent));
				activityTv.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						null,
						mContext.getResources().getDrawable(
								R.drawable.mshow_shape_rect_transparent));
				specialTv.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						null,
						mContext.getResources().getDrawable(
								R.drawable.mshow_shape_rect_orang));
				break;
			}
		}
		// 显示圆点
		// 默认显示第一页
		int index = 0;
		// Turns the pager position into a page within the category; for the example above it is 4
		// - (2 + 1 + 0) = 1.
		switch (currentTag) {
		case 0:
			index = position;
			break;

		case 1:
			index = position - commonPageCount;
			break;
		case 2:
			index = position - (commonPageCount + luckyPageCount);
			break;
		case 3:
			index = position
					- (commonPageCount + luckyPageCount + activityPageCount);
			break;
		}
		// Every dot is first set to the highlighted drawable and all but the one at index are then
		// reset, leaving exactly one highlighted.
		for (int i = 0; i < indicators.size(); i++) {
			indicators.get(i).setBackgroundResource(
					R.drawable.mshow_gift_indicator1);
			if (index != i) {
				indicators.get(i).setBackgroundResource(
						R.drawable.mshow_gift_indicator);
			}
		}
	}

	/**
	 * Only refreshes the balance; the recharge or send that asked for login is not resumed.
	 */
	@Override
	public void onLoginSuccess(PPUserBean ppUserBean) {
		loginShowUser = UserDBUtil.getLoginShowUser();
		if (loginShowUser != null) {
			tv_jinbi.setVisibility(View.VISIBLE);
			tv_jinbi.setText(loginShowUser.getJinbi());
		}
	}

	@Override
	public void onLoginFail(String msg) {

	}

	/**
	 * Checks, in order, that a gift is chosen, then a recipient, then a non-empty quantity, each
	 * failing with its own toast before any request is made.
	 */
	void loadData() {
		// 已选择礼物
		if (mSelectedGift != null) {
			// 已选择聊天联系人
			if (mSpeakToChatContact != null) {
				if ("".equals(mNum)) {
					UIHelper.toast(mContext, "请输入赠送的礼物数量");
				} else {
					// A dialog left over from a previous send is dismissed before the new one
					// replaces the reference.
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
					progress = DialogUtil.createProgressDialog(mContext);
					progress.show();

					// 缓存数据用于BI统计
					final String giftId = mSelectedGift.getGiftId();
					final String giftName = mSelectedGift.getGiftName();
					final String giftNum = mNum;
					dataloadListner = new RequestManager.DataLoadListener() {

						@Override
						public void onSuccess(int statusCode, String content) {
							progress.dismiss();
							ShowCommonParser parser = new ShowCommonParser(
									content);
							if (parser.isSucc()) {
								UIHelper.toast(mContext, "赠送成功");
								// The returned user is stored and the balance redrawn only when a
								// login user was loaded when the popup opened.
								if (loginShowUser != null) {
									// 更新金币数量
									UserDBUtil
											.addOrReplaceShowUser(parser.showUserBean);
									refreshJinbi();

									/*************** BI统计-礼物赠送 ***************/
									ShowBIHelper.addShowMoudleGiftEvent(mContext,
											loginShowUser.getUserId(), giftId, giftName, giftNum);
								}
							} else {
								// This one failure code opens the recharge dialog; any other code
								// shows the server message.
								if (parser.getCode().equals("200000")) {
									ShowUtil.showRechargeDialog(mContext);
								} else {
									UIHelper.toast(mContext, "赠送失败："
											+ parser.getMsg());
								}
							}
						}

						@Override
						public void onFailure(Throwable error, String errMsg) {
							progress.dismiss();
							UIHelper.toast(mContext, error);
						}

						@Override
						public void onCacheLoaded(String content) {

						}
					};
					// Sends to the chosen contact's masterId in the current room, asking for a
					// JSON reply.
					Request req = RequestBuilder.getShowFg_sendGiftRequest(
							roomId, mSpeakToChatContact.masterId,
							mSelectedGift.getGiftId(), mNum, "json");

					RequestManager.requestData(req, dataloadListner,
							504);

					/*************** 数据统计 ****************/
					ShowBIHelper.beginSetEvent("房间详情页相关-房间送礼点击").addParam("具体房间名字", ShowRoomActivity.mRoomName).end();
				}
			} else {
				UIHelper.toast(mContext, "请选择送给谁");
			}
		} else {
			UIHelper.toast(mContext, "请先选择礼物");
		}

	}

	/**
	 * One row in the quantity list: the text shown and whether it is checked.
	 */
	public static class NumItem {
		public String text;
		public boolean isSelected;

		public NumItem() {

		}

		public NumItem(String text, boolean isSelected) {
			this.text = text;
			this.isSelected = isSelected;
		}
	}

	/**
	 * Fills both pickers: the contact list, whose selection updates the recipient and closes the
	 * list, and the fixed quantity list, with "自定义" opening free input.
	 */
	private void initListview() {
		if (!mContactList.isEmpty()) {
			mSpeakToChatContact = mContactList.get(0);
			tv_contact.setText(mSpeakToChatContact.nickName);
			final RoomChatContactAdapter contactAdapter = new RoomChatContactAdapter(
					mContext);
			contactAdapter
					.setItemSelectListener(new RoomChatContactAdapter.ItemSelectListener() {

						@Override
						public void onItemSelect(ChatContact item) {
							mSpeakToChatContact = item;
							tv_contact.setText(item.nickName);
							lv_contact.setVisibility(View.GONE);
							mGiftCoverView.setVisibility(View.GONE);
							Iterator<ChatContact> iterator = mContactList
									.iterator();
							while (iterator.hasNext()) {
								ChatContact next = iterator.next();
								next.isSelected = false;
							}

							item.isSelected = true;
							contactAdapter.notifyDataSetChanged();
						}

					});
			contactAdapter.setChatDataList(mContactList);
			lv_contact.setAdapter(contactAdapter);
		}
		// 数量列表
		final ArrayList<NumItem> datalist = new ArrayList<NumItem>();
		// Preset quantities; the final "自定义" entry switches to the edit field.
		datalist.add(new NumItem("1", false));
		datalist.add(new NumItem("5", false));
		datalist.add(new NumItem("10", false));
		datalist.add(new NumItem("50", false));
		datalist.add(new NumItem("99", false));
		datalist.add(new NumItem("300", false));
		datalist.add(new NumItem("自定义", false));
		// Checks the preset equal to mNum; if none matches, the loop ends with i equal to the size
		// and the custom entry is checked instead, e.g. "50" checks the fourth row but "20" checks
		// "自定义".
		int i = 0;
		for (; i < datalist.size(); i++) {
			NumItem item = datalist.get(i);
			if (item.text.equals(mNum)) {
				item.isSelected = true;
				break;
			}
		}
		if (i == datalist.size()) {
			datalist.get(datalist.size() - 1).isSelected = true;
		}
		tv_num.setText(mNum);
		// The edit field starts with the last custom value, so choosing custom again restores it.
		edit_num.setText(lastNum);
		final RoomChatNumsAdapter numsAdapter = new RoomChatNumsAdapter(mContext);
		numsAdapter.setItemSelectListener(new RoomChatNumsAdapter.ItemSelectListener() {
			@Override
			public void onItemSelect(NumItem item) {
				// Custom choice copies the current edit text into mNum, hides the number text and
				// list, focuses the field with the cursor at the end and toggles the keyboard; the
				// value is committed later by send, keyboard hide or dismiss.
				if (item.text.equals("自定义")) {
					mNum = edit_num.getText().toString();
					edit_num.setVisibility(View.VISIBLE);
					tv_num.setVisibility(View.GONE);
					lv_nums.setVisibility(View.GONE);
					mGiftCoverView.setVisibility(View.GONE);
					edit_num.requestFocus();
					edit_num.setSelection(edit_num.getText().length());
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					for (NumItem numItem : datalist) {
						numItem.isSelected = false;
					}
					item.isSelected = true;
					numsAdapter.notifyDataSetChanged();
				} else {
					// A preset becomes mNum at once and closes the list.
					mNum = item.text;
					tv_num.setText(mNum);
					lv_nums.setVisibility(View.GONE);
					mGiftCoverView.setVisibility(View.GONE);
					for (NumItem numItem : datalist) {
						numItem.isSelected = false;
					}
					item.isSelected = true;
					numsAdapter.notifyDataSetChanged();
				}
			}
		});
		numsAdapter.setChatDataList(datalist);
		lv_nums.setAdapter(numsAdapter);
	}

	/**
	 * Created by initIndicator; onPageSelected assumes it has run before it walks the dots.
	 */
	private LinearLayout indicatorLayout;
	private ArrayList<ImageView> indicators;

	/**
	 * 初始化圆点
	 * 
	 * @param size
	 */
	private void initIndicator(int size) {
		// Rebuilds the dot row from scratch for one category, highlighting the first dot;
		// onPageSelected then moves the highlight to the real page.
		indicatorLayout = (LinearLayout) view.findViewById(R.id.indicator);
		indicatorLayout.removeAllViews();
		indicators = new ArrayList<ImageView>();
		for (int i = 0; i < size; i++) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			ImageView imageView = new ImageView(mContext);
			imageView.setBackgroundResource(R.drawable.mshow_gift_indicator);
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.mshow_gift_indicator1);
			}
			indicators.add(imageView);
			indicatorLayout.addView(imageView, layoutParams);
		}
	}

	/**
	 * Clears the checked gift on every page except ShowRoomActivity.mGiftSelectedPageNum, so only
	 * one page keeps a selection across the pager; it relies on that static naming the page just
	 * tapped.
	 */
	@Override
	public void onItemSelected() {
		// 重置其他页adapter中的选中数据状态
		for (int i = 0; i < mShowGiftAdapterList.size(); i++) {
			// 重置itemData选中状态
			if (i != ShowRoomActivity.mGiftSelectedPageNum) {
				mShowGiftAdapterList.get(i).resetDataSelectedStatus();
			}
		}
	}

	@Override
	public void onCancel() {

	}

	/**
	 * Refreshes the stored user and balance from the server when the popup opens; failures and
	 * cached content are ignored.
	 */
	void loadUserInfoData() {
		dataloadListner = new RequestManager.DataLoadListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				ShowGetUserInfoParser parser = new ShowGetUserInfoParser(
						content);
				if (parser.isSucc()) {
					ShowUserBean showuserbean = parser.showuserbean;
					if (showuserbean != null) {
						UserDBUtil.addOrReplaceShowUser(showuserbean);
						refreshJinbi();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String errMsg) {

			}

			@Override
			public void onCacheLoaded(String content) {

			}
		};

		Request req = RequestBuilder.getShowI_infoRequest();
		RequestManager
				.requestData(req, dataloadListner, 504);
	}

	// 键盘显示的时候
	public void onKeyboardShow() {
		// Hides the gift area while the keyboard is up so the quantity field stays visible in the
		// resized window.
		giftLinearLayout.setVisibility(View.GONE);
	}

	// 键盘隐藏的时候
	public void onKeyboardHidden() {
		// Commits the custom quantity when the keyboard closes, turning an empty field into "1"
		// and showing the value in tv_num again.
		giftLinearLayout.setVisibility(View.VISIBLE);
		if (edit_num.getVisibility() == View.VISIBLE) {
			if ("".equals(edit_num.getText().toString())) {
				edit_num.setText("1");
			}
			edit_num.setVisibility(View.GONE);
			tv_num.setText(edit_num.getText());
			mNum = edit_num.getText().toString();
			lastNum = mNum;
			tv_num.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void dismiss() {
		// Commits an open custom entry to the statics before closing, empty becoming "1", so the
		// next popup preselects it.
		if (edit_num.getVisibility() == View.VISIBLE) {
			if ("".equals(edit_num.getText().toString())) {
				edit_num.setText("1");
			}
			mNum = edit_num.getText().toString();
			lastNum = mNum;
		}
		super.dismiss();
	}
}
