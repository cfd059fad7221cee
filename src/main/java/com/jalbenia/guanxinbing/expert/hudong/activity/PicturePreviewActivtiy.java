/*
 * Shows a local image chosen by the caller and lets the user confirm or cancel it. The path comes
 * from the "imagepath" extra and is loaded through the inherited bitmapUtils. When loading
 * finishes, the bitmap is scaled to the screen size before it is shown. The confirm button returns
 * RESULT_OK and the cancel button returns no result. getExifOrientation separately turns a file's
 * EXIF orientation tag into a rotation in degrees.
 */
package com.jalbenia.guanxinbing.expert.hudong.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.util.BitmapHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;

/**
 * 预览图片界面
 */
public class PicturePreviewActivtiy extends BaseActivity {

    @ViewInject(R.id.iv_img_view)
    private ImageView imgViewIV;

    @ViewInject(R.id.tv_img_ok)
    private TextView imgOkTv;

    @ViewInject(R.id.tv_img_cancel)
    private TextView imgCancleTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pic_preview_layout);
        // Must run after setContentView so the @ViewInject fields resolve against the inflated
        // layout and the @OnClick handlers get bound; init() depends on imgViewIV being set here.
        ViewUtils.inject(this);
        init();
    }

    /**
     * 初始化
     */
    private void init() {

        setTitle("图片预览");

        initTitleBackView();

        String filepath = getIntent().getStringExtra("imagepath");
        final Display display = getWindowManager().getDefaultDisplay();
        bitmapUtils.display(imgViewIV, filepath, new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                    BitmapDisplayConfig config, BitmapLoadFrom from) {
                // Replaces the bitmap the loader delivered with a copy from
                // BitmapHelper.zoomBitmap sized against the display width and height captured
                // above.
                container.setImageBitmap(
                        BitmapHelper.zoomBitmap(bitmap, display.getWidth(), display.getHeight()));
            }

            // Nothing is set on failure, so the ImageView keeps whatever it already showed.
            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
            }
        });
    }

    /**
     * 确定按钮
     */
    @OnClick(R.id.tv_img_ok)
    private void OkOncli(View v) {
        // The caller's onActivityResult gets RESULT_OK with no data intent.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 取消按钮
     */
    @OnClick(R.id.tv_img_cancel)
    private void cancelOncli(View v) {
        // No setResult call, so the caller sees Android's default RESULT_CANCELED.
        finish();
    }

    /**
     * 获取单个图片角度
     */
    public int getExifOrientation(String filepath) {

        // Stays 0 when the file can't be read, the tag is absent, or the orientation is anything
        // other than the three rotations, such as normal or mirrored.
        int degree = 0;
        ExifInterface exif = null;
        // An IOException is swallowed and leaves exif null, which the check below turns into a
        // result of 0.
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
        }

        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }

            }
        }
        // For example, a photo tagged ORIENTATION_ROTATE_270 yields 270.
        return degree;
    }
}
