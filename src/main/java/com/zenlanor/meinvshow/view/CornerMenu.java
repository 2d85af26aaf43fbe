/*
 * A bottom-centred button that fans a set of icon-and-title items out into up to two rows above it
 * and folds them back, optionally over a blurred copy of a caller-supplied background.
 * setMenuItemForTwoLines builds two views per item and sorts the items into rows; onLayout then
 * places the rows and, once per item set, builds each item's staggered animations and hit
 * rectangle. expandAllMenu and collapseAllMenu flip mState and run those animations, and a static
 * counter plus a Handler message make the frame clickable again after every fly-out ends. A tapped
 * item is reported to the listener during the collapse it triggers.
 */
package com.zenlanor.meinvshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.act.ShowFeedbackActivity;
import com.zenlanor.meinvshow.act.ShowHistoryActivity;
import com.zenlanor.meinvshow.act.ShowMessageCenterActivity;
import com.zenlanor.meinvshow.act.ShowMyActivity;
import com.zenlanor.meinvshow.act.ShowRechargeActivity;
import com.zenlanor.meinvshow.act.ShowShopActivity;
import com.zenlanor.meinvshow.act.ShowSubscribedActivity;
import com.zenlanor.meinvshow.act.WebViewActivity;
import com.zenlanor.meinvshow.util.FastBlur;
import com.zenlanor.meinvshow.util.L;
import com.zenlanor.meinvshow.util.PhoneUtils;
import com.zenlanor.meinvshow.util.UIHelper;
import com.zenlanor.platformsdk.PassportActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CornerMenu extends FrameLayout implements View.OnClickListener{
	
	/**
	 * Supplies the full-size picture that expandAllMenu shrinks and blurs into this view's
	 * background; getBitmap is called again on every expansion.
	 */
	public interface BGBitmap{
		public Bitmap getBitmap();
	}
	
	/** 菜单项的位置：纵向 */
	public static final int MENU_ITEM_POSITION_VERTICAL = 1; 
	
	/** 菜单项的位置：横向  */
	public static final int MENU_ITEM_POSITION_HORIZONTAL = 2;
	
	/** 菜单项的位置:下排第1行 */
	public static final int MENU_ITEM_POSITION_LINE_1 = 3;
	/** 菜单项的位置:下排第2行 */
	public static final int MENU_ITEM_POSITION_LINE_2 = 4;
	
	/**
	 * Menu IDs and the Activity class each one opens, looked up by CornerMenuItem.getTarget.
	 */
	public static class CONFIG{
		public static final int MENU_ID_MESSAGE		= 1;
		public static final int MENU_ID_HISTORY		= 2;
		public static final int MENU_ID_SUBSCRIBE	= 3;
		public static final int MENU_ID_MY			= 4;
		public static final int MENU_ID_FEEDBACK	= 5;
		public static final int MENU_ID_ACTIVITY	= 6;
		public static final int MENU_ID_RECHARGE	= 7;
		public static final int MENU_ID_SHOP		= 8;
		
		public static final int MENU_ID_SIGNUP		= 10;
		public static final int MENU_ID_LOGIN		= 11;
		public static final int MENU_ID_GAME		= 12;
		
		/**
		 * Keyed by menu ID; IDs 10, 11 and 12 all map to the same PassportActivity class.
		 */
		public final static SparseArray<Class> TARGET = new SparseArray<Class>();
		static{
			TARGET.put(MENU_ID_MESSAGE, ShowMessageCenterActivity.class);
			TARGET.put(MENU_ID_HISTORY, ShowHistoryActivity.class);
			TARGET.put(MENU_ID_SUBSCRIBE, ShowSubscribedActivity.class);
			TARGET.put(MENU_ID_MY, ShowMyActivity.class);
			TARGET.put(MENU_ID_FEEDBACK, ShowFeedbackActivity.class);
			TARGET.put(MENU_ID_ACTIVITY, WebViewActivity.class);
			TARGET.put(MENU_ID_RECHARGE, ShowRechargeActivity.class);
			TARGET.put(MENU_ID_SHOP, ShowShopActivity.class);
			TARGET.put(MENU_ID_SIGNUP, PassportActivity.class);
			TARGET.put(MENU_ID_LOGIN, PassportActivity.class);
			TARGET.put(MENU_ID_GAME, PassportActivity.class);
		}
	}
	
	/**
	 * 点击菜单项监听器
	 */
	public interface CornerMenuItemClickListener{
		void onMenuItemClick(CornerMenuItem item);
	}
	
	/**
	 * Describes one menu entry and, after setMenuItemForTwoLines and the first onLayout, holds its
	 * two views and two animations; doOut and doIn need all four set first.
	 */
	public static class CornerMenuItem{
		private CharSequence title; // 菜单项标题
		private Animation outAnim;
		private Animation inAnim;
		private int imageResID; // 菜单项图标
		private LinearLayout animView; // 展开、收缩时的动画View
		private LinearLayout view; // 菜单展示后的View
		private int position;	// 菜单项位置
		private int menuID; //菜单项ID
		public CornerMenuItem(CharSequence title, int imageResID, int menuID, int position) {
			super();
			this.title = title;
			this.imageResID = imageResID;
			this.menuID = menuID;
			this.position = position;
		}
		/**
		 * SparseArray.get returns null for an ID with no entry in CONFIG.TARGET, so an unknown ID
		 * gives a null target.
		 */
		public Class getTarget(){
			return CONFIG.TARGET.get(menuID);
		}
		public CharSequence getTitle() {
			return title;
		}
		public int getPosition() {
			return position;
		}
		/**
		 * Flies animView, which rests over the main button, out to the item's slot; its listener
		 * swaps in the real view at the end.
		 */
		public void doOut(){
			animView.startAnimation(outAnim);
		}
		/**
		 * Runs on the laid-out view, whose in-animation translates it back onto the button while
		 * fading it out.
		 */
		public void doIn(){
			view.startAnimation(inAnim);
		}
		public View getAnimView() {
			return animView;
		}
		public void setAnimView(LinearLayout animView) {
			this.animView = animView;
		}
		public int getImageResID() {
			return imageResID;
		}
		public int getMenuID() {
			return menuID;
		}
		public LinearLayout getView() {
			return view;
		}
		public void setView(LinearLayout view) {
			this.view = view;
		}
		public void setOutAnim(Animation outAnim) {
			this.outAnim = outAnim;
		}
		public void setInAnim(Animation inAnim) {
			this.inAnim = inAnim;
		}
	}

	/**
	 * Swaps visibility between an item's two views around its animation and, for fly-outs, counts
	 * AnimItemCount down to signal when the whole expansion has finished.
	 */
	private static class CornerMenuItemAnimListener implements Animation.AnimationListener{
		
		// 动画所属的菜单项
		private CornerMenuItem menuItem;
		
		private Handler handler;
		
		private final boolean isOut; // true:展示方向, false:收缩方向
		
		public CornerMenuItemAnimListener(CornerMenuItem menuItem, Handler handler, boolean out){
			this.menuItem = menuItem;
			this.handler = handler;
			isOut = out;
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
			// During a fly-out only the moving animView shows; during a fly-back the real view
			// itself moves, so it must be visible and animView hidden.
			if(isOut){ // 展开动画
				menuItem.getAnimView().setVisibility(View.VISIBLE);
				menuItem.getView().setVisibility(View.INVISIBLE);
			} else { //收缩动画
				menuItem.getView().setVisibility(View.VISIBLE);
				menuItem.getAnimView().setVisibility(View.INVISIBLE);
			}
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// The last fly-out to end brings the count to zero and posts MSG_EXPAND_COMPLETE;
			// fly-backs never touch the counter.
			if(isOut){
				menuItem.getAnimView().setVisibility(View.INVISIBLE);
				menuItem.getView().setVisibility(View.VISIBLE);
				AnimItemCount--;
				if(AnimItemCount == 0){
					handler.sendEmptyMessage(MSG_EXPAND_COMPLETE);
				}
			} else {
				// Both views end hidden after a fly-back, since the in-animation has no fill-after
				// and the view would otherwise reappear in its slot.
				menuItem.getView().setVisibility(View.INVISIBLE);
				menuItem.getAnimView().setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * A vertical layout with the item's icon above its title in white.
	 */
	private static class CornerSubMenuView extends LinearLayout{
		
		/** 关联的菜单项 */
		private final CornerMenuItem mMenuItem;
		private final ImageView mIconView;
		private final TextView mTitle;

		public CornerSubMenuView(Context context, CornerMenuItem item) {
			super(context);
			
			mMenuItem = item;
			
			setOrientation(VERTICAL);
			setGravity(android.view.Gravity.CENTER_HORIZONTAL);

			mIconView = new ImageView(context);
			mIconView.setImageResource(item.getImageResID());
			addView(mIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			mTitle = new TextView(context);
			mTitle.setText(item.getTitle());
			mTitle.setTextColor(Color.WHITE);
			addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}
	
	/**
	 * Set through setBGBitmap; when null, expansion skips the blur and the background stays as it
	 * is.
	 */
	private BGBitmap bgBitmap;

	private static final int COLLAPSE_ANIM_DURATION = 500;
	private static final int EXPAND_ANIM_DURATION = 500;
	/**
	 * Static, so one count is shared by every CornerMenu instance; expandAllMenu sets it to the
	 * item count and each finished fly-out decrements it.
	 */
	private static int AnimItemCount;
	
	private static final int STATE_COLLAPSE = 0;// 收缩状态
	private static final int STATE_EXPAND = 1;	// 展开状态
	
	/**
	 * Written by onClick on an item tap, then reported and cleared by the next collapseAllMenu
	 * that runs while expanded.
	 */
	private CornerMenuItem mClickItem; // 点击事件临时存储变量
	private CornerMenuItemClickListener mMenuItemClickListener; // 菜单项点击事件监听器
	
	private int MENU_ITEM_SPACE = 10;
	
	/**
	 * Given in dp here and converted to pixels in place by init.
	 */
	private int menu_padding_left_right = 30;
	private int menu_padding_bottom = 20;
	private int mSpaceBetweenLines = 23;

	/**
	 * Filled by onLayout with each laid-out item slot and emptied by setMenuItemForTwoLines;
	 * checked only while expanded.
	 */
	HashSet<RectF> mMenuItemRects = new HashSet<RectF>();
	
	private ArrayList<CornerMenuItem> mMenuItems = new ArrayList<CornerMenuItem>(); // 菜单项
	/**
	 * Created by setMenuItemForTwoLines; onLayout reads both row lists without a null check, so
	 * items must be set before the first layout.
	 */
	private ArrayList<CornerMenuItem> mLine1Items;
	private ArrayList<CornerMenuItem> mLine2Items;
	private int mState = STATE_COLLAPSE; // 当前展开/收缩状态
	
	private ImageView mMenuIcon; // 整个菜单触发按钮

	private static final int MSG_EXPAND_COMPLETE = 1;
	
	private AnimationSet mMainMenuOutAnim;
	private AnimationSet mMainMenuInAnim;
	
	/**
	 * Main button's rectangle from getGlobalVisibleRect, captured in onLayout and compared with
	 * raw touch coordinates.
	 */
	private RectF mMainMenuRectf = new RectF();
	
	/**
	 * Re-enables clicks on the frame that collapseAllMenu disabled, once the last fly-out has
	 * ended.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_EXPAND_COMPLETE:
				setClickable(true);
				break;
			}
		};
	};
	
	/**
	 * Takes touches seen elsewhere; only ACTION_DOWN counts. Returns true only when the touch fell
	 * outside the button and every item slot while expanded and so caused a collapse, letting the
	 * caller consume it.
	 */
	public boolean careGlobalTouchEvent(MotionEvent ev){
		
		if(ev.getActionMasked() != MotionEvent.ACTION_DOWN){
			return false;
		}
		float x = ev.getRawX();
		float y = ev.getRawY();
		// the items' rectangles are in this view's own coordinates
		int[] location = new int[2];
		getLocationOnScreen(location);
		
		boolean touchSelf = false;
		// The button counts as inside even when collapsed, so a down on it never takes the
		// outside-collapse path.
		if(mMainMenuRectf.contains(x, y)){
			touchSelf = true;
		}else if(isExpand()){
			for(RectF rect:mMenuItemRects){
				if(rect.contains(x - location[0], y - location[1])){
					touchSelf = true;
					break;
				}
			}
		}
		
		if(!touchSelf && isExpand()){
			collapseAllMenu();
			return true;
		}
		return false;
	}
	
	/**
	 * A touch that reaches the frame itself, not a child that handled it, collapses an open menu;
	 * the event is still passed on to FrameLayout.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if(isExpand()){
			collapseAllMenu();
		}
		return super.onTouchEvent(event);
	}
	
	public CornerMenu(Context context) {
		super(context);
		init();
	}
	
	public CornerMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	boolean mInitMenuAnim = false;
	private int mMainMenuAnimDuration = 200;
	private void init(){
		UIHelper.changeViewLayerType(this);
		
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		// Each spacing field is overwritten with its converted value from dip2px, so running this
		// conversion twice would convert again.
		MENU_ITEM_SPACE = PhoneUtils.dip2px(getContext(), MENU_ITEM_SPACE);
		mSpaceBetweenLines = PhoneUtils.dip2px(getContext(), mSpaceBetweenLines);
		menu_padding_left_right = PhoneUtils.dip2px(getContext(), menu_padding_left_right);
		menu_padding_bottom = PhoneUtils.dip2px(getContext(), menu_padding_bottom);
		// 触发菜单初始化
		mMenuIcon = new ImageView(getContext());
		mMenuIcon.setImageResource(R.drawable.mshow_corner_menu_man_btn_selector);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		lp.bottomMargin = menu_padding_bottom;
		mMenuIcon.setLayoutParams(lp);
		addView(mMenuIcon, lp);
		mMenuIcon.setOnClickListener(this); // 无论展开还是收缩状态，触发按钮始终为可点击状态
		
		// 整体展开动画
		mMainMenuOutAnim = new AnimationSet(true);
		// Rotates the button 225 degrees counter-clockwise about its centre over 200 ms; fillAfter
		// keeps it turned while the menu stays open.
		RotateAnimation ra = new RotateAnimation(0, -225, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mMainMenuOutAnim.addAnimation(ra);
		mMainMenuOutAnim.setDuration(mMainMenuAnimDuration);
		mMainMenuOutAnim.setInterpolator(new LinearInterpolator()); // 匀速
		mMainMenuOutAnim.setFillAfter(true);
		
		// 整体收缩动画
		mMainMenuInAnim = new AnimationSet(true);
		// Reverses that turn; when it ends, setBackgroundColor(0) also drops the blurred
		// background that expandAllMenu set.
		RotateAnimation ra1 = new RotateAnimation(-225, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ra1.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				setBackgroundColor(0);
			}
		});
		mMainMenuInAnim.addAnimation(ra1);
		
		mMainMenuInAnim.setDuration(mMainMenuAnimDuration);
		mMainMenuInAnim.setInterpolator(new LinearInterpolator()); // 匀速
		mMainMenuInAnim.setFillAfter(true);
	}

	// =========================== 触发按钮点击事件  ===========================
	@Override
	public void onClick(View v) {
		if(v == mMenuIcon){//菜单大按钮
			if(mState == STATE_COLLAPSE){
				expandAllMenu();
			} else {//菜单展开
				collapseAllMenu();
			}
		} else {
			//菜单内的按钮，菜单收缩
			mClickItem = (CornerMenuItem)v.getTag();
			collapseAllMenu();
		}
	}

	public boolean isExpand(){
		return mState == STATE_EXPAND;
	}
	
	/**
	 * 菜单展开
	 */
	public void expandAllMenu(){
		// Does nothing unless collapsed, so repeated calls on an open menu are ignored.
		if(mState == STATE_COLLAPSE){
			mMenuIcon.startAnimation(mMainMenuOutAnim);
			if(bgBitmap != null){
				// The blur is applied before the items move, so the backdrop is in place when they
				// appear.
				blur(bgBitmap.getBitmap(), this);
			}
			// 展开动画
			mState = STATE_EXPAND;
			
			// The count matches the number of doOut calls below, so MSG_EXPAND_COMPLETE fires once
			// the last of them ends.
			AnimItemCount = mMenuItems.size();
			for(CornerMenuItem item : mMenuItems){
				item.doOut();
			}
		}
	}

	/**
	 * 菜单收缩动画
	 */
	public void collapseAllMenu(){
		if(mState == STATE_EXPAND){
			mMenuIcon.startAnimation(mMainMenuInAnim);
			// 收缩动画
			mState = STATE_COLLAPSE;
			
			AnimItemCount = mMenuItems.size();
			for(CornerMenuItem item : mMenuItems){
				item.doIn();
			}
			
			// 设为不可点击,展开动画完成后再恢复为可点击状态
			setClickable(false);
			
			// The listener fires right after the fly-backs start, not after they finish, and only
			// when mClickItem holds a tapped item.
			if(mClickItem != null && mMenuItemClickListener != null){
				mMenuItemClickListener.onMenuItemClick(mClickItem);
				mClickItem = null;
			}
		}
	}
	
	/**
	 * Example: a 1080×1920 view gives a 90×160 overlay; the canvas is shifted by the view's left
	 * and top over 12 and scaled to 1/12 so the matching part of bkg lands in it, then blurred
	 * with radius 20 at that small size. The measured width and height must each be at least 12
	 * pixels, since createBitmap rejects a zero size.
	 */
	private void blur(Bitmap bkg, View view){
		float scaleFactor = 12;
		//先缩小为原图的1/scaleFactor再模糊
		float radius = 20;
		Bitmap overlay = Bitmap.createBitmap((int)(view.getMeasuredWidth()/scaleFactor), (int)(view.getMeasuredHeight()/scaleFactor),Bitmap.Config.ARGB_8888);  
		Canvas canvas = new Canvas(overlay);   
		canvas.translate(-view.getLeft()/scaleFactor, -view.getTop()/scaleFactor);   
		canvas.scale(1/scaleFactor, 1/scaleFactor);   
		Paint paint = new Paint();   
		// Bitmap filtering smooths the twelvefold downscale before blurring.
		paint.setFlags(Paint. FILTER_BITMAP_FLAG);   
		canvas.drawBitmap(bkg, 0, 0, paint);    
		overlay = FastBlur.doBlur(overlay, (int)radius, true);    
		view.setBackgroundDrawable( new  BitmapDrawable(getResources(), overlay));
	}
	
	// =========================== 供外部调用的方法  ===========================
	/**
	 * 增加子菜单项监听器
	 */
	public void setMenuItemClickListener(CornerMenuItemClickListener listener){
		this.mMenuItemClickListener = listener;
	}
	
	/**
	 * Removes both views of every item and empties mMenuItems; the row lists are left for
	 * setMenuItemForTwoLines to replace.
	 */
	public void clearAllMenu(){
		for(CornerMenuItem item : mMenuItems){
			removeView(item.view);
			removeView(item.animView);
		}
		mMenuItems.clear();
	}
	
	/**
	 * Builds the icon-over-grey-bold-title layout used for both an item's animView and its view;
	 * it starts invisible so nothing shows until an animation reveals it.
	 */
	private LinearLayout createMenuItemView(CornerMenuItem menuItem){
		LinearLayout ll = new LinearLayout(getContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		ll.setTag(menuItem);
		ll.setVisibility(View.INVISIBLE);
		ImageView imageView = new ImageView(getContext());
		imageView.setImageResource(menuItem.getImageResID());
		ll.addView(imageView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		TextView textView = new TextView(getContext());
		textView.setText(menuItem.getTitle());
		TextPaint tp = textView.getPaint();
		tp.setFakeBoldText(true);
		textView.setTextColor(Color.parseColor("#6c6c6c"));
		textView.setPadding(0, PhoneUtils.dip2px(getContext(), 10), 0, 0);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// Measuring with unspecified size gives the title a height that onLayout reads through
		// getChildAt(1) before the frame has laid this view out.
		textView.measure(0, 0);
		ll.addView(textView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return ll;
	}
	
	/**
	 * Places each row right to left above the main button, using the button width as both slot
	 * width and base slot height.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left;
		int mMainMenuWidth = mMenuIcon.getWidth();
		
		// Spacing that fits exactly four slots between the side paddings; e.g. width 1080, padding
		// 90 and button width 150 give (1080 − 180 − 600) / 3 = 100, with +0.5 rounding.
		int menuSpace = (int)((width - menu_padding_left_right * 2 - 4 * mMainMenuWidth) / 3f + 0.5f);
		int menuLeft;
		int menuRight;
		//第1行的布局属性
		int line1Bottom = mMenuIcon.getTop() - mSpaceBetweenLines * 2 - mMainMenuWidth;
		int line1Top = line1Bottom - mMainMenuWidth;
		//第2行的布局属性
		int line2Bottom = mMenuIcon.getTop() - mSpaceBetweenLines;
		int line2Top = line2Bottom - mMainMenuWidth;
		
		
		// For three items with those numbers the padding is (1080 − 450 − 200) / 2 = 215, so slots
		// start at 715, 465 and 215, leaving 215 on each side; four or more items start at 1080 −
		// 150 − 90 = 840.
		if(mLine1Items.size() < 4){//如果不够4个按钮,则居中排列
			int padding_left_right = (int)((width - mLine1Items.size() * mMainMenuWidth - (mLine1Items.size() - 1) * menuSpace) / 2f + 0.5f);
			menuLeft = width - mMainMenuWidth - padding_left_right;
		}else{
			menuLeft = width - mMainMenuWidth - menu_padding_left_right;
		}
		
		menuRight = menuLeft + mMainMenuWidth;

		//按标题高度调整行的位置,防止重叠
		if(mLine1Items.size() > 0){
			// Index 1 is the title TextView added by createMenuItemView; the first item's title
			// height is applied to the whole row.
			int icon_width = mLine1Items.get(0).getView().getChildAt(1).getMeasuredHeight();
			
			line1Bottom -= icon_width;
			line1Top -= icon_width*2;
		}
		
		//排第1行
		for(int i=0,count=mLine1Items.size(); i<count; i++){
			CornerMenuItem menuItem = mLine1Items.get(i);
			// The animView rests over the main button, where fly-outs start.
			menuItem.getAnimView().layout(mMenuIcon.getLeft(), mMenuIcon.getTop(), mMenuIcon.getRight(), mMenuIcon.getBottom());
			
			View view = menuItem.getView();
			if(i == 0){
				view.layout(menuLeft, line1Top, menuRight, line1Bottom);
			}else{
				view.layout(menuLeft, line1Top, menuRight, line1Bottom);
			}
			// Rects and animations are built only on the first layout after setMenuItemForTwoLines
			// resets mInitMenuAnim; later layouts just reposition views.
			if(!mInitMenuAnim){
				Rect rect = new Rect();
				mMenuIcon.getGlobalVisibleRect(rect);
				mMainMenuRectf.set(rect);
				// These rectangles come from layout coordinates relative to this view;
				// careGlobalTouchEvent moves the raw screen point into them.
				mMenuItemRects.add(new RectF(menuLeft,line1Top, menuRight, line1Bottom));
				// The out-animation moves animView by the offset from button to slot and the
				// in-animation moves the laid-out view by the opposite offset; each item starts 50
				// ms after the previous one in its row.
				Animation outAnimationForMenuItem = createOutAnimation2ForMenuItem(menuLeft - mMenuIcon.getLeft(), line1Top - mMenuIcon.getTop(), i * 50);
				Animation inAnimationForMenuItem = createInAnimationForMenuItem(mMenuIcon.getLeft() - menuLeft, mMenuIcon.getTop() - line1Top, i * 50);
				outAnimationForMenuItem.setAnimationListener(new CornerMenuItemAnimListener(menuItem, mHandler, true));
				inAnimationForMenuItem.setAnimationListener(new CornerMenuItemAnimListener(menuItem, mHandler, false));
				
				menuItem.setOutAnim(outAnimationForMenuItem);
				menuItem.setInAnim(inAnimationForMenuItem);
			}
			
			// The next slot is one slot width plus menuSpace further left, so rows fill from right
			// to left.
			menuLeft -= menuSpace + mMainMenuWidth;
			menuRight = menuLeft + mMainMenuWidth;
			
		}
		
		////////////////////////////////////////////////////////
		if(mLine2Items.size() < 4){//如果不够4个按钮,则居中排列
			int padding_left_right = (int)((width - mLine2Items.size() * mMainMenuWidth - (mLine2Items.size() - 1) * menuSpace) / 2f + 0.5f);
			menuLeft = width - mMainMenuWidth - padding_left_right;
		}else{
			menuLeft = width - mMainMenuWidth - menu_padding_left_right;
		}
		
		menuRight = menuLeft + mMainMenuWidth;

		//按标题高度调整行的位置,防止重叠
		if(mLine2Items.size() > 0){
			int icon_width = mLine2Items.get(0).getView().getChildAt(1).getMeasuredHeight();
			
			line2Top -= icon_width;
		}
		//排第2行
		for(int i=0,count=mLine2Items.size(); i<count; i++){
			CornerMenuItem menuItem = mLine2Items.get(i);
			menuItem.getAnimView().layout(mMenuIcon.getLeft(), mMenuIcon.getTop(), mMenuIcon.getRight(), mMenuIcon.getBottom());
			
			View view = menuItem.getView();
			if(i == 0){
				view.layout(menuLeft, line2Top, menuRight, line2Bottom);
			}else{
				view.layout(menuLeft, line2Top, menuRight, line2Bottom);
			}
			
			if(!mInitMenuAnim){
				mMenuItemRects.add(new RectF(menuLeft,line2Top, menuRight, line2Bottom));
				Animation outAnimationForMenuItem = createOutAnimation2ForMenuItem(menuLeft - mMenuIcon.getLeft(), line2Top - mMenuIcon.getTop(), i * 50);
				Animation inAnimationForMenuItem = createInAnimationForMenuItem(mMenuIcon.getLeft() - menuLeft, mMenuIcon.getTop() - line2Top, i * 50);
				outAnimationForMenuItem.setAnimationListener(new CornerMenuItemAnimListener(menuItem, mHandler, true));
				inAnimationForMenuItem.setAnimationListener(new CornerMenuItemAnimListener(menuItem, mHandler, false));
				
				menuItem.setOutAnim(outAnimationForMenuItem);
				menuItem.setInAnim(inAnimationForMenuItem);
			}
			
			menuLeft -= menuSpace + mMainMenuWidth;
			menuRight = menuLeft + mMainMenuWidth;
		}
		
		// Set after both rows so later layout passes skip rebuilding until new items arrive.
		mInitMenuAnim = true;
	}

	/**
	 * Replaces the whole item set; an open menu is collapsed first so no animation runs on views
	 * about to be removed, and that collapse also reports any pending mClickItem.
	 */
	public void setMenuItemForTwoLines(List<CornerMenuItem> items){
		if(isExpand()){
			collapseAllMenu();
		}
		mInitMenuAnim = false;
		clearAllMenu();
		
		this.mMenuItems.addAll(items);
		mLine1Items = new ArrayList<CornerMenuItem>();
		mLine2Items = new ArrayList<CornerMenuItem>();
		for(CornerMenuItem menuItem : mMenuItems){
			// 创建收缩、展开时使用的动画View
			LinearLayout animView = createMenuItemView(menuItem);
			// Index 0 puts each new view under everything already added, keeping the main button
			// on top; the real view added next ends up under its animView.
			addView(animView, 0);
			
			//决定每1个按钮出现的位置
			switch(menuItem.position){
			case MENU_ITEM_POSITION_LINE_1:
				mLine1Items.add(menuItem);
				break;
			case MENU_ITEM_POSITION_LINE_2:
				mLine2Items.add(menuItem);
				break;
			}
			
			// 创建展示菜单项时的View（放在底层，这样看起来会好一些）
			LinearLayout menuView = createMenuItemView(menuItem);
			menuView.setOnClickListener(this);
			addView(menuView, 0);
			
			menuItem.setView(menuView);
			menuItem.setAnimView(animView);
			
		}
		// Cleared so the next onLayout, which rebuilds rects because mInitMenuAnim is false,
		// leaves only this set's slots.
		this.mMenuItemRects.clear();
	}
	
	public static void i(String txt){
		L.i("path", txt);
	}

	// ======================= 自定义平移动画 ========================
	/**
	 * 设置 子菜单项 平移渐显动画
	 * @param dx		子菜单项在 X方向要平移的位置
	 * @param dy		子菜单项在Y方向要平移的位置
	 * @param startOffset   	子菜单项要延迟的时间
	 */
	public static Animation createOutAnimation2ForMenuItem(int dx, int dy, int startOffset){
		// false lets each child keep its own interpolator: the fade accelerates while the move
		// first pulls back, then overshoots with tension 2 before settling; startOffset on the set
		// delays both together.
		AnimationSet animationSet = new AnimationSet(false);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setInterpolator(new AccelerateInterpolator());
		alphaAnimation.setDuration(COLLAPSE_ANIM_DURATION);
		animationSet.addAnimation(alphaAnimation);
		
		TranslateAnimation translateAnimation = new TranslateAnimation(0, dx, 0, dy);
		translateAnimation.setDuration(COLLAPSE_ANIM_DURATION);
		translateAnimation.setInterpolator(new AnticipateOvershootInterpolator(2f));
		animationSet.addAnimation(translateAnimation);
		animationSet.setStartOffset(startOffset);
		
		return animationSet;
	}
	
	/**
	 * Mirrors the out-animation for fly-backs, fading from 1 to 0 with deceleration;
	 * COLLAPSE_ANIM_DURATION and EXPAND_ANIM_DURATION are both 500 ms, so each direction lasts 500
	 * ms plus its offset.
	 */
	public static Animation createInAnimationForMenuItem(int dx, int dy, int startOffset){
		AnimationSet animationSet = new AnimationSet(false);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setInterpolator(new DecelerateInterpolator());
		alphaAnimation.setDuration(EXPAND_ANIM_DURATION);
		animationSet.addAnimation(alphaAnimation);
		
		TranslateAnimation translateAnimation = new TranslateAnimation(0, dx, 0, dy);
		translateAnimation.setDuration(EXPAND_ANIM_DURATION);
		translateAnimation.setInterpolator(new AnticipateOvershootInterpolator(2f));
		animationSet.addAnimation(translateAnimation);
		animationSet.setStartOffset(startOffset);
				
		return animationSet;
	}

	/**
	 * Read on each expansion; passing null skips the blur.
	 */
	public void setBGBitmap(BGBitmap bgBitmap) {
		this.bgBitmap = bgBitmap;
	}
}
