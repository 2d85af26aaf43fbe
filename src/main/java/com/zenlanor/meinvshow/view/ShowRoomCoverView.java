/*
 * Provides the live room cover overlay: it inflates the cover layout, passes back, subscribe and
 * sign taps to a ShowRoomCoverViewListener, and hides the cover when its blank area is tapped. The
 * subscribe and sign buttons show two-line spanned labels, a name, a newline and a count in
 * parentheses, with the count in a smaller size. updateSignCountsBtn and updateSignStatusBtn parse
 * that label back at its first "(", so updateSignBtnStatus must set it first. Construction also
 * requests system properties, and a cached or fresh reply decides whether the sign button is
 * shown.
 */
package com.zenlanor.meinvshow.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.lib.net.Request;
import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.request.RequestBuilder;
import com.zenlanor.meinvshow.util.AnimaUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示直播间封面视图
 *
 */
public class ShowRoomCoverView extends FrameLayout implements View.OnClickListener {

    /**
     * Duration in ms handed to the exit animation in hide.
     */
    private static int ANIMATION_DURING_TIME = 200;
    private LinearLayout mCoverLayout;

    /**
     * 封面的顶部直播标题layout
     */
    private LinearLayout mCoverTitleLayout;

    /**
     * 封面的顶部主播信息layout
     */
    private LinearLayout mCoverAnchorInfoLayout;

    /**
     * 封面的空白点击区域
     */
    private View mCoverBlankView;

    private ImageView mBackBtn;
    private TextView mSubjectBtn;

    private TextView mSignBtn; //签到布局

    private Context mCtx;

    private TextView mAnchorNameTextView;
    private ImageView mAnchorLevelImageView;
    private TextView mRoomTitleTextView;

    /**
     * May be null; each click checks it before calling.
     */
    private ShowRoomCoverViewListener mShowRoomCoverViewListener;

    public ShowRoomCoverView(Context context) {
        super(context);
        initView(context);
    }

    public ShowRoomCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShowRoomCoverView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The layout is inflated with no root and added with MATCH_PARENT so it fills this frame; the
     * findViewById calls below search this view's children, so they only work after addView.
     */
    private void initView(Context context) {
        mCtx = context;
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.mshow_room_cover_layout, null);
        addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mCoverLayout = (LinearLayout) findViewById(R.id.show_room_cover_layout);
        mCoverTitleLayout = (LinearLayout) findViewById(R.id.show_room_title_layout);
        mCoverAnchorInfoLayout = (LinearLayout) findViewById(R.id.show_room_anchor_info_layout);
        // Returning true consumes every touch on the anchor info strip, so it does not pass on to
        // the views behind it such as the blank area that hides the cover.
        mCoverAnchorInfoLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mCoverBlankView = (View) findViewById(R.id.show_room_cover_blank_view);
        mCoverBlankView.setOnClickListener(this);

        mBackBtn = (ImageView)findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);
        mSubjectBtn = (TextView) findViewById(R.id.subject_btn);
        mSignBtn = (TextView)findViewById(R.id.sign_btn);

        mSubjectBtn.setOnClickListener(this);
        mSignBtn.setOnClickListener(this);

        mAnchorNameTextView = (TextView) findViewById(R.id.anchor_nickname);
        mAnchorLevelImageView = (ImageView) findViewById(R.id.anchor_level);
        mRoomTitleTextView = (TextView) findViewById(R.id.room_title_textview);

        // 请求签到是否显示接口
        requestSysProperty();
    }

    @Override
    public void onClick(View v) {
        // Taps on the blank area are handled here by hiding the cover; the other three go to the
        // listener, and nothing happens when none is set.
        int viewId = v.getId();
        if (viewId == R.id.show_room_cover_blank_view) {
            hide();
        } else if (viewId == R.id.back_btn) {
            if (mShowRoomCoverViewListener != null) {
                mShowRoomCoverViewListener.onClickBack();
            }
        } else if (viewId == R.id.subject_btn) {
           if (mShowRoomCoverViewListener != null) {
                mShowRoomCoverViewListener.onClickSubscribe();
            }
        }else if(viewId == R.id.sign_btn){
            if(mShowRoomCoverViewListener != null){
                mShowRoomCoverViewListener.onClickSign();
            }
        }
    }

    public void show() {
        // A running animation on the anchor info strip is cancelled first so it cannot finish
        // after the cover is shown.
        if (mCoverAnchorInfoLayout.getAnimation() != null) {
            mCoverAnchorInfoLayout.getAnimation().cancel();
        }

        // When already visible the cover passes through GONE before being set visible again.
        if (mCoverLayout.getVisibility() == View.VISIBLE) {
            mCoverLayout.setVisibility(View.GONE);
        }
        mCoverLayout.setVisibility(View.VISIBLE);
        mCoverTitleLayout.setVisibility(View.VISIBLE);
        mCoverAnchorInfoLayout.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // The title, anchor info and cover are hidden at once; the exit animation gets an end
        // listener that sets the cover GONE again.
        mCoverTitleLayout.setVisibility(View.GONE);
        mCoverAnchorInfoLayout.setVisibility(View.GONE);
        Animation anim = AnimaUtils.downExitAnimation(ANIMATION_DURING_TIME);
        mCoverLayout.setVisibility(View.GONE);//直接隐藏
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                mCoverLayout.setVisibility(View.GONE);
            }
        });
    }

    public void setShowRoomCoverViewListener(ShowRoomCoverViewListener showRoomCoverViewListener) {
        this.mShowRoomCoverViewListener = showRoomCoverViewListener;
    }

    /**
     * Builds "name\n(count)" with the name at txt_normal and "(count)" at txt_min. For "Follow"
     * and "12" the builder grows to 6, 7, then 11 chars, and the count span starts at 11 - 2 - 2 =
     * 7, covering "(12)". btnName and count must be non-null since their lengths are read.
     */
    public void updateSubscribeBtnStatus(int resId,String btnName ,String count,int txtColor){
        final AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.txt_normal));
        final AbsoluteSizeSpan numSizeSpan = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.txt_min));

        SpannableStringBuilder stringbuilder = new SpannableStringBuilder();
        stringbuilder.append(btnName);
        stringbuilder.setSpan(textSizeSpan, stringbuilder.length()-btnName.length(), stringbuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringbuilder.append("\n");
        stringbuilder.append("("+count+")");
        stringbuilder.setSpan(numSizeSpan, stringbuilder.length()-count.length()-"()".length(), stringbuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mSubjectBtn.setText(stringbuilder);
        mSubjectBtn.setBackgroundResource(resId);
        mSubjectBtn.setTextColor(txtColor);
    }

    /**
     * Same two-line label as the subscribe button, plus a whole-text color and background picked
     * by isSigned; this is the format the two later sign updates parse.
     */
    public void updateSignBtnStatus(String signBtnStr,String registCounts,boolean isSigned){

        final AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.txt_normal));
        final AbsoluteSizeSpan numSizeSpan = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.txt_min));

        SpannableStringBuilder stringbuilder = new SpannableStringBuilder();
        stringbuilder.append(signBtnStr);
        stringbuilder.setSpan(textSizeSpan, stringbuilder.length()-signBtnStr.length(), stringbuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringbuilder.append("\n");
        stringbuilder.append("("+registCounts+")");//已签到人数
        stringbuilder.setSpan(numSizeSpan, stringbuilder.length()-registCounts.length()-"()".length(), stringbuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (isSigned) {
            stringbuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_637291)), 0, stringbuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSignBtn.setBackgroundResource(R.drawable.mshow_room_sign_btn_selected);
        } else {
            stringbuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FFFFFF)), 0, stringbuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSignBtn.setBackgroundResource(R.drawable.mshow_room_sign_btn_normal);
        }

        mSignBtn.setText(stringbuilder);
    }

    //更新签到人数字体大小
    public void updateSignCountsBtn(String registCounts){
        final CharSequence signNums = "("+registCounts+")";
        // The label must already contain "(", as set by updateSignBtnStatus; otherwise index is -1
        // and substring throws.
        int index =  mSignBtn.getText().toString().indexOf("(");
        // The kept prefix still ends with the newline, which sits before "(". For "Sign\n(12)",
        // index is 5, the name span covers 0 to 5 and the appended "(13)" covers 5 to 9.
        String signBtnStr = mSignBtn.getText().toString().substring(0,index);

        final AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.txt_normal));
        final AbsoluteSizeSpan numSizeSpan = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.txt_min));

        SpannableStringBuilder stringbuilder = new SpannableStringBuilder(signBtnStr);
        stringbuilder.setSpan(textSizeSpan, 0 , index,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        stringbuilder.append(signNums);
        stringbuilder.setSpan(numSizeSpan, stringbuilder.length()-registCounts.length()-"()".length(), stringbuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mSignBtn.setText(stringbuilder);
    }

    //更新签到状态
    public void updateSignStatusBtn(boolean isSigned){
        String signBtnStr = mSignBtn.getText().toString();

        // The prefix is added only when the text lacks the signed wording, so repeated calls with
        // true do not stack it; the index is taken after the prefix is added.
        if(isSigned && !signBtnStr.contains("已签到")){//尚未显示“已签到”时补上前缀
            signBtnStr = "已"+mSignBtn.getText().toString();
        }

        int index = signBtnStr.indexOf("(");

        final AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.txt_normal));
        final AbsoluteSizeSpan numSizeSpan = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.txt_min));

        SpannableStringBuilder stringbuilder = new SpannableStringBuilder(signBtnStr);
        stringbuilder.setSpan(textSizeSpan, 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Everything from "(" to the end, including the count, gets the smaller size.
        stringbuilder.setSpan(numSizeSpan, index, stringbuilder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if(isSigned){
            stringbuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_637291)), 0, stringbuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSignBtn.setBackgroundResource(R.drawable.mshow_room_sign_btn_selected);
        }else{
            stringbuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FFFFFF)), 0, stringbuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSignBtn.setBackgroundResource(R.drawable.mshow_room_sign_btn_normal);
        }

        mSignBtn.setText(stringbuilder);
    }

    /**
     * 请求系统参数
     *
     */
    private void requestSysProperty() {
        final Request request = RequestBuilder.getSysProperty();

        // A fresh reply and a cached one both go through initSysProperty; a failure leaves the
        // sign button as the layout set it.
        RequestManager.requestData(request, new RequestManager.DataLoadListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                //使用返回数据进行展示
                initSysProperty(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // 失败时不处理
            }

            @Override
            public void onCacheLoaded(String content) {
                //使用缓存数据进行展示
                initSysProperty(content);
            }

        }, 502);
    }

    /**
     * Only the "qiandao" entry matters: 0 hides the sign button, 1 shows it, and other values
     * change nothing. A missing "result" array changes nothing; a missing key throws, and only
     * JSONException is caught.
     */
    private void initSysProperty(String content) {
        if(content!= null){
            try {
                JSONObject jsonObj= new JSONObject(content);
                if(jsonObj!= null){

                    JSONArray jsonArray = jsonObj.optJSONArray("result");
                    // The null check sits in the loop condition, so a reply without a "result"
                    // array skips the loop.
                    for(int i = 0 ; jsonArray != null && i< jsonArray.length(); i++){
                        JSONObject jsobject = jsonArray.optJSONObject(i);
                        String key = jsobject.getString("key");

                        if("qiandao".equals(key)){
                            int value = jsobject.getInt("value");

                            if(value == 0){//0关闭
                                mSignBtn.setVisibility(View.GONE);
                            }else if(value == 1){//1打开
                                mSignBtn.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null or empty names are ignored; a given name goes to both the anchor label and the room
     * title.
     */
    public void setNickName(CharSequence nickName){
        if(!TextUtils.isEmpty(nickName)){
            mAnchorNameTextView.setText(nickName);
            mRoomTitleTextView.setText(nickName);
        }
    }

    public void setLevelDisplayImageResource(int resLevelId){
        // Only sets the image when the level view was found in the inflated layout.
        if(mAnchorLevelImageView!= null){
            mAnchorLevelImageView.setImageResource(resLevelId);
        }
    }

    /**
     * Called from onClick, so on the UI thread, once per tap on the matching button.
     */
    public interface ShowRoomCoverViewListener {
        void onClickBack();
        void onClickSubscribe();
        void onClickSign();
    }
}
