/*
 * Shows a list of images full screen, one per page, and saves the page on display into the public
 * camera folder. onCreate reads the intent extras "imagesList" (image paths or URLs) and "postion"
 * (a decimal start index as a string) before calling initImageGallery, which reads both. Each page
 * loads its image through the shared BitmapUtils instance and scales it down to the screen size.
 * The title's right button passes the current page's path to saveImage. saveImage writes the image
 * from the memory cache or the disk cache of that same BitmapUtils instance, then asks the media
 * scanner to index the file.
 */
package com.jalbenia.guanxinbing.expert.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalbenia.guanxinbing.common.util.StringUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.util.SystemUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class CommonImgView  extends BaseActivity {
	private Handler handler;
	@ViewInject(R.id.title_lv)
	RelativeLayout titleLayout;
	/**
	 * Start page taken from "postion"; initImageGallery sets it.
	 */
	private int index = 0;
	boolean commentLoad = false;
	boolean canZan = true;
	/**
	 * The title is built from each page's position directly, not from these counters.
	 */
	private int totalImg = 0;private int nowPosition = 0;
	/**
	 * The intent's list replaces this one in onCreate; the adapter's getCount still returns 0 if
	 * that list is null.
	 */
	private ArrayList<String> imagesList = new ArrayList<String>();
	String postion = "";
	private int screenWidth=0;
	private int screenHeight=0;
	/**
	 * Saved images go to DCIM/Camera under external storage, named after the last path segment of
	 * their source.
	 */
	String PHOTO_SAVE_PATH=Environment.getExternalStorageDirectory()+"/DCIM/Camera/";
	@ViewInject(R.id.ViewPage)
	ViewPager viewPage;
	private BitmapDisplayConfig bitmapConfig = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_img_view);
		ViewUtils.inject(this);
		initTitleBackView();
		//初始化 bitmap
		bitmapUtils = new BitmapUtils(this);
		// RGB_565 uses two bytes per pixel with no alpha, which halves decoded bitmap memory
		// compared with ARGB_8888.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapConfig = new BitmapDisplayConfig();
		bitmapConfig.setShowOriginal(true);
		initRightWordView("保存图片", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtils.d("viewPage.getCurrentItem()"+viewPage.getCurrentItem());
				saveImage(imagesList.get(viewPage.getCurrentItem()));
			}
		});
		  // Screen size in pixels caps each decoded page in the adapter's load callback.
		  screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		  screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		imagesList = getIntent().getStringArrayListExtra("imagesList");
		postion = getIntent().getStringExtra("postion");
		// The title is one-based: postion "2" with five images gives "图片预览(3/5)"; postion must be
		// a decimal string or parseInt throws.
		setTitle("图片预览("+(Integer.parseInt(postion)+1)+"/"+imagesList.size()+")");
		handler = new Handler();
		initImageGallery();
		viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the title counter in step with swipes; position is zero-based.
				setTitle("图片预览("+(position+1)+"/"+imagesList.size()+")");
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	private String getSavePath(String path){
		createDir(PHOTO_SAVE_PATH);
		return PHOTO_SAVE_PATH+getFileName(path);
	}
	private String getFileName(String path){
		// For example "a/b/c.jpg" splits to [a, b, c.jpg] and yields "c.jpg".
		String[] temp=path.split("/");
		return temp[temp.length-1];
	}
	/**
	 * Returns false if the directory already exists and otherwise true, whatever mkdirs reports;
	 * getSavePath ignores the result.
	 */
	public static boolean createDir(String destDirName) {
		File dir = new File(destDirName);
		if (dir.exists()) {// 判断目录是否存在
			return false;
		}
		dir.mkdirs();
		return true;
	}
	private void saveImage(final String path) {
		File saveFile=new File(getSavePath(path));
		if(!saveFile.getParentFile().exists()){
			saveFile.getParentFile().mkdirs();
		}
		// A file with the same name is never overwritten; the user is only shown where it already
		// is.
		if(saveFile.exists()){
			toastShort("图片已经保存！"+"路径："+saveFile.getAbsolutePath());
			return;
		}
		// Prefers the decoded bitmap in memory, which is re-encoded as JPEG at quality 100 below.
		Bitmap bitmap = bitmapUtils.getBitmapFromMemCache(path, bitmapConfig);
		Log.d("mytest","bitmap"+bitmap);
		if(bitmap==null){
			// Without a memory copy, the cached download is copied byte for byte; no cache file
			// means the image never finished loading.
			File file = bitmapUtils.getBitmapFileFromDiskCache(path);
			if(file==null){
				toastShort("图片下载失败！");
				return;
			}
			if(SystemUtils.copyFile(file, saveFile)){
				toastShort("图片保存成功！");
			}else{
				toastShort("图片保存失败！");
			}
		}else{
			OutputStream os = null;
			try {
				os = new FileOutputStream(saveFile);
				if(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)){
					toastShort("图片保存成功！");
				}else{
					toastShort("图片保存失败！");
				}
			} catch (FileNotFoundException e) {
				toastShort("图片保存失败！");
			}finally{
				SystemUtils.closeSilently(os);
			}
		}
		// From API 19 on, only the saved file is scanned; older versions rescan all external
		// storage through a mounted broadcast.
		if (Integer.parseInt(Build.VERSION.SDK) >= 19){
			MediaScannerConnection.scanFile(this, new String[] {
					getSavePath(path)}, null, null);
		}else{
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
					+ Environment.getExternalStorageDirectory())));
		}
	}
	// 初始化产品大图样式
	public void initImageGallery() {
		// Must run after imagesList and postion are read in onCreate, because the adapter and the
		// start index depend on them.
		PagerAdapter adapter = new ImagesAdapter();
		viewPage.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		index = Integer.parseInt(postion);
		viewPage.setCurrentItem(index);
	}

	class ImagesAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// A null or empty list gives zero pages.
			return imagesList != null
					&& imagesList.size() > 0 ? imagesList.size() : 0;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = LayoutInflater.from(CommonImgView.this).inflate(
					R.layout.product_img_view_gallery, null);
			PhotoView iamgeView = (PhotoView) v.findViewById(R.id.activity_img);
			LogUtils.d("imagesList.get(position)"+imagesList.get(position));
			// Each page starts its own load; an image already cached is served from memory or
			// disk.
			bitmapUtils.display(iamgeView, imagesList.get(position),
					new BitmapLoadCallBack<View>() {

						@Override
						public void onLoadCompleted(View container, String uri,
								Bitmap bitmap,
								BitmapDisplayConfig config,
								BitmapLoadFrom from) {
							if (bitmap != null) {
								// Height is fitted first, then width; for example a 3000×1000
								// bitmap on a 1080×1920 screen passes the height check and is then
								// scaled to a width of 1080.
								if(bitmap.getHeight() > screenHeight) {
									bitmap = StringUtil.zoomImgByHeight(
											bitmap, screenHeight);
								}
								if(bitmap.getWidth() > screenWidth) {
									bitmap = StringUtil.zoomImg(
											bitmap, screenWidth);
								}
							}
							((PhotoView) container).setImageBitmap(bitmap);
						}

						// A failed load leaves the page blank.
						@Override
						public void onLoadFailed(View container, String arg1,
								Drawable arg2) {
						}
						@Override
						public void onLoading(View container, String uri,
								BitmapDisplayConfig config, long total,
								long current) {
							super.onLoading(container, uri, config, total, current);
						}
					});
			// The page view is inflated without a parent and attached here; destroyItem removes it
			// again.
			container.addView(v);
			return v;
		}


		/**
		 * POSITION_NONE makes the pager rebuild every page whenever notifyDataSetChanged is
		 * called.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
