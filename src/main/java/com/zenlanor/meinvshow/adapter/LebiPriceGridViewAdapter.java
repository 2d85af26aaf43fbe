/*
 * Shows VIP purchase options in a grid, one cell per ShowPropItemBean, coloured yellow or purple
 * by the VIP_TYPE given at construction. setShowPropItemList copies the items into the adapter's
 * own list. getView renders a cell and attaches a click handler that logs a BI event and then
 * either asks the user to log in or confirms the purchase in a dialog. Confirming calls
 * loadDataBuyVip, which shows a progress dialog, sends the buy request through RequestManager and
 * reports success or failure by toast.
 */
package com.zenlanor.meinvshow.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.lib173.db.UserDBUtil;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.bean.ShowPropItemBean;
import com.zenlanor.meinvshow.bean.ShowUserBean;
import com.zenlanor.meinvshow.common.ShowUtil;
import com.zenlanor.meinvshow.parser.ShowCommonParser;
import com.zenlanor.meinvshow.request.RequestBuilder;
import com.zenlanor.meinvshow.util.DialogUtil;
import com.zenlanor.meinvshow.util.PPUtil;
import com.zenlanor.meinvshow.util.ShowBIHelper;
import com.zenlanor.meinvshow.util.UIHelper;

import java.util.ArrayList;

public class LebiPriceGridViewAdapter extends BaseAdapter {

    private Context mCtx;
    private Resources mResources;
    private Dialog mProgress;
    private VIP_TYPE mVipType;
    private ArrayList<ShowPropItemBean> mShowPropItemList = new ArrayList<ShowPropItemBean>();
    /**
     * Read once at construction; the goods event after a successful purchase is only logged when
     * this is non-null.
     */
    private ShowUserBean loginShowUser;

    public enum VIP_TYPE {
        YELLOW_VIP, PURPLE_VIP
    };

    /**
     * Name of the prop on sale; it is appended to each item's prop name in the confirm text and in
     * the goods event.
     */
    private String mPropName;

    public LebiPriceGridViewAdapter(Context ctx, VIP_TYPE type, String propName) {
        mCtx = ctx;
        mVipType = type;
        mResources = mCtx.getResources();
        mPropName = propName;
        loginShowUser = UserDBUtil.getLoginShowUser();

    }

    @Override
    public int getCount() {
        return mShowPropItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mShowPropItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a fresh cell is inflated; a recycled one has its views looked up again with
        // findViewById because no holder is kept.
        if (convertView == null) {
            convertView = View.inflate(mCtx, R.layout.mshow_lebi_price_gridview_dapter_layout, null);
        }

        TextView lebiPriceTextView = (TextView) convertView.findViewById(R.id.tv_lebi);
        TextView lebiMonthTextView = (TextView) convertView.findViewById(R.id.tv_lebi_month);
        final TextView lebiSongTextView = (TextView) convertView.findViewById(R.id.lebi_song_text);
        ImageView lebiStar = (ImageView) convertView.findViewById(R.id.star_img);
        // Price and present money arrive as strings; a non-numeric value makes Integer.valueOf
        // throw NumberFormatException here.
        int price = Integer.valueOf(mShowPropItemList.get(position).getPrice());
        int presentmoney = Integer.valueOf(mShowPropItemList.get(position).getPresentMoney());
        // Shows the total amount received: a price of 100 with 20 presented displays 120.
        lebiPriceTextView.setText(new StringBuilder(String.valueOf(price + presentmoney)).toString());
        // Shortens the prop name before formatting it into the string resource, so "3个月" becomes
        // "3月".
        lebiMonthTextView.setText(mCtx.getString(R.string.mshow_show_month,
                mShowPropItemList.get(position).getPropName().replace("个月", "月")));
        lebiSongTextView.setText(mResources.getString(R.string.mshow_show_lebi_song_text,
                mShowPropItemList.get(position).getPresentMoney()));
        // Each colour, the star and the background are set in both branches, so a recycled cell
        // never keeps the other type's styling.
        if (mVipType == LebiPriceGridViewAdapter.VIP_TYPE.YELLOW_VIP) {
            lebiPriceTextView.setTextColor(mResources.getColor(R.color.color_FFA633));
            lebiMonthTextView.setTextColor(mResources.getColor(R.color.color_FFA633));
            lebiSongTextView.setTextColor(mResources.getColor(R.color.color_FFA633));
            lebiStar.setImageResource(R.drawable.show_yellow_vip_star);
            convertView.setBackgroundResource(R.drawable.show_yellow_vip_bg);
        } else {
            lebiPriceTextView.setTextColor(mResources.getColor(R.color.color_F269DA));
            lebiMonthTextView.setTextColor(mResources.getColor(R.color.color_F269DA));
            lebiSongTextView.setTextColor(mResources.getColor(R.color.color_F269DA));
            lebiStar.setImageResource(R.drawable.show_purple_vip_star);
            convertView.setBackgroundResource(R.drawable.show_purple_vip_bg);
        }
        // The confirm text uses the paid price alone, without the present money.
        final String dialogtext = mCtx.getString(R.string.mshow_show_shop_buy_vip, price, mShowPropItemList.get(position).getPropName() + "的" + mPropName);
        // A new listener replaces the recycled cell's old one on every bind, so the click always
        // acts on the current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mVipType == VIP_TYPE.YELLOW_VIP) {
                    ShowBIHelper.addEvent("商城购买金额-黄色VIP");

                } else {
                    ShowBIHelper.addEvent("商城购买金额-紫色VIP");
                }
                //未登录
                if (!PPUtil.isLogined()) {
                    PPUtil.showLoginDialog(mCtx, null, "", "请登录后再购买", "", "");
                } else {
                    DialogUtil.createCommonDialog(mCtx, new DialogUtil.CustomDialogCallBack() {
                        public void OkClick() {
                            // The list is read again at click time, so the item bought is whatever
                            // sits at this position when OK is pressed.
                            loadDataBuyVip(mShowPropItemList.get(position));
                        }

                        public void CancelClick() {

                        }
                    }, "提示", dialogtext, "确定", "取消").show();
                }
            }
        });

        return convertView;
    }

    /**
     * mProgress is overwritten on each call, and the listener dismisses whichever dialog the field
     * holds when the response arrives.
     */
    void loadDataBuyVip(final ShowPropItemBean propItem) {
        mProgress = DialogUtil.createProgressDialog(mCtx);
        mProgress.show();

        RequestManager.DataLoadListener dataloadListner = new RequestManager.DataLoadListener() {
            public void onSuccess(int statusCode, String content) {
                mProgress.dismiss();
                ShowCommonParser commonParser = new ShowCommonParser(content);
                if (commonParser.isSucc()) {
                    UIHelper.toast(mCtx, "购买成功");
                    //报统计事件
                if(loginShowUser!=null&&propItem!=null){
                  ShowBIHelper.addShowMoudleGoodsEvent(mCtx, loginShowUser.getUserId(),"vip",propItem.getId(),mPropName + propItem.getPropName());
                }
                } else {
                    UIHelper.toast(mCtx, "购买失败：" + commonParser.getMsg());
                    // When the response code equals "200000", the recharge dialog follows the
                    // failure toast.
                    if (commonParser.getCode().equals("200000")) {
                        ShowUtil.showRechargeDialog(mCtx);
                    }
                }
            }

            // Cached content is ignored; only a live response finishes the purchase.
            public void onCacheLoaded(String content) {

            }

            public void onFailure(Throwable error, String errMsg) {
                mProgress.dismiss();
                UIHelper.toast(mCtx, error);
            }
        };

        RequestManager.requestData(RequestBuilder.getShowBuyPropRequest(propItem.getId(), propItem.getPropId()),
                dataloadListner, 504);
    }

    /**
     * A null list is ignored and the current items stay. Otherwise the contents are copied, so
     * later changes to the caller's list do not reach the adapter. The grid is not notified here,
     * so the caller must call notifyDataSetChanged.
     */
    public void setShowPropItemList(ArrayList<ShowPropItemBean> showPropItemList) {
        if (showPropItemList != null) {
            mShowPropItemList.clear();
            mShowPropItemList.addAll(showPropItemList);
        }
    }
}
