/*
 * Shows a shop page for one prop: its name as the title, a list of purchasable items and a list of
 * rights text, and lets a logged-in user buy an item. The prop and its items arrive as serialized
 * arguments set by newInstance. onCreateView then calls getExtras, findViews, bindEvent and
 * bindData in that order, because bindData needs both the arguments and the looked-up views.
 * Tapping an item row opens either a login prompt or a confirm dialog. Confirming calls
 * loadDataBuy, which shows a progress dialog, sends a buy request and reports the parsed result in
 * a toast.
 */
package com.zenlanor.meinvshow.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.lib.net.Request;
import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.lib173.db.UserDBUtil;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.bean.ShowPropBean;
import com.zenlanor.meinvshow.bean.ShowPropItemBean;
import com.zenlanor.meinvshow.bean.ShowUserBean;
import com.zenlanor.meinvshow.common.ShowUtil;
import com.zenlanor.meinvshow.parser.ShowCommonParser;
import com.zenlanor.meinvshow.request.RequestBuilder;
import com.zenlanor.meinvshow.util.DialogUtil;
import com.zenlanor.meinvshow.util.ListViewUtils;
import com.zenlanor.meinvshow.util.PPUtil;
import com.zenlanor.meinvshow.util.StringUtils;
import com.zenlanor.meinvshow.util.UIHelper;

import java.util.ArrayList;

public class ShowShopBroadcastFragment extends ShowBaseFragment implements
		View.OnClickListener {

	private static final String TAG = "DemoTabContentFragment";
	protected Context mContext;
	View view;
	int mtype;
	TextView tv_title;
	ImageView iv_back;
	ListView lv_propItem;
	ListView lv_rights;
	/**
	 * These argument keys are shared by newInstance and getExtras, so changing either side alone
	 * makes the lookup return null.
	 */
	public static final String EXTRARS_KEY_PROP = "EXTRARS_KEY_PROP";
	public static final String EXTRARS_KEY_PROPITEMS = "EXTRARS_KEY_PROPITEMS";
	private ShowPropBean showPropBean;
	private ArrayList<ShowPropItemBean> showPropItemBeans;
	/**
	 * Read once in onCreate, so the fragment keeps this user object even if the login state
	 * changes later.
	 */
	private ShowUserBean loginShowUser;

	private static final int MSG_DATA_REFRESH_SUCCESS = 1;
	private static final int MSG_DATA_REFRESH_FAIL = 2;
	private static final int MSG_DATA_LOAD_SUCCESS = 3;
	private static final int MSG_DATA_LOAD_FAIL = 4;

	private RequestManager.DataLoadListener dataloadListner;
	/**
	 * Starts empty and is replaced in bindData; the rights adapter reads this field on every call,
	 * so it sees the new array.
	 */
	private String[] rights = new String[] {  };
	Dialog progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		loginShowUser = UserDBUtil.getLoginShowUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mshow_fragment_shop_broadcast, container,
				false);
		mHandler = bindHandler();
		getExtras();
		findViews();
		bindEvent();
		bindData();
		return view;

	}

	@Override
	public void onResume() {

		super.onResume();

	}

	@Override
	void getExtras() {
		// Without arguments both fields stay null, and bindData then leaves the title and both
		// lists unset.
		if (getArguments() != null) {
			showPropBean = (ShowPropBean) getArguments().getSerializable(
					EXTRARS_KEY_PROP);
			showPropItemBeans=(ArrayList<ShowPropItemBean>) getArguments().getSerializable(
					EXTRARS_KEY_PROPITEMS);
		}
	}

	@Override
	void findViews() {
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		iv_back = (ImageView) view.findViewById(R.id.iv_back);
		lv_propItem = (ListView) view.findViewById(R.id.lv_propItem);
		lv_rights = (ListView) view.findViewById(R.id.lv_rights);

	}

	@Override
	void bindData() {
		// Both the prop and its item list are needed; if either is missing, nothing below runs.
		if (showPropBean != null && showPropItemBeans != null) {
			tv_title.setText(showPropBean.getPropName());
			String levelreqString = String.format(
					getString(R.string.mshow_show_levelreq,
					showPropBean.getLevelReq()));
			Html.fromHtml(levelreqString);

			
			lv_propItem.setAdapter(new BaseAdapter() {

				@Override
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					// Rows are recycled, so every text, colour, image and listener below is set
					// again on each bind to match the current position.
					if (convertView == null) {
						convertView = View.inflate(mContext,
								R.layout.mshow_item_propitem_vip, null);
					}
					TextView tv_lebi = (TextView) convertView
							.findViewById(R.id.tv_lebi);
					TextView tv_lebi_month = (TextView) convertView
							.findViewById(R.id.tv_lebi_month);
					TextView tv_lebi_song = (TextView) convertView
							.findViewById(R.id.tv_lebi_song);
					ImageView iv_song = (ImageView) convertView
							.findViewById(R.id.iv_song);
					ImageView iv_zhuanshi = (ImageView) convertView
							.findViewById(R.id.iv_zhuanshi);
					// Price and present money must be numeric strings; anything else, including
					// null, makes Integer.valueOf throw NumberFormatException. For example, "100"
					// and "20" display as "120".
					int price=Integer.valueOf(showPropItemBeans.get(position).getPrice());
					int presentmoney=Integer.valueOf(showPropItemBeans.get(position).getPresentMoney());					
					tv_lebi.setText(""+(price+presentmoney));
					// The literal suffix is stripped so that only the count goes into the month
					// string resource, e.g. "3个月" becomes "3".
					tv_lebi_month.setText(getString(
							R.string.mshow_show_month,showPropItemBeans.get(position)
							.getPropName().replace("个月", "")));
					tv_lebi_song.setText(showPropItemBeans.get(position)
							.getItemPrice());
					tv_lebi.setTextColor(getResources().getColor(R.color.color_FFA633));
					tv_lebi_song.setTextColor(getResources().getColor(R.color.color_FFA633));
					iv_song.setImageResource(R.drawable.mshow_shop_song_broadcast);
					iv_zhuanshi.setImageResource(R.drawable.mshow_shop_broadcast);
					// A new listener is attached on each bind and captures the final position, so
					// a recycled row buys the item it currently shows.
					convertView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// When not logged in, only the login dialog appears and no purchase is
							// attempted.
							if (!PPUtil.isLogined()) {
								PPUtil.showLoginDialog(mContext);
							}else{
								DialogUtil.CustomDialogCallBack customDialogCallBack = new DialogUtil.CustomDialogCallBack() {
									
									@Override
									public void OkClick() {
										loadDataBuy(showPropItemBeans.get(position));
									}
									
									@Override
									public void CancelClick() {
										
									}
								};
								// OK starts the purchase for this row's item; cancel does nothing.
								DialogUtil.createCommonDialog(mContext,customDialogCallBack, "提示", "确认购买", "确定", "取消").show();
							}
						}
					});
					return convertView;

				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public int getCount() {
					return showPropItemBeans.size();
				}
			});

			// Each ';'-separated part of the description becomes one row in the rights list.
			rights = StringUtils.split(showPropBean.getMdescription(), ";");

			lv_rights.setAdapter(new BaseAdapter() {

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					if (convertView == null) {
						convertView = View.inflate(mContext,
								R.layout.mshow_show_item_rights_vip, null);
					}
					TextView tv_right = (TextView) convertView
							.findViewById(R.id.tv_right);
					tv_right.setText(rights[position]);
					View v_line_bottom = convertView
							.findViewById(R.id.v_line_bottom);
					// Hides the divider under the last row only. With 3 rights, position 2 meets 2
					// >= 2 and is hidden, while positions 0 and 1 keep it.
					if (position >= rights.length - 1) {
						v_line_bottom.setVisibility(View.GONE);
					} else {
						v_line_bottom.setVisibility(View.VISIBLE);
					}
					return convertView;

				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public int getCount() {
					return rights.length;
				}
			});
			// Runs after both adapters are set, so the height calculation sees the rows those
			// adapters supply.
			ListViewUtils lvutil = new ListViewUtils();
			lvutil.setListViewHeightBasedOnChildren(lv_propItem);
			lvutil.setListViewHeightBasedOnChildren(lv_rights);
		}

	}

	@Override
	void bindEvent() {
		iv_back.setOnClickListener(this);
		// A click listener makes the root view clickable, so taps on empty areas are consumed here
		// instead of reaching views beneath the fragment; the switch in onClick has no case for
		// them.
		view.setOnClickListener(this);

	}

	@Override
	Handler bindHandler() {
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
			}
		};
		return handler;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Back returns to the previous fragment on the back stack.
			getFragmentManager().popBackStack();
			break;

		}

	}

	/**
	 * Sends the buy request for one item. The progress dialog is kept in a field so both callbacks
	 * can dismiss the same instance.
	 */
	void loadDataBuy(final ShowPropItemBean propItem) {
		progress = DialogUtil.createProgressDialog(mContext);
		progress.show();
		dataloadListner = new RequestManager.DataLoadListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				// The response may arrive after the fragment is detached; the UI work is skipped
				// then, and the progress dialog is not dismissed.
				if (getActivity() != null) {
					progress.dismiss();
					ShowCommonParser parser = new ShowCommonParser(content);
					// Success and failure here are decided by the parsed server response, not by
					// the HTTP status code.
					if (parser.isSucc()) {
						UIHelper.toast(mContext, "购买成功");
						if (loginShowUser != null && propItem != null) {
						}
					} else {
						UIHelper.toast(mContext, "购买失败：" + parser.getMsg());
						// insufficient balance: offer recharge
						if (parser.getCode().equals("200000")) {
							ShowUtil.showRechargeDialog(mContext);
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String errMsg) {
				if (getActivity() != null) {
					progress.dismiss();
					// Network or transport errors show the throwable in a toast; the error message
					// string is not used.
					UIHelper.toast(mContext, error);
				}
			}

			@Override
			public void onCacheLoaded(String cacheString) {

			}
		};
		// The request identifies the purchase by both the item id and its parent prop id.
		Request req = RequestBuilder.getShowBuyPropRequest(propItem.getId(),
				propItem.getPropId());
		RequestManager.requestData(req, dataloadListner, 504);
	}

	/**
	 * Arguments set through setArguments are kept by the framework and restored when the fragment
	 * is recreated, which is why getExtras reads them instead of constructor fields.
	 */
	public static ShowShopBroadcastFragment newInstance(ShowPropBean showPropBean,ArrayList<ShowPropItemBean> showPropItemBeans) {
		ShowShopBroadcastFragment f = new ShowShopBroadcastFragment();
		Bundle args = new Bundle();
		args.putSerializable(EXTRARS_KEY_PROP, showPropBean);
		args.putSerializable(EXTRARS_KEY_PROPITEMS, showPropItemBeans);
		f.setArguments(args);
		return f;
	}
}
