/*
 * Shows the VIP purchase page for one VIP kind, yellow or purple, chosen by an int type passed in
 * the fragment arguments together with a prop bean and its priced items. onCreateView runs a fixed
 * order: it binds the handler, reads the arguments, finds the views and attaches clicks. It then
 * fills the title, a banner scaled to the screen width, the price grid and the list of rights. The
 * price grid and rights list are sized to the full height of their content, and are filled only
 * when both the prop and its items arrived. loadDataBuyVip posts a buy request for one price item
 * and reports the result by toast, with a progress dialog held in a field between the call and its
 * callback.
 */
package com.zenlanor.meinvshow.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.lib.net.Request;
import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.lib173.db.UserDBUtil;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.ShowMainApplication;
import com.zenlanor.meinvshow.adapter.LebiPriceGridViewAdapter;
import com.zenlanor.meinvshow.bean.ShowPropBean;
import com.zenlanor.meinvshow.bean.ShowPropItemBean;
import com.zenlanor.meinvshow.bean.ShowUserBean;
import com.zenlanor.meinvshow.common.ShowUtil;
import com.zenlanor.meinvshow.parser.ShowCommonParser;
import com.zenlanor.meinvshow.request.RequestBuilder;
import com.zenlanor.meinvshow.util.DialogUtil;
import com.zenlanor.meinvshow.util.EventReporter2;
import com.zenlanor.meinvshow.util.ListViewUtils;
import com.zenlanor.meinvshow.util.ShowBIHelper;
import com.zenlanor.meinvshow.util.StringUtils;
import com.zenlanor.meinvshow.util.UIHelper;

import java.util.ArrayList;

public class ShowShopVipFragment extends ShowBaseFragment implements View.OnClickListener {
    /**
     * Taken from getActivity() in onCreate, so it is null until then, and the view, dialog and
     * toast calls below depend on that having run.
     */
    protected Context mContext;
    View view;
    TextView tv_title;
    ImageView iv_back;
    GridView mLebiPriceGridView;
    ListView lv_vip_rights;
    TextView tv_levelreq;
    ImageView mVipBannerImgView;

    private static final int MSG_DATA_REFRESH_SUCCESS = 1;
    private static final int MSG_DATA_REFRESH_FAIL = 2;
    private static final int MSG_DATA_LOAD_SUCCESS = 3;
    private static final int MSG_DATA_LOAD_FAIL = 4;
    private ShowUserBean loginShowUser;

    private RequestManager.DataLoadListener dataloadListner;
    Dialog progress;
    /**
     * Starts empty so the rights adapter reports zero rows; bindData replaces it with the
     * ;-separated parts of the prop description.
     */
    private String[] rights = new String[] {};

    private final static String TAG = "ShowShopVipFragment";
    public final static int EXTRARS_VIP_P = 2;// 类型，紫色vip
    public final static int EXTRARS_VIP_Y = 1;// 类型，黄色vip
    /**
     * Read from the arguments; any value other than EXTRARS_VIP_Y, including 0 when the key is
     * absent, takes the purple branches below.
     */
    int mtype;
    private ShowPropBean showPropBean;
    private ArrayList<ShowPropItemBean> showPropItemBeans;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once per fragment instance; the buy callback uses it only for the analytics
        // event and skips that event when it is null.
        loginShowUser = UserDBUtil.getLoginShowUser();
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mshow_fragment_shop_vip, container, false);
        mHandler = bindHandler();
        // getExtras must run before bindData because mtype and the prop beans decide the title,
        // banner and lists, and findViews must run before bindData because bindData writes into
        // those views.
        getExtras();
        findViews();
        bindEvent();
        bindData();
        // The page-start event is named by VIP kind so the two kinds are counted as separate
        // pages.
        if (mtype == EXTRARS_VIP_Y) {
            EventReporter2.onPageStart(mContext, "商城/购买黄色VIP页", null);
        } else {
            EventReporter2.onPageStart(mContext, "商城/购买紫色VIP页", null);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    void getExtras() {
        if (getArguments() != null) {
            // getInt reads back the boxed Integer that newInstance stored with putSerializable
            // under the same key; a missing key gives 0.
            this.mtype = getArguments() != null ? getArguments().getInt(EXTRARS_KEY_TYPE) : EXTRARS_VIP_Y;
            this.showPropBean = (ShowPropBean) getArguments().getSerializable(EXTRARS_KEY_PROP);
            this.showPropItemBeans = (ArrayList<ShowPropItemBean>) getArguments().getSerializable(
                    EXTRARS_KEY_PROPITEMS);
        }
    }

    @Override
    void findViews() {
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        mLebiPriceGridView = (GridView) view.findViewById(R.id.lebi_price_gridview);
        tv_levelreq = (TextView) view.findViewById(R.id.tv_levelreq);
        lv_vip_rights = (ListView) view.findViewById(R.id.lv_vip_rights);
        mVipBannerImgView = (ImageView) view.findViewById(R.id.vip_banner);
    }

    @Override
    void bindData() {
        // showPropBean may be missing here, in which case the adapter gets no prop name and is
        // not attached by the null check further down.
        LebiPriceGridViewAdapter lebiPriceGridViewAdapter = new LebiPriceGridViewAdapter(mContext,
                mtype == EXTRARS_VIP_Y ? LebiPriceGridViewAdapter.VIP_TYPE.YELLOW_VIP
                        : LebiPriceGridViewAdapter.VIP_TYPE.PURPLE_VIP,
                showPropBean != null ? showPropBean.getPropName() : null);
        // The item list is handed over even when null, because the adapter is only attached to the
        // grid after the null check below.
        lebiPriceGridViewAdapter.setShowPropItemList(showPropItemBeans);
        if (mtype == EXTRARS_VIP_Y) {
            tv_title.setText(getResources().getString(R.string.mshow_show_buy_vip_y));
            Drawable drawable = getResources().getDrawable(R.drawable.mshow_icon_vip_y_banner);
            // The banner keeps the drawable's aspect ratio at full screen width: a 720x240
            // drawable gives ratio 3, so on a 1080-pixel-wide screen the height becomes 1080 / 3 =
            // 360.
            float ratio = (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
            LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) mVipBannerImgView.getLayoutParams();
            layoutparams.height = (int) (ShowMainApplication.screenWidth / ratio);
            mVipBannerImgView.setLayoutParams(layoutparams);
            mVipBannerImgView.setImageDrawable(drawable);
        } else {
            tv_title.setText(getResources().getString(R.string.mshow_show_buy_vip_p));
            Drawable drawable = getResources().getDrawable(R.drawable.mshow_icon_vip_p_banner);
            // Same sizing as the yellow branch, using the purple banner drawable.
            float ratio = (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
            LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) mVipBannerImgView.getLayoutParams();
            layoutparams.height = (int) (ShowMainApplication.screenWidth / ratio);
            mVipBannerImgView.setLayoutParams(layoutparams);
            mVipBannerImgView.setImageDrawable(drawable);
        }

        if (showPropBean != null && showPropItemBeans != null) {
            String text = String.format(getString(R.string.mshow_show_levelreq, showPropBean.getLevelReq()));
            // Html.fromHtml lets the level-requirement string resource carry markup around the
            // level value.
            Spanned levelreq = Html.fromHtml(text);
            tv_levelreq.setText(levelreq);
            mLebiPriceGridView.setAdapter(lebiPriceGridViewAdapter);
            // Must run after setAdapter, since it reads the item count and item views from the
            // grid's adapter.
            relayoutLebiPriceGridView(mLebiPriceGridView);
            // Each ;-separated segment of the description becomes one row; for "a;b;c" the list
            // shows three rows.
            rights = StringUtils.split(showPropBean.getMdescription(), ";");
            // Rows reuse convertView and inflate the row layout only when none is recycled; the
            // row text is read from rights by position, not through getItem.
            lv_vip_rights.setAdapter(new BaseAdapter() {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = View.inflate(mContext, R.layout.mshow_show_item_rights_vip, null);
                    }
                    TextView tv_right = (TextView) convertView.findViewById(R.id.tv_right);
                    tv_right.setText(rights[position]);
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

            ListViewUtils lvutil = new ListViewUtils();
            // Sizes the rights list from its rows after the adapter is set, so every right shows
            // without scrolling inside the page.
            lvutil.setListViewHeightBasedOnChildren(lv_vip_rights);

        }
    }

    /**
     * Fixes the grid height to fit all rows, treating the grid as two columns: rows = (count + 1)
     * / 2. For 5 items that gives 3 rows, 2 gaps of the vertical-space dimension, and the measured
     * heights of items 0, 1 and 2 as row heights; 40 pixels are added on top.
     */
    private void relayoutLebiPriceGridView(GridView gridView) {
        int totalHeight = 0;
        int verticalSpace = 0;
        int count = gridView.getAdapter().getCount();
        verticalSpace = (int) getResources().getDimension(R.dimen.lebi_gridview_vetical_space)
                * ((count + 1) / 2 - 1);
        for (int i = 0; i < (count + 1) / 2; i++) {
            // 测量Item的高度
            View listItem = gridView.getAdapter().getView(i, null, gridView);
            // measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural height
            // regardless of the grid's width.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight(); // 计算所有子项的高度
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                totalHeight + verticalSpace + 40);
        gridView.setLayoutParams(params);
    }

    @Override
    void bindEvent() {
        iv_back.setOnClickListener(this);
        // Registering the root makes it clickable, so taps on empty areas stop at this fragment
        // rather than reaching views beneath it; onClick has no case for it.
        view.setOnClickListener(this);
    }

    @Override
    Handler bindHandler() {
        return new Handler() {
            public void handleMessage(Message msg) {
                int event = msg.what;
            };
        };
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow has a case; it pops this fragment off the back stack.
        switch (v.getId()) {
        case R.id.iv_back:
            getFragmentManager().popBackStack();
            break;
        }
    }

    /**
     * Shows a progress dialog, then sends a buy request built from the item's id and prop id; the
     * listener dismisses the dialog on either outcome. propItem must be non-null, since its ids
     * are read to build the request.
     */
    void loadDataBuyVip(final ShowPropItemBean propItem) {

        progress = DialogUtil.createProgressDialog(mContext);
        progress.show();
        dataloadListner = new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // The response can arrive after the fragment has left its activity; returning
                // early keeps toasts and dialogs off a detached fragment.
                if (getActivity() == null) {
                    return;
                }
                progress.dismiss();
                ShowCommonParser parser = new ShowCommonParser(content);
                if (parser.isSucc()) {
                    UIHelper.toast(mContext, "购买成功");
                    // The purchase event is recorded only when the user, item and prop are all
                    // known; its name joins the prop name and the item name.
                    if (loginShowUser != null && propItem != null && showPropBean != null) {
                        ShowBIHelper.addShowMoudleGoodsEvent(mContext, loginShowUser.getUserId(), "vip",
                                propItem.getId(), showPropBean.getPropName() + propItem.getPropName());
                    }

                } else {
                    UIHelper.toast(mContext, "购买失败：" + parser.getMsg());
                    // A failure whose code equals this value also opens the recharge dialog after
                    // the error toast.
                    if (parser.getCode().equals("200000")) {
                        ShowUtil.showRechargeDialog(mContext);
                    }
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (getActivity() == null) {
                    return;
                }
                progress.dismiss();
                UIHelper.toast(mContext, error);
            }

            @Override
            public void onCacheLoaded(String content) {

            }
        };
        Request req = RequestBuilder.getShowBuyPropRequest(propItem.getId(), propItem.getPropId());
        RequestManager.requestData(req, dataloadListner, 504);
    }


    /**
     * Builds the fragment with its arguments under the keys that getExtras reads back.
     */
    public static ShowShopVipFragment newInstance(int type, ShowPropBean showPropBean, ArrayList<ShowPropItemBean> showPropItemBeans) {
        ShowShopVipFragment f = new ShowShopVipFragment();

        Bundle args = new Bundle();
        args.putSerializable(EXTRARS_KEY_TYPE, type);
        args.putSerializable(EXTRARS_KEY_PROP, showPropBean);
        args.putSerializable(EXTRARS_KEY_PROPITEMS, showPropItemBeans);
        f.setArguments(args);

        return f;
    }

    public static final String EXTRARS_KEY_TYPE = "EXTRARS_KEY";
    public static final String EXTRARS_KEY_PROP = "EXTRARS_KEY_PROP";
    public static final String EXTRARS_KEY_PROPITEMS = "EXTRARS_KEY_PROPITEMS";

}
