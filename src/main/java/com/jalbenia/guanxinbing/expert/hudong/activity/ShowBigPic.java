/*
 * Shows one image full screen, taken either from a local file path ("path" extra) or a remote URL
 * ("imageUrl" extra). The local file is decoded at once, resized to the display. The URL is
 * fetched asynchronously through bitmapUtils and then scaled to the display. The two checks are
 * independent, so when both extras are present the local image appears first and is replaced once
 * the remote one finishes loading.
 */
package com.jalbenia.guanxinbing.expert.hudong.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.util.BitmapHelper;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class ShowBigPic extends BaseActivity {

    ImageView iv_show_big_pic;

    String path;

    String imageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_big_pic);

        initTitleBackView();
        setTitle("图片预览");

        iv_show_big_pic = (ImageView) findViewById(R.id.iv_show_big_pic);
        path = getIntent().getStringExtra("path");
        imageUrl = getIntent().getStringExtra("imageUrl");


        final Display display = getWindowManager().getDefaultDisplay();
        if (!TextUtils.isEmpty(path)) {


            // Synchronous decode on the UI thread, bounded by the display width and height.
            iv_show_big_pic.setImageBitmap(BitmapHelper.loadResizedBitmap(path, display.getWidth(), display.getHeight()));
        }

        if (!TextUtils.isEmpty(imageUrl)) {

            // Uses the same display bounds as the local branch, so both sources end up at screen
            // size.
            bitmapUtils.display(iv_show_big_pic, imageUrl, new BitmapLoadCallBack<View>() {
                @Override
                public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    ((ImageView) container).setImageBitmap(BitmapHelper.zoomBitmap(bitmap, display.getWidth(), display.getHeight()));
                }

                // A failed download leaves the view as it was, showing the local image if one was
                // set or else nothing.
                @Override
                public void onLoadFailed(View container, String uri, Drawable drawable) {

                }
            });
        }
    }
}
