/*
 * Drives a recharge screen: the user picks a preset amount or types one, the server creates an
 * order, the platform SDK payment UI takes that order, and after a reported success the screen
 * waits ten seconds and asks the server for the order's status. The chosen amount lives in the
 * shared field money, which the radio group listener and the text watcher write and loadPayData
 * reads when the next button is pressed. User info is shown first from the local database and then
 * refreshed from the server, and each newer bean is written back to the database. The mIsloading
 * flag stops a second order request from starting while one is pending, and onResume clears it.
 */
package com.zenlanor.meinvshow.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.lib173.db.UserDBUtil;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.bean.PPUserBean;
import com.zenlanor.meinvshow.bean.ShowCrtpayBean;
import com.zenlanor.meinvshow.bean.ShowUserBean;
import com.zenlanor.meinvshow.chat.ShowPublicTools;
import com.zenlanor.meinvshow.parser.ShowCrtpayParser;
import com.zenlanor.meinvshow.parser.ShowGetUserInfoParser;
import com.zenlanor.meinvshow.parser.ShowPayStatusParser;
import com.zenlanor.meinvshow.request.RequestBuilder;
import com.zenlanor.meinvshow.util.DialogUtil;
import com.zenlanor.meinvshow.util.EventReporter2;
import com.zenlanor.meinvshow.util.PPUtil;
import com.zenlanor.meinvshow.util.ShowBIHelper;
import com.zenlanor.meinvshow.util.UIHelper;
import com.zenlanor.platformsdk.PassportUILib;
import com.zenlanor.platformsdk.bean.OrderParams;
import com.zenlanor.platformsdk.callback.PayCallBack;

/**
 * 充值界面
 */
public class ShowShopRechargeFragment extends ShowBaseFragment implements View.OnClickListener {
	/**
	 * These four codes are only matched in bindHandler, where every case does nothing; the handler
	 * itself is used for the delayed status check in gotoPay.
	 */
	private static final int MSG_DATA_LOAD_FAIL = 4;
	private static final int MSG_DATA_LOAD_SUCCESS = 3;
	private static final int MSG_DATA_REFRESH_FAIL = 2;
	private static final int MSG_DATA_REFRESH_SUCCESS = 1;
	private static final String TAG = "ShowShopRechargeFragment";
	View view;

	TextView tv_title, tv_account, tv_lebi;
	Button tv_next;
	Button bt_refresh;
	ImageView iv_back;

	RadioGroup rg_jine;

	RadioButton rb10, rb20, rb50, rb100, rb500, rb1000, rb5000, rb10000,
			rb_other;
	EditText et_other;
	View ll_layout;

	/**
	 * Holds the listener of the latest user info request; the order and status requests use local
	 * listeners instead.
	 */
	RequestManager.DataLoadListener dataloadListner;
	/**
	 * Starts as the locally stored login user and is replaced by newer beans from the info or pay
	 * status responses; gotoPay reads its user id.
	 */
	ShowUserBean mShowUserBean = null;

	protected Context mContext;
	private InputMethodManager mInputMethodManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Kept for the fragment's lifetime because both the radio listener and hideSoftInput need
		// it.
		mInputMethodManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mshow_fragment_shop_recharge,
				container, false);

		// mHandler must exist before gotoPay can post the delayed status check.
		mHandler = bindHandler();

		// Order matters: the views must be found before events and data are bound, since both use
		// these fields.
		getExtras();
		findViews();
		bindEvent();
		bindData();

		EventReporter2.onPageStart(mContext,
				"充值", null);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the order guard so that coming back from the payment UI lets the user start
		// another order, including after a successful one.
		mIsloading = false;
	}

	@Override
	void getExtras() {

	}

	@Override
	void findViews() {
		tv_title = (TextView) view.findViewById(R.id.tv_title);

		tv_next = (Button) view.findViewById(R.id.tv_next);
		bt_refresh = (Button) view.findViewById(R.id.bt_refresh);

		iv_back = (ImageView) view.findViewById(R.id.iv_back);

		tv_account = (TextView) view.findViewById(R.id.tv_account);
		tv_lebi = (TextView) view.findViewById(R.id.tv_lebi);

		rg_jine = (RadioGroup) view.findViewById(R.id.rg_jine);

		rb10 = (RadioButton) view.findViewById(R.id.rb10);
		rb20 = (RadioButton) view.findViewById(R.id.rb20);
		rb50 = (RadioButton) view.findViewById(R.id.rb50);
		rb100 = (RadioButton) view.findViewById(R.id.rb100);
		rb500 = (RadioButton) view.findViewById(R.id.rb500);
		rb1000 = (RadioButton) view.findViewById(R.id.rb1000);
		rb5000 = (RadioButton) view.findViewById(R.id.rb5000);
		rb10000 = (RadioButton) view.findViewById(R.id.rb10000);

		rb_other = (RadioButton) view.findViewById(R.id.rb_other);

		et_other = (EditText) view.findViewById(R.id.et_other);

		ll_layout = view.findViewById(R.id.ll_layout);

	}

	@Override
	void bindData() {
		CharSequence result = null;
		
		// The preset texts share one format resource, and the zero runs keep the first two
		// arguments at ten characters together, e.g. "1000" plus six zeros, "10000" plus five,
		// down to "1000000" plus three.
		String n4="0000";
		String n5="00000";
		String n6="000000";
		
		// 1000|000000|10
		result = Html.fromHtml(getString(
				R.string.mshow_show_recharge_jine_lebi, "1000", n6, "10"));
		rb10.setText(result);
		result = Html.fromHtml(getString(
				R.string.mshow_show_recharge_jine_lebi, "2000", n6, "20"));
		rb20.setText(result);
		result = Html.fromHtml(getString(
				R.string.mshow_show_recharge_jine_lebi, "5000", n6, "50"));
		rb50.setText(result);
		result = Html.fromHtml(getString(
				R.string.mshow_show_recharge_jine_lebi, "10000", n5, "100"));
		rb100.setText(result);
		result = Html.fromHtml(getString(
				R.string.mshow_show_recharge_jine_lebi, "50000", n5, "500"));
		rb500.setText(result);
		result = Html.fromHtml(getString(
				R.string.mshow_show_recharge_jine_lebi, "100000", n4, "1000"));
		rb1000.setText(result);
		result = Html.fromHtml(getString(
				R.string.mshow_show_recharge_jine_lebi, "500000", n4, "5000"));
		rb5000.setText(result);
		result = Html.fromHtml(getString(
				R.string.mshow_show_recharge_jine_lebi, "1000000", "000", "10000"));
		rb10000.setText(result);
		result = Html.fromHtml(getString(R.string.mshow_show_recharge_jine_other, "其它金额（元）"));
		rb_other.setText(result);

		// 初始化用户信息
		mShowUserBean = UserDBUtil.getLoginShowUser();
		// Shows the cached login user at once; a null bean leaves the account and balance views as
		// they are.
		bindDataUserInfo(mShowUserBean);

		// Then fetches fresh user info without showing the progress dialog.
		loadUserInfoData(false);
	}

	/**
	 * 绑定用户信息数据
	 */
	private void bindDataUserInfo(ShowUserBean showuserbean) {
		// 绑定帐号和乐币
		if (showuserbean != null) {
			// Both texts come from format resources passed through Html.fromHtml, so markup in the
			// resource is rendered rather than shown.
			CharSequence result = Html.fromHtml(getString(
					R.string.mshow_show_recharge_account,
					showuserbean.getUserName()));
			tv_account.setText(result);
			result = Html.fromHtml(getString(
					R.string.mshow_show_recharge_lebi, showuserbean.getJinbi()));
			tv_lebi.setText(result);
		}

	}

	@Override
	void bindEvent() {
		// A tap on ll_layout hides the keyboard; the back, next and refresh buttons are routed
		// through onClick by view id.
		ll_layout.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		view.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		bt_refresh.setOnClickListener(this);

		rg_jine.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// 点击充值按钮，设置数量
				int padding = tv_next.getPaddingBottom();
				tv_next.setBackgroundResource(R.drawable.mshow_selector_bg_yellow);
				tv_next.setPadding(padding, padding, padding, padding);
				// hideSoftInputFromWindow returns true only when the keyboard was open, so the
				// change is treated as coming from the custom field: the typed text becomes money
				// and rb_other is checked, which fires this listener again with the keyboard
				// already hidden and so takes the else branch.
				if (mInputMethodManager
						.hideSoftInputFromWindow(et_other
								.getApplicationWindowToken(),
								0)) {
					money = et_other.getText().toString();
					rb_other.setChecked(true);
				} else {
					// 设置单选框
					if (checkedId == R.id.rb10) {
						money = "10";
					} else if (checkedId == R.id.rb20) {
						money = "20";
					} else if (checkedId == R.id.rb50) {
						money = "50";
					} else if (checkedId == R.id.rb100) {
						money = "100";
					} else if (checkedId == R.id.rb500) {
						money = "500";
					} else if (checkedId == R.id.rb1000) {
						money = "1000";
					} else if (checkedId == R.id.rb5000) {
						money = "5000";
					} else if (checkedId == R.id.rb10000) {
						money = "10000";
					} else if (checkedId == R.id.rb_other) {
						money = et_other.getText().toString();
					}
					// The custom amount field is editable only while rb_other is checked.
					if (checkedId == R.id.rb_other) {
						et_other.setEnabled(true);
					} else {
						et_other.setEnabled(false);
					}
				}
				
			}
		});

		et_other.addTextChangedListener(new TextWatcher() {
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

				// Every edit replaces money, so the latest typed text wins; clearing the field
				// makes money empty, which loadPayData rejects with a prompt.
				money = s.toString();
			}
		});
	}

	@Override
	Handler bindHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_DATA_REFRESH_SUCCESS:
					break;
				case MSG_DATA_REFRESH_FAIL:
					break;
				case MSG_DATA_LOAD_SUCCESS:
					break;
				case MSG_DATA_LOAD_FAIL:
					break;
				}
			}
		};
	}


	/**
	 * Starts at "0", which loadPayData treats like an empty amount.
	 */
	String money = "0";

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_back) {
			// Pops this fragment when something is on the back stack, otherwise closes the hosting
			// activity.
			if(getFragmentManager().getBackStackEntryCount()>0)
			{
				getFragmentManager().popBackStack();
			}
			else
			{
				getActivity().finish();
			}
		} else if (id == R.id.tv_next) {
			// The event is logged with the current amount before validation, so it is recorded
			// even when the amount is then rejected.
			ShowBIHelper.beginSetEvent("商城购买金额-充值")
					.addParam("具体ID", money).end();

			loadPayData();
		} else if (id == R.id.ll_layout) {
			hideSoftInput(et_other);
		} else if (id == R.id.bt_refresh) {
			// 重新加载数据
			loadUserInfoData(true);
		}
	}

	/**
	 * 加载用户信息
	 * 
	 * @param ifShowProgress
	 */
	void loadUserInfoData(boolean ifShowProgress) {
		// The dialog is always created but shown only on request; the callbacks check isShowing
		// before dismissing, so both cases work.
		final Dialog progress = DialogUtil.createProgressDialog(mContext);
		if (ifShowProgress) {
			progress.show();
		}
		dataloadListner = new RequestManager.DataLoadListener() {

			@Override
			public void onSuccess(int errorcode, String result) {
				// Responses that arrive after the fragment is detached are dropped, since
				// getActivity returns null then.
				if (getActivity() == null) {
					return;
				}
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				ShowGetUserInfoParser parser = new ShowGetUserInfoParser(result);
				// A failed parse or a null bean leaves both the screen and the database unchanged.
				if (parser.isSucc()) {
					ShowUserBean bean = parser.showuserbean;
					if (bean != null) {
						mShowUserBean = bean;
						// 绑定用户信息
						bindDataUserInfo(mShowUserBean);
						// 更新本地数据库
						UserDBUtil.addShowUser(mShowUserBean);

					}
				}
			}

			@Override
			public void onCacheLoaded(String jsonResult) {

			}

			@Override
			public void onFailure(Throwable error, String arg1) {
				if (getActivity() == null) {
					return;
				}
				UIHelper.toast(mContext, error);
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
			}
		};

		// 调用接口
		com.zenlanor.lib.net.Request req = RequestBuilder.getShowI_infoRequest();
		RequestManager.requestData(req, dataloadListner,
				504);
	}

	private boolean mIsloading = false;

	/**
	 * 获取充值金额充值
	 */
	void loadPayData() {
		// Re-entry guard: each failure branch below resets the flag, while the path that reaches
		// gotoPay leaves it set until onResume.
		if (!mIsloading) {
			mIsloading = true;
			if (!TextUtils.isEmpty(money)) {

				// Both "" and "0" are rejected with the same prompt; any other string is passed to
				// the order request as it stands.
				if (!money.equals("0")) {
					// Copies money so the request uses the amount from the moment of the tap, even
					// if the field changes while the dialog is up.
					final String _money = money;

					final Dialog progress = DialogUtil
							.createProgressDialog(mContext);
					progress.show();

					RequestManager.DataLoadListener dataloadListner = new RequestManager.DataLoadListener() {

						@Override
						public void onSuccess(int errorcode, String result) {
							if (getActivity() == null) {

								return;
							}

							if (progress != null && progress.isShowing()) {
								progress.dismiss();
							}
							ShowCrtpayParser parser = new ShowCrtpayParser(
									result);
							if (parser.isSucc()) {
								ShowCrtpayBean bean = parser.bean;
								if (bean != null) {

									gotoPay(bean);
								}
							} else {
								// A server-side failure releases the guard and shows the server's
								// message.
								mIsloading = false;
								UIHelper.toast(mContext, parser.getMsg());
							}
						}

						@Override
						public void onCacheLoaded(String jsonResult) {

						}

						@Override
						public void onFailure(Throwable error, String arg1) {
							if (getActivity() == null) {
								return;
							}
							mIsloading = false;
							UIHelper.toast(mContext, error);
							if (progress != null && progress.isShowing()) {
								progress.dismiss();
							}
						}
					};

					// 调用接口
					com.zenlanor.lib.net.Request req = RequestBuilder
							.getShowCrtpay(_money);
					RequestManager.requestData(req, dataloadListner,
							504);
				} else {
					mIsloading = false;
					UIHelper.toast(mContext, "请输入充值金额");
				}
			} else {
				mIsloading = false;
				UIHelper.toast(mContext, "请输入充值金额");
			}
		}
	}
    public void gotoPay(ShowCrtpayBean bean){
    	
    	// Order fields come from the server bean, while sign and uid come from the logged-in user
    	// that PPUtil returns.
    	PPUserBean user=PPUtil.getLoginedUser();
    	
    	String cyOrderId=bean.getBpOrderId();
    	String gameName=bean.getGoodsName();
    	String srcMoney=bean.getTotalPriceStr();
		String describe=bean.getContent();
		
		String sign=user.getPprdig();
		String uid=user.getPpinf();
		String resultUrl=bean.getNotifyUrl();
		// Constructor order is order id, goods name, price string, description, sign and uid; the
		// notify URL and remark are set afterwards.
		OrderParams params=new OrderParams(cyOrderId, gameName, srcMoney, describe, sign, uid);
		params.setNotifyUrl(resultUrl);
		String remark="17173秀场充值备注";
		params.setRemark(remark);
		
    	
    	// The SDK reports the outcome through these callbacks; only onSuccess leads to more work.
    	PassportUILib.pay(mContext, params, new PayCallBack() {

			@Override
			public void onSuccess(int type) {
				// Maps the platform type to a label; an unknown type leaves it empty, so the toast
				// shows only the success suffix.
				String typeName="";
				if (type==PassportUILib.PAY_PLATFORM_WEIXIN) {
					typeName="微信";
				}else if (type==PassportUILib.PAY_PLATFORM_UNION) {
					typeName="银联";
				}else if (type==PassportUILib.PAY_PLATFORM_ALIPAY) {
					typeName="支付宝";
				}
				
				Toast.makeText(mContext,typeName+"支付成功", Toast.LENGTH_SHORT).show();
				
				// This dialog stays up for the whole ten second wait and the delayed runnable
				// closes it.
				final Dialog progress = DialogUtil.createProgressDialog(mContext);
				progress.show();
				final ShowCrtpayBean bean2=bean;
				// Records the recharge with the current money field, which is not read from the
				// order bean.
				ShowBIHelper.addShowMoudleRechargeEvent( 
						mContext, 
						mShowUserBean.getUserId(), 
						money);
				// 10秒后查询支付结果
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						progress.dismiss();
						loadCheckPay(bean2);
						
						Toast.makeText(mContext, "订单号验证："+bean2.getBpOrderId(), Toast.LENGTH_SHORT).show();
					}
				}, 10000);
			}

			@Override
			public void onFailed(int type, String message) {
				if (type==PassportUILib.PAY_PLATFORM_WEIXIN) {
				}else if (type==PassportUILib.PAY_PLATFORM_UNION) {
				}else if (type==PassportUILib.PAY_PLATFORM_ALIPAY) {
				}
				// A failed payment is only logged; a null message is replaced by a fixed text.
				Log.i("info", (message==null?"message为null":message));
			}

			@Override
			public void onExit() {
				Toast.makeText(mContext,"关闭支付", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void unautherized() {
				Toast.makeText(mContext,"未登录", Toast.LENGTH_SHORT).show();
			}
			
		});
    }
	void loadCheckPay(final ShowCrtpayBean bean) {

		// Without an order id no dialog appears and nothing is queried.
		if (!TextUtils.isEmpty(bean.getBpOrderId())) {

			final Dialog progress = DialogUtil.createProgressDialog(mContext);
			progress.show();

			RequestManager.DataLoadListener dataloadListner = new RequestManager.DataLoadListener() {

				@Override
				public void onSuccess(int errorcode, String result) {
					try {
						if (progress != null && progress.isShowing()) {
							progress.dismiss();
						}
						ShowPayStatusParser parser = new ShowPayStatusParser(
								result);
						if (parser.isSucc()) {
							// Only the literal status "PAYED" counts as paid; any other status
							// opens a dialog telling the user the recharge failed.
							if (parser.bean.getStatus().equals("PAYED")) {
								UIHelper.toast(mContext, "订单支付成功");
								// The user bean from the response replaces and persists the
								// current one only when a user was already loaded.
								if (mShowUserBean != null) {
									if (parser.bean != null) {

										ShowUserBean showUserBean = parser.showUserBean;
										if (showUserBean != null) {

											mShowUserBean = showUserBean;
											bindDataUserInfo(mShowUserBean);
											// 更新本地数据库
											UserDBUtil
													.addShowUser(mShowUserBean);
										}

										// 计算网站用户的乐币数量
										Float lebi = 0.0f;
										// The price string is scaled by 100, e.g. "10" gives
										// 1000.0; an empty price leaves the value at 0.
										if (!TextUtils.isEmpty(bean
												.getTotalPriceStr())) {
											lebi = 100 * Float
													.valueOf(bean
															.getTotalPriceStr());
										}
									}

								}

							} else {
								ShowPublicTools.createCommonDialog(mContext,
										new DialogUtil.CustomDialogCallBack() {

											@Override
											public void OkClick() {

											}

											@Override
											public void CancelClick() {

											}
										}, "提示", "充值失败，请拨打客服电话咨询", "确定",
										null).show();
							}
						} else {
							UIHelper.toast(mContext, "系统繁忙");
						}

					} catch (Exception e) {
						// Any exception while handling the response only closes the dialog, and no
						// message is shown.
						if (progress != null && progress.isShowing()) {
							progress.dismiss();
						}
					}

				}

				@Override
				public void onCacheLoaded(String jsonResult) {

				}

				@Override
				public void onFailure(Throwable error, String arg1) {
					// A network failure shows the error and closes the dialog.
					UIHelper.toast(mContext, error);
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
				}
			};

			// 调用接口
			com.zenlanor.lib.net.Request req = RequestBuilder
					.getShowStofpay(bean.getBpOrderId());
			RequestManager.requestData(req, dataloadListner,
					504);
		}
	}

	/**
	 * 隐藏输入法
	 * 
	 * @param v
	 */
	public boolean hideSoftInput(View v) {
		boolean espand = false;
		// isActive(v) is true when v is the view the input method is serving; the return value
		// tells whether a hide was requested.
		if (mInputMethodManager.isActive(v)) {
			mInputMethodManager.hideSoftInputFromWindow(
					v.getApplicationWindowToken(), 0);
			espand = true;
		}
		return espand;
	}

	/**
	 * Takes no arguments; the fragment reads nothing from its arguments.
	 */
	public static ShowShopRechargeFragment newInstance() {
        ShowShopRechargeFragment fragment = new ShowShopRechargeFragment();
        return fragment;
    }

}
