/*
 * Shows a four-page swipeable introduction, each page inflated from the same layout and holding
 * one decoded drawable bitmap. onCreate writes the "firstStart" cache entry and then builds the
 * pages into pageViews. GuidePageAdapter serves the pages straight from that list. Tapping the
 * last page goes to login or to the main screen, depending on whether a uid is present. onDestroy
 * recycles the four bitmaps, and the back key hands control to StartActivity with an exit flag.
 */
package com.jalbenia.guanxinbing.expert.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalbenia.guanxinbing.common.util.BitmapUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.member.activity.UserLoginActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity{

	/**
	 * Pages in display order; the adapter's count and positions index directly into this list, so
	 * it must be filled before setAdapter runs.
	 */
	private ArrayList<View> pageViews;;
	
	/**
	 * Kept as fields so onDestroy can recycle them once the pages are gone.
	 */
	Bitmap bitmap1,bitmap2,bitmap3,bitmap4;

	private  ImageView imageView;

	private  ImageView[] imageViews;

	@ViewInject(R.id.viewGroup)
	ViewGroup group;

	@ViewInject(R.id.guidePages)
	ViewPager guidePages;

	/**
	 * Index of the currently selected page, written by GuidePageChangeListener.
	 */
	private int nowPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_guide);

		ViewUtils.inject(this);
		// StartActivity sends any launch with a non-empty "firstStart" past the guide. This entry
		// is written before the pages are built, so leaving the guide early still counts as having
		// seen it.
		cacheManager.put("firstStart", "1");
		initViewPager();
	}

	@Override
	protected void onDestroy() {
		// Each bitmap is recycled and then nulled, so the null checks skip it on any later pass.
		if (null != bitmap1) {
			bitmap1.recycle();
			bitmap1 = null;
		}

		if (null != bitmap2) {
			bitmap2.recycle();
			bitmap2 = null;
		}

		if (null != bitmap3) {
			bitmap3.recycle();
			bitmap3 = null;
		}

		if (null != bitmap4) {
			bitmap4.recycle();
			bitmap4 = null;
		}

		System.gc();
		super.onDestroy();
	}

	/**
	 * 初始化引导页
	 *
	 */
	private void initViewPager() {
		LayoutInflater inflater =  this.getLayoutInflater();
		pageViews = new ArrayList<View>();
		LinearLayout layout1 = (LinearLayout)inflater.inflate(R.layout.index_gudie_img, null);
		ImageView imageView1 = (ImageView)layout1.findViewById(R.id.guide_img);
		bitmap1 =  BitmapUtil.readBitMapHigh(this,R.drawable.a).get();
		imageView1.setImageBitmap(bitmap1);
		pageViews.add(layout1);

		LinearLayout layout2 = (LinearLayout)inflater.inflate(R.layout.index_gudie_img, null);
		ImageView imageView2 = (ImageView)layout2.findViewById(R.id.guide_img);
		bitmap2 =  BitmapUtil.readBitMapHigh(this,R.drawable.b).get();
		imageView2.setImageBitmap(bitmap2);
		pageViews.add(layout2);

		LinearLayout layout3 = (LinearLayout)inflater.inflate(R.layout.index_gudie_img, null);
		ImageView imageView3 = (ImageView)layout3.findViewById(R.id.guide_img);
		bitmap3 =  BitmapUtil.readBitMapHigh(this,R.drawable.c).get();
		imageView3.setImageBitmap(bitmap3);
		pageViews.add(layout3);

		LinearLayout layout4 = (LinearLayout)inflater.inflate(R.layout.index_gudie_img, null);
		ImageView imageView4 = (ImageView)layout4.findViewById(R.id.guide_img);
		bitmap4 =  BitmapUtil.readBitMapHigh(this,R.drawable.d).get();
		imageView4.setImageBitmap(bitmap4);
		pageViews.add(layout4);

		// Only the fourth page reacts to taps. With a null or empty uid it opens login with
		// isOpenBack false and keeps the guide open. Otherwise it opens MainActivity on tab 0 and
		// finishes the guide.
		layout4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (uid == null || "".equals(uid)) {
					Intent intent=new Intent(GuideActivity.this,UserLoginActivity.class);
					intent.putExtra("isOpenBack",false);
					startActivity(intent);
				} else {
					Intent intent =new Intent(GuideActivity.this,MainActivity.class);
					intent.putExtra("selectNo",0);
					startActivity(intent);
					finish();
				}
			}
		});

		guidePages.setAdapter(new GuidePageAdapter());
		guidePages.setOnPageChangeListener(new GuidePageChangeListener());
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// On release of the back key, StartActivity is brought to the top with CLEAR_TOP and exit
		// "1". If StartActivity receives this in onNewIntent, the "1" makes it finish too.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this, StartActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("exit", "1");
			startActivity(intent);
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 指引页面切换处理类
	 * 
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int arg0) {
			nowPage = arg0;
		}
	}

	/**
	 * 指引页面数据适配器
	 */
	class GuidePageAdapter extends PagerAdapter {
		public int getCount() {
			return pageViews.size();
		}

		/**
		 * Page views double as the adapter's item keys, so identity comparison is enough.
		 */
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Only detaches the view; it stays in pageViews and is re-added as the same instance.
		 */
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		/**
		 * Adds the prebuilt page for this position and returns that same view as its key.
		 */
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returning null means no pager state is saved.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View arg0) {
		}

		public void finishUpdate(View arg0) {
		}
	}
}
