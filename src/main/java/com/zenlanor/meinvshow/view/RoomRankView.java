/*
 * Shows a live room's two ranking tabs, the naming ranking and the weekly ranking, each built from
 * a ListView with a top-three header and a NormalEmptyView placeholder. The caller must run
 * initView, then setMasterId, and then onCheck. onCheck reads the shared type field to pick a tab,
 * recolours the tab buttons and fires that tab's request. Both cached and network JSON go through
 * onLoadNamingSuccess or onLoadWeekSuccess. Each of those parses the JSON, fills the header slots
 * and adapter, or sets the empty view's type. Clicks change type and call onCheck again.
 */
package com.zenlanor.meinvshow.view;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.adapter.RoomRankListAdapter;
import com.zenlanor.meinvshow.bean.ShowRankItemBean;
import com.zenlanor.meinvshow.bean.ShowRankListBean;
import com.zenlanor.meinvshow.bean.message.RoomMessage;
import com.zenlanor.meinvshow.parser.ShowRankListParser;
import com.zenlanor.meinvshow.request.RequestBuilder;
import com.zenlanor.meinvshow.util.UIHelper;
import com.facebook.drawee.view.SimpleDraweeView;

public class RoomRankView extends RoomBaseView implements View.OnClickListener {

    /**
     * Root of the inflated layout, handed out by getView; it stays null until initView runs.
     */
    private View mCurrentView;

    private RoomRankListAdapter namingAdapter;

    private RoomRankListAdapter weekAdapter;

    private TextView namingBtn;

    private TextView weekBtn;

    private View namingHeaderView;

    private View weekHeaderView;

    private View namingView;

    private View weekView;

    private NormalEmptyView namingEmptyView;

    private NormalEmptyView weekEmptyView;

    /**
     * Selected tab: 0 means the naming tab and 1 means the week tab; onClick writes it and onCheck
     * branches on it.
     */
    private int type = 0;

    /**
     * Needed only by the naming request; null or "-1" makes requestNamingRank skip the network
     * call.
     */
    private String liveId;

    /**
     * Sent with both requests and also passed to both parsers.
     */
    private String masterId;

    public RoomRankView(Context ctx) {
        super(ctx);
    }

    /**
     * Creates every view field, so it must run before getView, onCheck or any click; the two tabs
     * are built the same way, each with its own instance of the shared header layout.
     */
    public void initView() {
        mCurrentView = mInflater.inflate(R.layout.mshow_room_rank_view, null, false);

        namingView = (View) mCurrentView.findViewById(R.id.rank_naming);

        ListView listView = (ListView) mCurrentView.findViewById(R.id.rank_naming_listview);

        namingHeaderView = mInflater.inflate(R.layout.mshow_room_rank_header_view, null, false);

        // The header is added before setAdapter, the order ListView requires on older Android
        // versions.
        listView.addHeaderView(namingHeaderView);

        namingAdapter = new RoomRankListAdapter();

        listView.setAdapter(namingAdapter);

        namingEmptyView = (NormalEmptyView) mCurrentView.findViewById(R.id.nev_naming);

        namingEmptyView.setOnClickListener(this);

        namingEmptyView.setEmptyRes(R.string.mshow_rank_list_empty_text);

        namingEmptyView.setEmptyType(3);

        namingBtn = (TextView) mCurrentView.findViewById(R.id.btn_naming);

        namingBtn.setOnClickListener(this);

        weekView = (View) mCurrentView.findViewById(R.id.rank_week);

        // The local listView is reused for the week list after the naming list is wired.
        listView = (ListView) mCurrentView.findViewById(R.id.rank_week_listview);

        weekHeaderView = mInflater.inflate(R.layout.mshow_room_rank_header_view, null, false);

        listView.addHeaderView(weekHeaderView);

        weekAdapter = new RoomRankListAdapter();

        listView.setAdapter(weekAdapter);

        weekEmptyView = (NormalEmptyView) mCurrentView.findViewById(R.id.nev_week);

        weekEmptyView.setEmptyRes(R.string.mshow_rank_list_empty_text);

        weekEmptyView.setEmptyType(3);

        weekEmptyView.setOnClickListener(this);

        weekBtn = (TextView) mCurrentView.findViewById(R.id.btn_week);

        weekBtn.setOnClickListener(this);

    }

    /**
     * Call this before onCheck, since both requests read these fields when they are built.
     */
    public void setMasterId(String masterId, String liveId) {
        this.masterId = masterId;
        this.liveId = liveId;
    }

    @Override
    public View getView() {

        return mCurrentView;
    }

    private void requestNamingRank() {
        // Without a usable liveId no request is made and the view gets type 3, the same type an
        // empty result list gets.
        if (liveId == null || "-1".equals(liveId)) {
            namingEmptyView.setEmptyType(3);
            return;
        }
        // Type 1 is shown while the request runs; a response later replaces it with 2 or 3, or
        // hides the view.
        namingEmptyView.setEmptyType(1);
        namingEmptyView.setVisibility(View.VISIBLE);

        RequestManager.DataLoadListener listener = new RequestManager.DataLoadListener() {

            // Cached and fresh JSON use the same handler, so whichever arrives last decides what
            // is shown.
            @Override
            public void onCacheLoaded(String json) {

                onLoadNamingSuccess(json);
            }

            @Override
            public void onSuccess(int requestFlag, String json) {
                onLoadNamingSuccess(json);
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                namingEmptyView.setEmptyType(2);

                UIHelper.toast(mCtx, error);

            }
        };

        // 504 is passed through to RequestManager unchanged, the same as in the week request.
        RequestManager.requestData(RequestBuilder.getShowNamingRequest(masterId, liveId), listener,
            504);
    }

    private void requestWeekRank() {
        // Unlike the naming tab, the week request needs only masterId and has no guard on it.
        weekEmptyView.setEmptyType(1);
        weekEmptyView.setVisibility(View.VISIBLE);

        RequestManager.DataLoadListener listener = new RequestManager.DataLoadListener() {

            @Override
            public void onCacheLoaded(String json) {

                onLoadWeekSuccess(json);
            }

            @Override
            public void onSuccess(int requestFlag, String json) {
                onLoadWeekSuccess(json);
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                weekEmptyView.setEmptyType(2);

                UIHelper.toast(mCtx, error);
            }
        };

        RequestManager.requestData(RequestBuilder.getShowWeekRequest(masterId), listener,
            504);

    }

    /**
     * Highlights the selected tab button, shows only that tab's content and refetches it on every
     * call; a type other than 0 or 1 does nothing.
     */
    public void onCheck() {
        if (type == 0) {

            namingBtn.setTextColor(mCtx.getResources().getColor(R.color.color_DA9F0F));
            weekBtn.setTextColor(mCtx.getResources().getColor(R.color.color_373737));

            namingView.setVisibility(View.VISIBLE);
            weekView.setVisibility(View.GONE);

            requestNamingRank();

        } else if (type == 1) {

            namingBtn.setTextColor(mCtx.getResources().getColor(R.color.color_373737));
            weekBtn.setTextColor(mCtx.getResources().getColor(R.color.color_DA9F0F));

            weekView.setVisibility(View.VISIBLE);
            namingView.setVisibility(View.GONE);

            requestWeekRank();
        }

    }

    private void onLoadNamingSuccess(String json) {
        // Failures fall into three outcomes: a null bean sets type 2, a code other than "000000"
        // sets type 2 and toasts the server message, and an empty list sets type 3.
        ShowRankListBean bean = ShowRankListParser.parseNamingToData(json, masterId);

        if (bean == null) {
            namingEmptyView.setEmptyType(2);

        } else {
            if (bean.getCode().equals("000000")) {
                if (bean.getList().size() == 0) {
                    namingEmptyView.setEmptyType(3);

                } else {
                    namingEmptyView.setVisibility(View.GONE);

                    // All three slots are hidden first so that slots from a longer earlier result
                    // don't stay on screen; INVISIBLE keeps their layout space.
                    namingHeaderView.findViewById(R.id.rank_headll_first).setVisibility(View.INVISIBLE);
                    namingHeaderView.findViewById(R.id.rank_headll_second).setVisibility(View.INVISIBLE);
                    namingHeaderView.findViewById(R.id.rank_headll_third).setVisibility(View.INVISIBLE);

                    // Each slot is shown only if the list is long enough; for example, a list of
                    // two shows first and second while third stays invisible.
                    if (bean.getList().size() > 0) {

                        ShowRankItemBean item = bean.getList().get(0);

                        namingHeaderView.findViewById(R.id.rank_headll_first).setVisibility(View.VISIBLE);

                        ((SimpleDraweeView) namingHeaderView.findViewById(R.id.rank_headimage_first)).setImageURI(Uri
                            .parse(item.getImage()));

                        ((TextView) namingHeaderView.findViewById(R.id.rank_name_first)).setText(item.getName());

                        ((TextView) namingHeaderView.findViewById(R.id.rank_cost_first)).setText(item.getSum() + "");

                    }

                    if (bean.getList().size() > 1) {

                        ShowRankItemBean item = bean.getList().get(1);
                        namingHeaderView.findViewById(R.id.rank_headll_second).setVisibility(View.VISIBLE);

                        ((SimpleDraweeView) namingHeaderView.findViewById(R.id.rank_headimage_second))
                            .setImageURI(Uri.parse(item.getImage()));

                        ((TextView) namingHeaderView.findViewById(R.id.rank_name_second)).setText(item.getName());

                        ((TextView) namingHeaderView.findViewById(R.id.rank_cost_second)).setText(item.getSum() + "");

                    }

                    if (bean.getList().size() > 2) {
                        ShowRankItemBean item = bean.getList().get(2);
                        namingHeaderView.findViewById(R.id.rank_headll_third).setVisibility(View.VISIBLE);

                        ((SimpleDraweeView) namingHeaderView.findViewById(R.id.rank_headimage_third)).setImageURI(Uri
                            .parse(item.getImage()));

                        ((TextView) namingHeaderView.findViewById(R.id.rank_name_third)).setText(item.getName());

                        ((TextView) namingHeaderView.findViewById(R.id.rank_cost_third)).setText(item.getSum() + "");

                    }

                    // The adapter gets the whole list, including the three entries already shown
                    // in the header.
                    namingAdapter.setData(bean.getList());
                }
            } else {
                namingEmptyView.setEmptyType(2);
                UIHelper.toast(mCtx, bean.getMsg());
            }
        }
    }

    private void onLoadWeekSuccess(String json) {
        // Mirrors onLoadNamingSuccess but uses the week parser, header, empty view and adapter.
        ShowRankListBean bean = ShowRankListParser.parseWeekToData(json, masterId);

        if (bean == null) {
            weekEmptyView.setEmptyType(2);

        } else {
            if (bean.getCode().equals("000000")) {
                if (bean.getList().size() == 0) {
                    weekEmptyView.setEmptyType(3);

                } else {
                    // On a non-empty result the placeholder is hidden so the list and header show
                    // through.
                    weekEmptyView.setVisibility(View.GONE);

                    weekHeaderView.findViewById(R.id.rank_headll_first).setVisibility(View.INVISIBLE);
                    weekHeaderView.findViewById(R.id.rank_headll_second).setVisibility(View.INVISIBLE);
                    weekHeaderView.findViewById(R.id.rank_headll_third).setVisibility(View.INVISIBLE);

                    if (bean.getList().size() > 0) {

                        ShowRankItemBean item = bean.getList().get(0);

                        weekHeaderView.findViewById(R.id.rank_headll_first).setVisibility(View.VISIBLE);

                        ((SimpleDraweeView) weekHeaderView.findViewById(R.id.rank_headimage_first)).setImageURI(Uri
                            .parse(item.getImage()));

                        ((TextView) weekHeaderView.findViewById(R.id.rank_name_first)).setText(item.getName());

                        ((TextView) weekHeaderView.findViewById(R.id.rank_cost_first)).setText(item.getSum() + "");

                    }

                    if (bean.getList().size() > 1) {

                        ShowRankItemBean item = bean.getList().get(1);
                        weekHeaderView.findViewById(R.id.rank_headll_second).setVisibility(View.VISIBLE);

                        ((SimpleDraweeView) weekHeaderView.findViewById(R.id.rank_headimage_second))
                            .setImageURI(Uri.parse(item.getImage()));

                        ((TextView) weekHeaderView.findViewById(R.id.rank_name_second)).setText(item.getName());

                        ((TextView) weekHeaderView.findViewById(R.id.rank_cost_second)).setText(item.getSum() + "");

                    }

                    if (bean.getList().size() > 2) {
                        ShowRankItemBean item = bean.getList().get(2);
                        weekHeaderView.findViewById(R.id.rank_headll_third).setVisibility(View.VISIBLE);

                        ((SimpleDraweeView) weekHeaderView.findViewById(R.id.rank_headimage_third)).setImageURI(Uri
                            .parse(item.getImage()));

                        ((TextView) weekHeaderView.findViewById(R.id.rank_name_third)).setText(item.getName());

                        ((TextView) weekHeaderView.findViewById(R.id.rank_cost_third)).setText(item.getSum() + "");

                    }

                    // As on the naming tab, the full list goes to the adapter.
                    weekAdapter.setData(bean.getList());
                }
            } else {
                weekEmptyView.setEmptyType(2);
                UIHelper.toast(mCtx, bean.getMsg());
            }
        }
    }

    /**
     * This view uses neither the user id, room messages nor content clearing, so these overrides
     * do nothing.
     */
    @Override
    public void setMyUserId(String myUserId) {

    }

    @Override
    public void notifyCurrentView(RoomMessage msg) {

    }

    @Override
    public void clearContent() {

    }

    @Override
    public void onClick(View v) {
        // Tapping an empty view always refetches its tab, even if that tab is already selected, so
        // it works as a retry; a tab button acts only when it changes the tab.
        int id = v.getId();
        if (id == R.id.nev_naming) {
            type = 0;
            onCheck();

        } else if (id == R.id.nev_week) {
            type = 1;
            onCheck();

        } else if (id == R.id.btn_naming) {
            if (type != 0) {
                type = 0;
                onCheck();
            }

        } else if (id == R.id.btn_week) {
            if (type != 1) {
                type = 1;
                onCheck();
            }

        }

    }

}
