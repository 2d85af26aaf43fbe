/*
 * Shows a shop list of numbers for sale, grouped by key, and lets a logged-in user buy one.
 * bindData adds an "all" header row to the group dropdown and starts loadNetData. A successful
 * reply replaces haobeansMap and rebuilds allhaobeans as every group joined in map order.
 * refreshUI then rebuilds both the two-column number list and the group dropdown. The selected key
 * mkey decides which group bindListHao copies into tmphaobeans, the list the adapter reads. A buy
 * tap on an item with status SALE checks login, asks for confirmation, sends the purchase through
 * loadDataBuyHao, and on success reloads the whole list.
 */
package com.zenlanor.meinvshow.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.lib.net.Request;
import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.lib.net.RequestManager.DataLoadListener;
import com.zenlanor.lib173.db.UserDBUtil;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.adapter.BaseMutiRowAdapter;
import com.zenlanor.meinvshow.bean.ShowHaoBean;
import com.zenlanor.meinvshow.bean.ShowUserBean;
import com.zenlanor.meinvshow.common.ShowUtil;
import com.zenlanor.meinvshow.parser.GdnoActionParser;
import com.zenlanor.meinvshow.parser.ShowCommonParser;
import com.zenlanor.meinvshow.request.RequestBuilder;
import com.zenlanor.meinvshow.util.DialogUtil;
import com.zenlanor.meinvshow.util.DialogUtil.CustomDialogCallBack;
import com.zenlanor.meinvshow.util.PPUtil;
import com.zenlanor.meinvshow.util.PhoneUtils;
import com.zenlanor.meinvshow.util.UIHelper;
import com.zenlanor.meinvshow.view.NormalEmptyView;

import java.util.ArrayList;
import java.util.List;

public class ShowShopHaoFragment extends ShowBaseFragment implements OnClickListener
{

    private static final String TAG = "ShowShopHaoFragment";
    private static final int MSG_DATA_REFRESH_SUCCESS = 1;
    private static final int MSG_DATA_REFRESH_FAIL = 2;
    private static final int MSG_DATA_LOAD_SUCCESS = 3;
    private static final int MSG_DATA_LOAD_FAIL = 4;
    private DataLoadListener dataloadListner;
    protected Context mContext;

    View view;
    /**
     * Groups from the server, keyed by a label; replaced as a whole on each successful load. Key
     * order sets the row order of the dropdown, because bindAllHao reads keys by index.
     */
    private ArrayMap<String, List<ShowHaoBean>> haobeansMap = new ArrayMap<String, List<ShowHaoBean>>();
    /**
     * Every group's items joined in map order; cleared and refilled in place on each successful
     * load.
     */
    private List<ShowHaoBean> allhaobeans = new ArrayList<ShowHaoBean>();
    /**
     * The list the two-column adapter reads; bindListHao refills this same instance, so
     * getDataList and the divider logic both see the current selection.
     */
    private List<ShowHaoBean> tmphaobeans = new ArrayList<ShowHaoBean>();
    View headerview;
    View footerview;
    View v_hao_all;
    TextView tv_title;
    TextView tv_all;
    ListView lv_haos;
    ListView lv_hao_all;
    ImageView iv_back;
    NormalEmptyView nev_empty;
    Dialog progress;
    private int index = -1;
    private final static String mkey_all = "全部靓号";
    /**
     * Selected group key; bindListHao resets it to mkey_all whenever the key is missing from the
     * current map.
     */
    private String mkey = mkey_all;
    private DataLoadListener dataloadListnerbuyhao;
    private ShowUserBean loginShowUser;

    public ShowShopHaoFragment()
    {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        // Read once when the fragment is created; not refreshed after a later login.
        loginShowUser = UserDBUtil.getLoginShowUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.mshow_fragment_shop_hao, container, false);
        // Inflated once; bindListHao removes and re-adds it on each bind so the list never holds
        // two copies.
        headerview = inflater.inflate(R.layout.mshow_listview_line, null, false);
        mHandler = bindHandler();
        getExtras();
        findViews();
        bindEvent();
        bindData();
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * True once at least 30 minutes (1,800,000 ms) have passed; for example, a cacheTime 1,000,000
     * ms before now gives false.
     */
    public boolean isAfter30Min(long cacheTime)
    {
        long now = System.currentTimeMillis();
        return now - cacheTime >= 1000 * 60 * 30;
    }

    @Override
    void getExtras()
    {
    }

    @Override
    void findViews()
    {
        tv_title = (TextView)view.findViewById(R.id.tv_title);
        tv_all = (TextView)view.findViewById(R.id.tv_all);
        iv_back = (ImageView)view.findViewById(R.id.iv_back);
        lv_haos = (ListView)view.findViewById(R.id.lv_haos);
        lv_hao_all = (ListView)view.findViewById(R.id.lv_hao_all);
        v_hao_all = view.findViewById(R.id.v_hao_all);
        nev_empty = (NormalEmptyView)view.findViewById(R.id.nev_empty);
    }

    @Override
    void bindData()
    {
        // The empty view starts as type 1; bindListHao switches it to type 3 once a bind yields no
        // items.
        nev_empty.setEmptyType(1);
        lv_haos.setEmptyView(nev_empty);
        lv_hao_all.setVisibility(View.GONE);
        v_hao_all.setVisibility(View.GONE);

        // Header row of the dropdown that selects every number. Because it is a ListView header,
        // the wrapped adapter's positions in bindAllHao still start at 0 for the first map key.
        View convertView = View.inflate(mContext, R.layout.mshow_item_hao_all, null);
        TextView tv_number = (TextView)convertView.findViewById(R.id.tv_number);

        tv_number.setText(mkey_all);
        convertView.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The dropdown is open when this row is tapped, so changeState closes it before
                // the list is rebound to all items.
                mkey = mkey_all;
                changeState();
                bindListHao();
            }
        });
        lv_hao_all.addHeaderView(convertView);

        loadNetData(); // 加载网络数据
    }

    @Override
    void bindEvent()
    {
        iv_back.setOnClickListener(this);
        view.setOnClickListener(this);
        tv_all.setOnClickListener(this);
        v_hao_all.setOnClickListener(this);
    }

    void loadNetData()
    {
        // Without a network only a toast is shown; the request is still sent and its failure
        // callback refreshes the UI.
        if (!PhoneUtils.isNetworkAvailable(mContext))
        {
            UIHelper.toast(mContext, mContext.getString(R.string.mshow_no_net));
        }
        dataloadListner = new DataLoadListener()
        {

            @Override
            public void onSuccess(int statusCode, String content)
            {
                GdnoActionParser gdnoActionParser = new GdnoActionParser(content);

                // Only code "000000" replaces the data; any other code keeps the previous map and
                // items, but the UI is still refreshed below.
                if (gdnoActionParser.getCode().equals("000000"))
                {
                    haobeansMap = gdnoActionParser.showHaoBeans;
                    allhaobeans.clear();
                    for (int i = 0; i < haobeansMap.size(); i++)
                    {
                        allhaobeans.addAll(haobeansMap.valueAt(i));
                    }
                }

                // Once the fragment is detached, getActivity is null and its views and resources
                // should not be touched, so the refresh is skipped.
                if (getActivity() != null)
                {
                    refreshUI();
                }
            }

            @Override
            public void onFailure(Throwable error, String errMsg)
            {
                // On failure the UI is rebuilt from whatever data is already held, so a first
                // failed load shows the empty view.
                if (getActivity() != null)
                {
                    refreshUI();
                }
            }

            @Override
            public void onCacheLoaded(String content)
            {
            }
        };
        Request req = RequestBuilder.getShowGdnoRequest();
        RequestManager.requestData(req, dataloadListner, 504);
    }

    void loadDataBuyHao(final ShowHaoBean bean)
    {
        // A new dialog is created for each purchase and stored in the field that both callbacks
        // dismiss.
        progress = DialogUtil.createProgressDialog(mContext);
        progress.show();
        dataloadListnerbuyhao = new DataLoadListener()
        {

            @Override
            public void onSuccess(int statusCode, String content)
            {
                if (getActivity() != null)
                {
                    progress.dismiss();

                    ShowCommonParser parser = new ShowCommonParser(content);
                    if (parser.isSucc())
                    {
                        UIHelper.toast(mContext, "购买成功");
                        if (loginShowUser != null)
                        {
                        }
                        // Reloads the list so the bought number shows as sold.
                        loadNetData();
                    }
                    else
                    {
                        UIHelper.toast(mContext, "购买失败：" + parser.getMsg());
                        // Code "200000" also opens the recharge dialog, on top of the failure
                        // toast.
                        if (parser.getCode().equals("200000"))
                        {
                            ShowUtil.showRechargeDialog(mContext);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String errMsg)
            {
                if (getActivity() != null)
                {
                    progress.dismiss();
                    UIHelper.toast(mContext, error);
                }
            }

            @Override
            public void onCacheLoaded(String content)
            {
            }
        };
        // The purchase is identified only by the number string from getMasterNo.
        Request req = RequestBuilder.getShowMn_buyRequest(bean.getMasterNo());
        RequestManager.requestData(req, dataloadListnerbuyhao, 504);
    }

    void loadLocalData()
    {

    }

    /** 刷新UI */
    private void refreshUI()
    {
        bindListHao();
        bindAllHao();
    }

    public void bindListHao()
    {
        // Falls back to all items when all is selected or when the chosen key is absent, such as
        // after a reload that drops that group.
        if (mkey.equals(mkey_all) || haobeansMap.get(mkey) == null)
        {
            tmphaobeans.clear();
            tmphaobeans.addAll(allhaobeans);
            mkey = mkey_all;
        }
        else
        {
            tmphaobeans.clear();
            tmphaobeans.addAll(haobeansMap.get(mkey));
        }

        changeTv_allTitle(mkey);

        lv_haos.setVisibility(View.VISIBLE);
        // Removing before adding keeps exactly one header across repeated binds.
        lv_haos.removeHeaderView(headerview);
        lv_haos.addHeaderView(headerview);
        // A new adapter is built on every bind; it lays out tmphaobeans two items per row.
        BaseMutiRowAdapter<List> baseMutiRowAdapter = new BaseMutiRowAdapter<List>(mContext)
        {

            @Override
            protected int getRowNum()
            {
                return 2;
            }

            @Override
            protected List getDataList()
            {
                return tmphaobeans;
            }

            @Override
            protected View getChildItemView(int position)
            {
                View convertView = View.inflate(mContext, R.layout.mshow_item_hao, null);
                return convertView;
            }

            @Override
            protected void data2ChildItemView(View childItemView, Object object)
            {
                final ShowHaoBean obj = (ShowHaoBean)object;

                TextView tv_number = (TextView)childItemView.findViewById(R.id.tv_number);
                TextView tv_song = (TextView)childItemView.findViewById(R.id.tv_song);
                TextView tv_price = (TextView)childItemView.findViewById(R.id.tv_price);
                ImageView iv_buy = (ImageView)childItemView.findViewById(R.id.iv_buy);
                View v_line_right = childItemView.findViewById(R.id.v_line_right);
                View v_line_bottom = childItemView.findViewById(R.id.v_line_bottom);
                tv_number.setText(obj.getMasterNo());
                // Both fields are parsed with Integer.valueOf, so a non-numeric value throws
                // NumberFormatException while the row is bound.
                int price = Integer.valueOf(obj.getPrice());
                int presentmoney = Integer.valueOf(obj.getPresentMoney());
                tv_song.setText(Html
                        .fromHtml(getString(R.string.mshow_show_hao_text2, presentmoney + "")));
                // The int sum is computed before the string append: price 100 and presentmoney 20
                // give "120", not "10020".
                tv_price.setText(Html.fromHtml(getString(R.string.mshow_show_hao_text1, price
                        + presentmoney + "")));

                // divider lines: no right line on the second column, no bottom line on the last row
                int position = tmphaobeans.indexOf(object);
                if (position % 2 == 1)
                {
                    v_line_right.setVisibility(View.INVISIBLE);
                }
                else
                {
                    v_line_right.setVisibility(View.VISIBLE);
                }
                if (tmphaobeans.size() % 2 == 0)
                {
                    if (position >= tmphaobeans.size() - 2)
                    {
                        v_line_bottom.setVisibility(View.GONE);
                    }
                    else
                    {
                        v_line_bottom.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (position >= tmphaobeans.size() - 1)

                    {
                        v_line_bottom.setVisibility(View.GONE);
                    }
                    else
                    {
                        v_line_bottom.setVisibility(View.VISIBLE);
                    }
                }

                // Only status "SALE" gets the buy button. Any other status shows the sold image
                // and has its click listener cleared.
                if (obj.getStatus().equals("SALE"))
                {
                    iv_buy.setImageResource(R.drawable.mshow_shop_buy_now);
                    iv_buy.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // A user who is not logged in gets the login dialog and no purchase
                            // request.
                            if (!PPUtil.isLogined())
                            {
                                PPUtil.showLoginDialog(mContext);
                            }
                            else
                            {
                                DialogUtil.createCommonDialog(mContext, new CustomDialogCallBack()
                                {
                                    @Override
                                    public void OkClick()
                                    {
                                        // The purchase starts only after the user confirms in the
                                        // dialog.
                                        loadDataBuyHao(obj);
                                    }

                                    @Override
                                    public void CancelClick()
                                    {
                                    }
                                }, "提示", "确认购买", "确定", "取消").show();
                            }
                        }
                    });
                }
                else
                {
                    iv_buy.setImageResource(R.drawable.mshow_shop_saled);
                    iv_buy.setOnClickListener(null);
                }
            }
        };
        lv_haos.setAdapter(baseMutiRowAdapter);

        // An empty selection switches the empty view to type 3; the list's empty view then shows
        // in place of rows.
        if (tmphaobeans == null || tmphaobeans.size() == 0)
        {
            nev_empty.setEmptyType(3);
        }
        baseMutiRowAdapter.notifyDataSetChanged();
    }

    public void bindAllHao()
    {
        // One row per map key. Tapping a row stores that key in mkey, closes the dropdown through
        // changeState, and rebinds the list.
        lv_hao_all.setAdapter(new BaseAdapter()
        {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent)
            {
                String number = haobeansMap.keyAt(position);
                if (convertView == null)
                {
                    convertView = View.inflate(mContext, R.layout.mshow_item_hao_all, null);
                }
                TextView tv_number = (TextView)convertView.findViewById(R.id.tv_number);

                // Each key is shown with a suffix; changeTv_allTitle uses the same suffix so the
                // title matches the row.
                tv_number.setText(number + "位靓号");

                convertView.setOnClickListener(new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        mkey = haobeansMap.keyAt(position);
                        changeState();
                        bindListHao();
                    }
                });

                return convertView;
            }

            @Override
            public long getItemId(int position)
            {
                // Every row reports id 0.
                return 0;
            }

            @Override
            public Object getItem(int position)
            {
                return haobeansMap.keyAt(position);
            }

            @Override
            public int getCount()
            {
                return haobeansMap.size();
            }
        });
    }

    @Override
    Handler bindHandler()
    {
        // Every message falls through without any action; the data flow runs through the request
        // callbacks instead.
        return new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                int what = msg.what;

                switch (what)
                {
                case MSG_DATA_REFRESH_SUCCESS:
                    break;
                case MSG_DATA_REFRESH_FAIL:
                    break;
                case MSG_DATA_LOAD_SUCCESS:
                    break;
                case MSG_DATA_LOAD_FAIL:
                    break;
                default:
                    break;
                }
            }
        };
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.iv_back)
        {
            // Back pops this fragment off the fragment manager's back stack.
            getFragmentManager().popBackStack();
        }
        else if (id == R.id.tv_all)
        {
            // Tapping either the title or the overlay toggles the dropdown.
            changeState();
        }
        else if (id == R.id.v_hao_all)
        {
            changeState();
        }
    }

    /**
     * Toggles the dropdown list and its overlay together, keyed on the list's visibility, and
     * flips the title's right-hand arrow to up when open and down when closed.
     */
    void changeState()
    {
        if (lv_hao_all.getVisibility() == View.GONE)
        {
            lv_hao_all.setVisibility(View.VISIBLE);
            v_hao_all.setVisibility(View.VISIBLE);
            Drawable drawable = getResources().getDrawable(R.drawable.mshow_arrow_up);
            // setCompoundDrawables uses the drawable's own bounds, so they must be set first or
            // the arrow has zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // 画在右边
            tv_all.setCompoundDrawables(null, null, drawable, null);
        }
        else
        {
            lv_hao_all.setVisibility(View.GONE);
            v_hao_all.setVisibility(View.GONE);
            Drawable drawable = getResources().getDrawable(R.drawable.mshow_arrow_down);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // 画在右边
            tv_all.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * The title shows the all label as is; any other key gets the same suffix as the dropdown
     * rows.
     */
    void changeTv_allTitle(String key)
    {
        if (key.equals(mkey_all))
        {
            tv_all.setText(mkey_all);
        }
        else
        {
            tv_all.setText(key + "位靓号");
        }
    }

    /**
     * Takes no arguments; everything is loaded from the network in bindData.
     */
    public static ShowShopHaoFragment newInstance()
    {
        ShowShopHaoFragment f = new ShowShopHaoFragment();
        return f;
    }

}
