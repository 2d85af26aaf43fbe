/*
 * Plays gift and entrance animations in a single shared popup over the current activity, one item
 * at a time from a static queue. The static showGift, showEnterRoomMessage and showLuckyGiftEffect
 * methods turn incoming events into GifBean entries and queue them. If no popup is showing, they
 * create it and start play. play takes the head of the queue and draws a lucky-gift card, a
 * bundled asset gif or a downloaded gif. When a gif finishes, the listener either repeats it,
 * plays the next queued item or dismisses the window. dismissGif tears everything down and empties
 * the queue.
 */
package com.zenlanor.meinvshow.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.bean.GifBean;
import com.zenlanor.meinvshow.bean.Gift;
import com.zenlanor.meinvshow.bean.LuckyGiftEffectBean;
import com.zenlanor.meinvshow.bean.ShowGiftBean;
import com.zenlanor.meinvshow.bean.message.EnterOrExitRoomMessage;
import com.zenlanor.meinvshow.common.GifMap;
import com.zenlanor.meinvshow.common.ShowGiftUtil;
import com.zenlanor.meinvshow.common.ShowUtil;
import com.zenlanor.meinvshow.util.BitmapUtils;
import com.zenlanor.meinvshow.util.L;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

public class ShowGifPopupWindow extends PopupWindow implements View.OnClickListener {
    private static final String TAG = "GifPopupWindow";

    private View view;

    /**
     * Shared across all activities: showGift adds to it, play removes from it, and
     * createGifPopWindow and dismissGif clear it.
     */
    public static Queue<GifBean> queue = new LinkedList<GifBean>();

    /**
     * Single popup reused while it exists; dismissGif resets it to null so the next gift builds a
     * new one for the current activity.
     */
    public static ShowGifPopupWindow instance = null;

    private static final int MSG_DATA_REFRESH_SUCCESS = 0x01;

    private static final int MSG_DATA_REFRESH_FAIL = 0x02;

    private static final int MSG_DATA_LOAD_SUCCESS = 0x03;

    private static final int MSG_DATA_LOAD_FAIL = 0x04;

    protected Activity mContext;

    /**
     * Item currently playing, read by the finish listener to decide whether to repeat it.
     */
    private GifBean gifbean;

    private ShowGifView gif_view;

    /**
     * Private; instances come only from createGifPopWindow.
     */
    private ShowGifPopupWindow(Activity context) {

        super(context);

        mContext = context;

        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
            R.layout.mshow_popwindow_gif, null);

        setContentView(view);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        // Not focusable and not touchable, so the popup does not take input while it overlays the
        // activity.
        setFocusable(false);
        setTouchable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));

        init();

    }

    /**
     * findViews must run before bindEvent because bindEvent attaches listeners to gif_view.
     */
    void init() {
        getExtras();
        findViews();
        bindEvent();
        bindData();

    }

    void getExtras() {
    }

    void findViews() {
        // 初始化view中各项
        gif_view = (ShowGifView) view.findViewById(R.id.gif_view);
    }

    void bindData() {
    }

    void bindEvent() {
        // 为各项设置事件
        gif_view.setOnClickListener(this);
        gif_view.setGifFinishLisenner(new ShowGifView.GifFinishLisenner() {
            @Override
            public boolean onGifFinish(int count) {
                L.i("onGifFinish", "onGifFinish");
                // Per the log, returning false plays the same gif again; with number 3, counts 1
                // and 2 return false and count 3 falls through.
                if (count < gifbean.number) {
                    // 可继续播放
                    L.i("onGifFinish", "<count,play again");
                    return false;
                }
                // Once the current item's repeats are done, the next queued item starts right
                // away; otherwise the window closes.
                if (!queue.isEmpty()) {
                    L.i("onGifFinish", "isNotEmpty,play another");
                    gif_view.stopGif();
                    play();
                } else {
                    L.i("onGifFinish", "isEmpty,stop");
                    gif_view.stopGif();
                    // Posting defers dismiss() until after this callback has returned.
                    new Handler().post(new Runnable() {
                            @Override
                                public void run() {
                                    dismiss();
                                }
                            });
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public void play() {
        L.i("play", "start");
        L.i("play", "gif_view.getVisibility():" + gif_view.getVisibility());
        L.i("play", "isShowing():" + isShowing());

        // The head is only peeked here and removed after the check, so an item stays queued while
        // gif_view is not GONE and waits for the finish listener.
        gifbean = queue.peek();
        if (gifbean == null || gif_view.getVisibility() != View.GONE) {
            return;
        }
        queue.remove();

        ShowGiftBean bean = gifbean.bean;
        if ("-2".equals(bean.getGiftType())) {// 幸运礼物特效
            // For lucky gifts a card layout is inflated and filled but never attached; it is only
            // rendered to a bitmap.
            View view = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.mshow_popwindow_luckgift, null);
            if ("500".equals(bean.getGiftId())) {// 500
                view.setBackgroundResource(R.drawable.bg_mshow_luck_gift_500);
                ((TextView) view.findViewById(R.id.luck_gift_effect_giftname)).setTextColor(mContext.getResources()
                    .getColorStateList(R.color.color_38DCE6));
            } else if ("1000".equals(bean.getGiftId())) {// 1000
                view.setBackgroundResource(R.drawable.bg_mshow_luck_gift_1000);
                ((TextView) view.findViewById(R.id.luck_gift_effect_giftname)).setTextColor(mContext.getResources()
                    .getColorStateList(R.color.color_EDFF3F));
            }

            ((TextView) view.findViewById(R.id.luck_gift_effect_nickname)).setText(gifbean.from);
            ((TextView) view.findViewById(R.id.luck_gift_effect_giftname)).setText(bean.getGiftName());
            view.invalidate();

            gif_view.setVisibility(View.VISIBLE);
            // The filled card is turned into a bitmap and played as a still image.
            Bitmap bitmap = BitmapUtils.convertViewToBitmap(view);
            gif_view.playBitmap(bitmap);
        } else {
            // A gif bundled under assets, keyed by gift id through GifMap, is tried first. The
            // downloaded file is tried next. If neither exists, checkGifFile is called with the
            // url and nothing is played for this item.
            if (ShowGiftUtil.checkAssetsFileExsit(mContext, GifMap.GIFMAP.get(bean.getGiftId()))) {
                gif_view.setVisibility(View.VISIBLE);
                gif_view.playAssetPathGif("showgift/" + GifMap.GIFMAP.get(bean.getGiftId()) + ".gif");

            } else if (bean != null) {
                String gifurl = bean.getGifAndroid();
                if (gifurl != null) {
                    File giffile = ShowUtil.getGifFile(mContext, gifurl);
                    if (giffile != null && giffile.exists()) {
                        gif_view.setVisibility(View.VISIBLE);
                        gif_view.playSDPathGif(giffile.getAbsolutePath());
                    } else
                        ShowUtil.checkGifFile(mContext, gifurl);
                }
            }
        }
        // This runs for every dequeued item, whichever branch above was taken.
        gif_view.setGiftType(gifbean.bean.getGiftType());
        gif_view.setMgifbean(gifbean);
        gif_view.initMovie();

    }

    /**
     * Creates the popup once, shows it centred over the decor view and sets gif_view to GONE so
     * that play's check passes. If showing throws, the queue is cleared, so the play call that
     * follows finds nothing and returns.
     */
    private static ShowGifPopupWindow createGifPopWindow( Activity actvity) {
        if (instance == null) {
            instance = new ShowGifPopupWindow(actvity);
        }
        try {
            instance.showAtLocation(actvity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            instance.gif_view.setVisibility(View.GONE);
        } catch (Exception e) {
            queue.clear();
        }

        return instance;
    }

    /**
     * Stops playback, drops all pending items and forgets the instance; exceptions from dismiss
     * are swallowed.
     */
    public static void dismissGif() {
        if (instance != null) {
            instance.gif_view.stopGif();
            queue.clear();
            try {
                instance.dismiss();
            } catch (Exception e) {}
            instance = null;
        }
    }

    /**
     * Converts a Gift into a GifBean; numeric type and id become strings so the string comparisons
     * in play and showGift match.
     */
    public static void showGift(Activity actvity, Gift gift) {
        if (!actvity.isFinishing()) {
            L.i("showGift", gift.toString());
            ShowGiftBean showGiftBean = new ShowGiftBean();

            showGiftBean.setGifAndroid(gift.gifAndroid);
            showGiftBean.setGiftIcon(gift.giftIcon);
            showGiftBean.setGiftType(gift.giftType + "");
            showGiftBean.setGiftId(gift.giftId + "");
            showGiftBean.setGiftName(gift.giftName);
            showGiftBean.setGifIos(gift.gifIos);
            GifBean bean = new GifBean(gift.giftCount, gift.userName, gift.toUserName, showGiftBean);
            ShowGifPopupWindow.showGift(actvity, bean);
        }
    }

    /**
     * Entrance effects are queued as type "1" with id "-1" and a count of 1, so they play once.
     */
    public static void showEnterRoomMessage( Activity actvity, EnterOrExitRoomMessage gift) {
        if (!actvity.isFinishing()) {
            L.i("showGift", gift.toString());
            ShowGiftBean showGiftBean = new ShowGiftBean();

            showGiftBean.setGifAndroid(gift.enterEffectPath);
            showGiftBean.setGiftType("1");
            showGiftBean.setGiftId("-1");

            GifBean bean = new GifBean(1, gift.user.masterNick, "", showGiftBean);
            ShowGifPopupWindow.showGift(actvity, bean);
        }
    }

    /**
     * A count of 0 makes the finish listener never repeat the card; giftNum goes into the gift id,
     * which play checks against "500" and "1000" to pick the background.
     */
    public static void showLuckyGiftEffect( Activity actvity, LuckyGiftEffectBean gift) {
        if (!actvity.isFinishing()) {
            L.i("showLuckyGiftEffect", gift.toString());
            ShowGiftBean showGiftBean = new ShowGiftBean();

            showGiftBean.setGiftType("-2");
            showGiftBean.setGiftName(gift.giftName);
            showGiftBean.setGiftId(gift.giftNum + "");

            GifBean bean = new GifBean(0, gift.nickname, "", showGiftBean);
            ShowGifPopupWindow.showGift(actvity, bean);
        }
    }

    public static void showGift(Activity actvity, GifBean bean) {
        L.i("show", "hasWindowFocus:" + actvity.hasWindowFocus());

        // only gift types 1, 2 and -2 are queued for playback
        if (bean.bean.getGiftType().equals("1") || bean.bean.getGiftType().equals("2")
            || bean.bean.getGiftType().equals("-2")) {
            queue.offer(bean);
        } else {
            return;
        }
        // Playback starts only when no popup is showing; otherwise the finish listener reaches
        // this item through the queue.
        if (instance == null || !instance.isShowing()) {
            instance = createGifPopWindow(actvity);
            instance.play();
        }

    }

}
