/*
 * Shows the gifts as a paged grid. A cached gift response is parsed and split into pages of eight,
 * and each page goes into its own grid view. A ViewPager shows the grids, with a row of indicator
 * images marking the current page. onCreateView inflates the layout, then runs the base-class
 * hooks, with bindData last to start the request, so the root view exists before results are built
 * into it. The gift list, page lists, grid views and indicators are fields shared by the request
 * callback, the pager adapter and the page listener. A static helper pushes a new instance onto
 * the back stack, and onClick pops it when the clicked view has id rl_view.
 */
package com.zenlanor.meinvshow.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlanor.lib.net.Request;
import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.adapter.ShowGiftAdapter;
import com.zenlanor.meinvshow.bean.ShowGiftBean;
import com.zenlanor.meinvshow.parser.ShowGiftsParser;
import com.zenlanor.meinvshow.request.RequestBuilder;
import com.zenlanor.meinvshow.util.L;

import java.util.ArrayList;
import java.util.List;

public class ShowGiftListFragment extends ShowBaseFragment implements
		View.OnClickListener,ViewPager.OnPageChangeListener{

	private static final String TAG = "ShowGiftListFragment";

	private static final int MSG_DATA_REFRESH_SUCCESS = 1;
	private static final int MSG_DATA_REFRESH_FAIL = 2;
	private static final int MSG_DATA_LOAD_SUCCESS = 3;
	private static final int MSG_DATA_LOAD_FAIL = 4;
	
	/**
	 * Shadows the base class's Context field with the same activity typed as Activity; code in
	 * this class reads this field.
	 */
	protected Activity mContext;
	
	List<ShowGiftBean> showGiftBeans = new ArrayList<ShowGiftBean>();
	
	/**
	 * One inflated grid view per page, in page order; the pager adapter reads pages from here by
	 * position.
	 */
	private ArrayList<View> gv_list = new ArrayList<View>(); 
	/**
	 * Gift beans grouped by page, at most eight per page; entry i matches the grid view at index i
	 * of gv_list.
	 */
	private List<List<ShowGiftBean>> pagelist = new ArrayList<List<ShowGiftBean>>();

	private LinearLayout indicatorLayout;
	/**
	 * One indicator per page; it stays null until initGridViews runs, and the pager listener is
	 * only attached after that in the same callback.
	 */
	private ArrayList<ImageView> indicators;
	
	private View view;
	
	private ViewPager mViewPager;

	public ShowGiftListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mshow_gift_layout, container,
				false);
		view.setOnClickListener(this);
		
		// The handler is bound first and the hooks run in this order; bindData starts the request,
		// whose callback looks up the indicator row and pager inside the view field set above.
		super.mHandler = bindHandler();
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
	}

	@Override
	void findViews() {
	}

	@Override
	void bindData() {
		loadShowGifts(mContext);
	}

	@Override
	void bindEvent() {
	}

	@Override
	Handler bindHandler() {
		// None of the message codes has a branch that changes any state.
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
					//failed, just left blank
					break;
				}
			}
		};
	}

	void popFragmentFromStack() {
		getFragmentManager().popBackStack();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.rl_view){
			popFragmentFromStack();
		}
	}
	
	/**
	 * request api to get gift bag info
	 * @param context
	 */
	public void loadShowGifts(Context context) {
		Request req = RequestBuilder.getShowFg_giftDataRequest();
		// Only onCacheLoaded builds views; onSuccess and onFailure only log, so gift content
		// reaches the screen only through the cache callback.
		RequestManager.DataLoadListener listener = new RequestManager.DataLoadListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				L.i("syncShowGifts", "礼物礼包获取成功");
			}

			@Override
			public void onFailure(Throwable error, String errMsg) {
				L.i("syncShowGifts", "礼物礼包获取失败");
			}
			@Override
			public void onCacheLoaded(String content) {
				// Returns when the fragment is detached, because building grids and indicators
				// needs the host activity as context.
				if(getActivity()==null){
					return;
				}
				ShowGiftsParser parser = new ShowGiftsParser(content);
				// A failed parse, a null list or an empty list leaves the previous pages and pager
				// untouched.
				if (parser.isSucc() && (parser.beans != null)
						&& (parser.beans.size() > 0)) {
					showGiftBeans = parser.beans;
					initGridViews();
					initGiftView();
				}

			}
		};
		// The last argument is the cache type handed to the request manager, as ShowListFragment
		// does with its cacheType field.
		RequestManager.requestData(req, listener, 501);
	}
	
	/**
     * 初始化Viewpager页
     */
	private void initGridViews() {
		// Example: 19 gifts give PageCount = ceil(19 / 8.0) = 3, holding items 0-7, 8-15 and
		// 16-18, so the last page has three gifts; zero gifts give zero pages.
		int APP_PAGE_SIZE = 8;
        // 计算礼物的总页数
        int PageCount = (int) Math.ceil(showGiftBeans.size() / (double) APP_PAGE_SIZE);
        // 将礼物按页分组
        List<ShowGiftBean> templist;
        pagelist.clear();
        gv_list.clear();
        for (int i = 0; i < PageCount; i++) {
            int from = i * APP_PAGE_SIZE;
            int to = from + APP_PAGE_SIZE;
            templist = new ArrayList<ShowGiftBean>();
            // Both bounds are needed: to caps a page at eight items, and the size check stops
            // inside the final partial page.
            for (int j = from; j < showGiftBeans.size() && j<to; j++) {
                templist.add(showGiftBeans.get(j));
            }
            // pagelist and gv_list are cleared above, so a second cache delivery
            // replaces the first set of pages.
            if(templist.size()>0){
            	// Only non-empty pages are kept.
            	pagelist.add(templist);
            }
        }
        // 每一页放入一个gridView中
        for (int i = 0; i < pagelist.size(); i++) {
            // Each page gets a fresh grid view and adapter; the null root leaves layout params to
            // the pager when it adds the view.
            View show_gift_gridview = View.inflate(mContext,
					R.layout.mshow_gift_gridview, null);
            GridView gridview = (GridView) show_gift_gridview.findViewById(R.id.gv_gift);
            ShowGiftAdapter adapter = new ShowGiftAdapter(mContext);
            adapter.setList(pagelist.get(i));
			gridview.setAdapter(adapter);
            gv_list.add(show_gift_gridview);
        }
        
        indicatorLayout = (LinearLayout) view.findViewById(R.id.indicator);  
        // Drops the indicators from an earlier delivery so their count matches gv_list.
        indicatorLayout.removeAllViews();
        indicators = new ArrayList<ImageView>();
        for (int i = 0; i < gv_list.size(); i++) {

			// Weight 1 with 10-pixel side margins spreads the indicators evenly across the row.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity=Gravity.CENTER;
			layoutParams.leftMargin=10;
			layoutParams.rightMargin=10;
			layoutParams.weight=1;
			ImageView imageView = new ImageView(mContext);
			imageView.setBackgroundResource(R.drawable.mshow_gift_indicator);
			// Page 0 starts highlighted, matching the pager's initial page.
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.mshow_gift_indicator1);
			}
			indicators.add(imageView);
			indicatorLayout.addView(imageView, layoutParams);
		}
	}
	
	private void initGiftView() {
		mViewPager = (ViewPager) view.findViewById(R.id.vp_gift);
		// A new adapter is set on every delivery so the pager picks up the rebuilt gv_list.
		mViewPager.setAdapter(new GiftPagerAdapter());
        mViewPager.setOnPageChangeListener(this);
	}
	
	class GiftPagerAdapter extends PagerAdapter {  
        public GiftPagerAdapter() {  
        }  
  
        @Override  
        public int getCount() {  
            return gv_list.size();  
        }  
  
        @Override  
        public boolean isViewFromObject(View view, Object object) {  
            // A page's key is its grid view itself, as returned by instantiateItem.
            return (view == object);  
        }  
  
        /**
         * Adds the page's pre-built grid view to the pager and returns that view as the key;
         * nothing is inflated here.
         */
        @Override  
        public Object instantiateItem(View container, int position) {  
      
            ((ViewPager) container).addView(gv_list.get(position)); 
  
            return gv_list.get(position);
        }  
  
        /**
         * Detaches the page's view when the pager drops it; the view stays in gv_list for reuse.
         */
        @Override  
        public void destroyItem(View container, int position, Object object) {  
            ((ViewPager) container).removeView((View) object);   
        }  
    } 
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Highlights the selected indicator and gives every other one the plain drawable. Example:
		// with three pages and arg0 = 1, indicator 1 gets mshow_gift_indicator1, and indicators 0
		// and 2 get mshow_gift_indicator.
		for (int i = 0; i < indicators.size(); i++) {  
            indicators.get(arg0).setBackgroundResource(R.drawable.mshow_gift_indicator1); 
              
            if (arg0 != i) {  
                indicators.get(i).setBackgroundResource(R.drawable.mshow_gift_indicator);  
            }  
        }  
	}
	
	public static ShowGiftListFragment newInstance() {
		ShowGiftListFragment f = new ShowGiftListFragment();
        return f;
    }
	public static void addFragmentToStack(FragmentActivity context){
		Fragment newFragment = ShowGiftListFragment.newInstance();
		FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
		// Replaces the content of simple_fragment and records the step on the back stack, so
		// popFragmentFromStack brings back the earlier fragment.
		ft.replace(R.id.simple_fragment, newFragment);
		ft.addToBackStack(null);
		ft.commit();
	}
}
