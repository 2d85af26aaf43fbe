/*
 * Shows the shop home with two VIP purchase entries, filled from a prop list fetched from the
 * network. bindData hides the page and starts the request, and loadLocalData, called right after
 * it, makes the page visible again. A reply with code "000000" replaces propHashMap, and refreshUI
 * attaches the prop with id "1" to the p entry and the prop with id "2" to the y entry by setting
 * it as the view tag. A tap on an entry reads that tag, looks up the prop's items, and pushes a
 * ShowShopVipFragment onto the back stack.
 */
package com.zenlanor.meinvshow.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.lib.net.Request;
import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.lib.net.RequestManager.DataLoadListener;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.act.ShowDologinActivity;
import com.zenlanor.meinvshow.bean.ShowPropBean;
import com.zenlanor.meinvshow.bean.ShowPropItemBean;
import com.zenlanor.meinvshow.parser.PropActionParser;
import com.zenlanor.meinvshow.request.RequestBuilder;
import com.zenlanor.meinvshow.util.EventReporter2;
import com.zenlanor.meinvshow.util.PhoneUtils;
import com.zenlanor.meinvshow.util.UIHelper;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ShowShopHomeFragment extends ShowBaseFragment implements OnClickListener
{

    private static final String TAG = "ShowShopHomeFragment";
    private static final int MSG_DATA_REFRESH_SUCCESS = 1;
    private static final int MSG_DATA_REFRESH_FAIL = 2;
    private static final int MSG_DATA_LOAD_SUCCESS = 3;
    private static final int MSG_DATA_LOAD_FAIL = 4;
    private DataLoadListener dataloadListner;

    private View view;

    /**
     * Maps each prop to its items. Keys are stored as view tags and used again as lookup keys on
     * click, so the lookup depends on the same key object or an equal one.
     */
    public ArrayMap<ShowPropBean, List<ShowPropItemBean>> propHashMap = new ArrayMap<ShowPropBean, List<ShowPropItemBean>>();

    private View ll_page;
    private ImageView iv_back;
    private SimpleDraweeView iv_buy_vip_y;
    private SimpleDraweeView iv_buy_vip_p;
    private TextView tv_vip_y_levelreq;
    private TextView tv_vip_p_levelreq;
    private View ll_buy_vip_y;
    private View ll_buy_vip_p;

    public ShowShopHomeFragment()
    {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Reports the page-start event once per fragment creation.
        EventReporter2.onPageStart(mContext, "商城列表", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.mshow_fragment_shop_home, container, false);
        mHandler = bindHandler();
        getExtras();
        findViews();
        bindEvent();
        bindData();
        return view;
    }

    @Override
    void getExtras()
    {
    }

    @Override
    void findViews()
    {
        ll_page = view.findViewById(R.id.ll_page);
        iv_back = (ImageView)view.findViewById(R.id.iv_back);
        iv_buy_vip_y = (SimpleDraweeView)view.findViewById(R.id.iv_buy_vip_y);
        iv_buy_vip_p = (SimpleDraweeView)view.findViewById(R.id.iv_buy_vip_p);
        ll_buy_vip_y = view.findViewById(R.id.ll_buy_vip_y);
        ll_buy_vip_p = view.findViewById(R.id.ll_buy_vip_p);
        tv_vip_y_levelreq = (TextView)view.findViewById(R.id.tv_vip_y_levelreq);
        tv_vip_p_levelreq = (TextView)view.findViewById(R.id.tv_vip_p_levelreq);
    }

    @Override
    void bindData()
    {
        // Hidden first; loadLocalData, called right after, sets it visible again.
        ll_page.setVisibility(View.GONE);
        loadNetData(); // 加载网络数据
        loadLocalData(); // 加载本地数据
    }

    @Override
    void bindEvent()
    {
        iv_back.setOnClickListener(this);
        ll_buy_vip_y.setOnClickListener(this);
        ll_buy_vip_p.setOnClickListener(this);
    }

    /** 刷新UI */
    void refreshUI()
    {
        // getString and resources need the fragment attached, so a late network reply after detach
        // is ignored.
        if (!isAdded())
        {
            return;
        }
        if (propHashMap == null)
        {
            return;
        }
        for (int i = 0; i < propHashMap.size(); i++)
        {
            // Props are matched by id: "1" fills the p entry and "2" fills the y entry, and any
            // other id is skipped.
            if (propHashMap.keyAt(i).getPropId().equals("1"))
            {
                // The entry image is replaced only when a network is available; otherwise the
                // layout's own image stays.
                if (PhoneUtils.isNetworkAvailable(mContext))
                {
                    iv_buy_vip_p.setImageResource(R.drawable.mshow_selector_show_buy_vip_p);
                }

                // onClick reads this tag; until a successful load sets it, taps on the entry do
                // nothing.
                ll_buy_vip_p.setTag(propHashMap.keyAt(i));
                String text = String.format(getString(R.string.mshow_show_levelreq1, propHashMap
                        .keyAt(i).getLevelReq()));
                tv_vip_p_levelreq.setText(text);
            }
            if (propHashMap.keyAt(i).getPropId().equals("2"))
            {
                if (PhoneUtils.isNetworkAvailable(mContext))
                {
                    iv_buy_vip_y.setImageResource(R.drawable.mshow_selector_show_buy_vip_y);
                }
                ll_buy_vip_y.setTag(propHashMap.keyAt(i));
                String text = String.format(getString(R.string.mshow_show_levelreq1, propHashMap
                        .keyAt(i).getLevelReq()));
                tv_vip_y_levelreq.setText(text);
            }
        }

    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Opens the login page for the bt_dologin id.
        if (id == R.id.bt_dologin)
        {
            ShowDologinActivity.startPage(mContext, false);
        }
        else if (id == R.id.iv_back)
        {
            // Back finishes the whole activity instead of popping a fragment.
            popFragmentFromStack();
        }
        else if (id == R.id.ll_buy_vip_y)
        {
            // With no network the tap is ignored without any message.
            if (!PhoneUtils.isNetworkAvailable(mContext))
            {
                return;
            }
            ShowPropBean prop_y = (ShowPropBean)v.getTag();
            if (prop_y != null)
            {
                // The cast needs the parser's list to be an ArrayList; any other List type throws
                // ClassCastException here.
                ArrayList<ShowPropItemBean> propitems_y = (ArrayList<ShowPropItemBean>)propHashMap
                        .get(prop_y);
                ShowShopVipFragment newInstance_vip_y = ShowShopVipFragment.newInstance(
                        1, prop_y, propitems_y);
                addFragmentToStack(newInstance_vip_y);
            }
        }
        else if (id == R.id.ll_buy_vip_p)
        {
            if (!PhoneUtils.isNetworkAvailable(mContext))
            {
                return;
            }
            ShowPropBean prop_p = (ShowPropBean)v.getTag();
            if (prop_p != null)
            {
                ArrayList<ShowPropItemBean> propitems_p = (ArrayList<ShowPropItemBean>)propHashMap
                        .get(prop_p);
                ShowShopVipFragment newInstance_vip_p = ShowShopVipFragment.newInstance(
                        2, prop_p, propitems_p);
                addFragmentToStack(newInstance_vip_p);
            }
        }
    }

    /**
     * Adds, rather than replaces, the fragment into the simple_fragment container, so this page
     * stays underneath. The back-stack entry lets Back remove the added fragment.
     */
    void addFragmentToStack(Fragment f)
    {
    	FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.simple_fragment, f);
        ft.addToBackStack(null);
        ft.commit();

    }

    void popFragmentFromStack()
    {
        getActivity().finish();
    }

    void loadNetData()
    {
        dataloadListner = new DataLoadListener()
        {

            @Override
            public void onSuccess(int statusCode, String content)
            {
                if (getActivity() != null)
                {
                    PropActionParser propAcitonPaser = new PropActionParser(content);
                    if (propAcitonPaser.getCode().equals("000000"))
                    {
                        // Only code "000000" replaces the map and refreshes; any other code leaves
                        // the entries as they were.
                        propHashMap = propAcitonPaser.propHashMap;
                        refreshUI();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String errMsg)
            {
                if (getActivity() != null)
                {
                    // On failure the error is toasted and the entries are redrawn from the map
                    // already held, so tags set by an earlier load stay.
                    UIHelper.toastAsync(mContext, error);
                    refreshUI();
                }

            }

            @Override
            public void onCacheLoaded(String content)
            {
            }
        };
        Request req = RequestBuilder.getShowPropRequest();
        RequestManager.requestData(req, dataloadListner, 504);
    }

    void loadLocalData()
    {
        ll_page.setVisibility(View.VISIBLE);
    }

    @Override
    Handler bindHandler()
    {
        // Every message falls through without any action; data arrives through the request
        // callback instead.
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

    /**
     * Takes no arguments; the prop list is fetched in bindData.
     */
    public static ShowShopHomeFragment newInstance()
    {
        ShowShopHomeFragment f = new ShowShopHomeFragment();
        return f;
    }

}
