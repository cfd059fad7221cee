/*
 * Full-screen preview of one image taken from one of three intent extras, checked in order: a
 * local "path", a remote "imageUrl", then raw "bitmap" bytes. Each source is scaled to the
 * display's width and height through BitmapHelper. If none is given, the view stays empty.
 */
package com.jalbenia.guanxinbing.expert.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.util.BitmapHelper;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

/**
 * 显示大图片预览界面
 */
public class ShowBigPic extends BaseActivity {
	/**
	 * 显示大图片的imageview
	 */
    private ImageView iv_show_big_pic;
    /**
     * 传递图片的路径
     */
    private String path;
    /**
     * 传递图片的url
     */
    private String imageUrl;
	/**
	 * Encoded image bytes from the "bitmap" extra, used only when neither path nor imageUrl is
	 * set.
	 */
	private byte[] bis;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_big_pic);
		setTitle("图片预览");
		initTitleBackView();
		iv_show_big_pic = (ImageView) findViewById(R.id.iv_show_big_pic);
		path = getIntent().getStringExtra("path");
		imageUrl =getIntent().getStringExtra("imageUrl");
		bis = getIntent().getByteArrayExtra("bitmap");
		final Display display = getWindowManager().getDefaultDisplay();
		// A non-empty path wins even when imageUrl or bytes are also passed.
		if (!TextUtils.isEmpty(path)) {
			iv_show_big_pic.setImageBitmap(BitmapHelper.loadResizedBitmap(path, display.getWidth(),
					display.getHeight()));
		}else if(!TextUtils.isEmpty(imageUrl)){
			// bitmapUtils loads asynchronously; on success the loaded bitmap is replaced by a
			// display-sized copy, and on failure the view is left as it is.
			bitmapUtils.display(iv_show_big_pic, imageUrl, new BitmapLoadCallBack<View>() {
				@Override
				public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
					((ImageView)container).setImageBitmap(BitmapHelper.zoomBitmap(bitmap, display.getWidth(),
							display.getHeight()));
				}

				@Override
				public void onLoadFailed(View container, String uri, Drawable drawable) {

				}
			});
		}else if (bis != null) {
			// BitmapFactory returns null when the bytes cannot be decoded.
			Bitmap bit = BitmapFactory.decodeByteArray(bis, 0, bis.length);
			iv_show_big_pic.setImageBitmap(BitmapHelper.zoomBitmap(bit, display.getWidth(),
					display.getHeight()));
		}
	}

	
}
