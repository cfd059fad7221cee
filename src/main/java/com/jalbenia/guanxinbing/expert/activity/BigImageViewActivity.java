/*
 * Shows one image, given by the "url" extra, full-screen. After it loads the image can be zoomed,
 * and a tap on it closes the screen. onCreate loads the image through its own BitmapUtils, and the
 * load callback sets the flags that saveImage checks before writing anything. saveImage writes the
 * bitmap from the memory cache as JPEG, or copies the disk-cache file, into PHOTO_SAVE_PATH and
 * then asks the media scanner to index the result. The title bar fades out one second after
 * creation.
 */
package com.jalbenia.guanxinbing.expert.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.util.AppConst;
import com.jalbenia.guanxinbing.expert.util.FileUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Implements AppConst to reach PHOTO_SAVE_PATH without a qualifier.
 */
public class BigImageViewActivity  extends BaseActivity implements AppConst{
    /**
     * Used both as the source to load and as the key for the memory and disk cache lookups in
     * saveImage, and its last path segment becomes the saved file name.
     */
    private String imageUrl;
    private Handler handler;
    private String title;
    /**
     * Hides the inherited bitmapUtils. Loading and saving both go through this RGB_565 instance,
     * so the cache lookups hit the same caches that the load filled.
     */
    private BitmapUtils bitmapUtils;
    /**
     * Starts true and only the failure callback clears it, while imageShown is only set on
     * completion. Together they let saveImage tell "failed" from "still loading": before either
     * callback runs, the save is refused with the wait message.
     */
    private boolean imageLoadSuccess = true;
    private boolean imageShown;

    /**
     * Filled by ViewUtils.inject, which runs after setContentView, so the view exists when it is
     * injected.
     */
    @ViewInject(R.id.common_title_layout)
    LinearLayout titleLayout;

    /**
     * The same instance is passed to getBitmapFromMemCache in saveImage.
     */
    private BitmapDisplayConfig bitmapConfig = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.big_photo_view_layout);
        initTitleBackView();
        ViewUtils.inject(this);
        Intent intent = getIntent();
        setTitle("图片预览");
        initTitleBackView();
        imageUrl = intent.getStringExtra("url");
        // An empty or missing url finishes the screen at once. The handler and loader are then
        // never created.
        if(TextUtils.isEmpty(imageUrl))
            finish();
        else{
            handler = new Handler();
            bitmapUtils = new BitmapUtils(this);
            // RGB_565 uses two bytes per pixel and has no alpha channel, which halves memory
            // compared with ARGB_8888 for large images.
            bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
            // 开启硬盘缓存
            bitmapUtils.configDiskCacheEnabled(true);
            // 开启内存缓存
            bitmapUtils.configMemoryCacheEnabled(true);

            bitmapConfig = new BitmapDisplayConfig();
            // 显示原始图片
            bitmapConfig.setShowOriginal(true);

            final ImageView iv = (ImageView) findViewById(R.id.photo_iv);
            bitmapUtils.display(iv, imageUrl,new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView container, String uri,
                                            Bitmap bitmap, BitmapDisplayConfig config,
                                            BitmapLoadFrom from) {
                    // Clears any placeholder background so only the loaded bitmap is visible.
                    container.setBackgroundResource(0);
                    iv.setImageBitmap(bitmap);
                    imageShown = true;
                    // The attacher is created only after the bitmap is set, so zooming and
                    // tap-to-close become available only once loading succeeds.
                    PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);
                    mAttacher.setOnPhotoTapListener(new PhotoTapListener());
                }
                @Override
                public void onLoadFailed(ImageView container, String uri,
                                         Drawable drawable) {
                    imageLoadSuccess = false;

                }
            });

            ImageButton saveBtn = (ImageButton) findViewById(R.id.save_btn);
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveImage();
                }
            });



            // Because the title starts visible, this first toggle fades it out after 1000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleTitleLayout();
                }
            }, 1000);
        }
    }

    /**
     * The visibility changes only in onAnimationEnd, so during a fade the view still reports its
     * old state. clearAnimation stops any fade still running before the new one starts.
     */
    private void toggleTitleLayout(){
        if(titleLayout.getVisibility() == View.VISIBLE){
            Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    titleLayout.setVisibility(View.GONE);
                }
            });
            titleLayout.clearAnimation();
            titleLayout.startAnimation(anim);
        }else{
            Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    titleLayout.setVisibility(View.VISIBLE);
                }
            });
            titleLayout.clearAnimation();
            titleLayout.startAnimation(anim);
        }
    }

    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener{

        @Override
        public void onPhotoTap(View view, float x, float y) {
            finish();
        }
    }

    /**
     * Returns the text after the last '/'. Example: ".../a/b.jpg" gives "b.jpg". Because split
     * drops trailing empty strings, "a/b/" gives "b". A query string stays in the name.
     */
    private String getFileName(){
        String[] temp = imageUrl.split("/");
        return temp[temp.length - 1];
    }

    /**
     * The path is built by plain concatenation, so PHOTO_SAVE_PATH must end with a separator.
     */
    private String getSavePath(){
        BigImageViewActivity.createDir(PHOTO_SAVE_PATH);
        return PHOTO_SAVE_PATH +getFileName();
    }

    private void saveImage(){
        // The failure check comes before the loading check, so a failed load never shows the wait
        // message.
        if(!imageLoadSuccess){
            toastShort("图片加载失败！");
            return;
        }
        if(!imageShown){
            toastShort("请等待图片加载完成！");
            return;
        }

        File f = new File(getSavePath());
        if(!f.getParentFile().exists()){
            f.getParentFile().mkdirs();
        }

        // Only the file name is compared, so any earlier file with the same last URL segment
        // counts as already saved and nothing is written.
        if(f.exists()){
            toastShort("图片已经保存！" + "路径：" + f.getAbsolutePath());
            return;
        }

        Log.d("mytest", "bitmapConfig" + bitmapConfig);
        // The memory cache is tried first. A bitmap found there is re-encoded as JPEG at quality
        // 100 whatever the source format was.
        Bitmap b = bitmapUtils.getBitmapFromMemCache(imageUrl, bitmapConfig);

        Log.d("mytest", "bitmap" + b);

        OutputStream out = null;
        if( b== null){
            // 内存中没有时从磁盘缓存复制
            File cacheFile = bitmapUtils.getBitmapFileFromDiskCache(imageUrl);
            if(cacheFile == null){
                toastShort("图片下载失败！");
                return;
            }
            if(FileUtil.copyFile(cacheFile, f)){
                toastShort("图片保存成功！" + "路径：" + f.getAbsolutePath());
            }else{
                toastShort("图片保存失败！");
            }
        }else{
            try {
                out = new FileOutputStream(f);
                if (b.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    toastShort("图片保存成功！" + "路径：" + f.getAbsolutePath());
                } else {
                    toastShort("图片保存失败！");
                }
            } catch (FileNotFoundException e) {
                toastShort("图片保存失败！");
            }
            finally {
                // The stream is closed in finally on the success, failure and exception paths
                // alike.
                FileUtil.closeSilently(out);
            }
        }

        // From KitKat on, only the saved file is scanned. Older versions broadcast
        // ACTION_MEDIA_MOUNTED for the whole external storage to start a rescan.
        if(Integer.parseInt(android.os.Build.VERSION.SDK)>=android.os.Build.VERSION_CODES.KITKAT)
        {
            MediaScannerConnection.scanFile(this,new String[]{f.getAbsolutePath()},null,null);
        }else
        {
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                    + Environment.getExternalStorageDirectory())));
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }

    /**
     * Returns false when the directory already exists. Otherwise it calls mkdirs and returns true
     * without checking whether mkdirs succeeded.
     */
    public static boolean createDir(String destDirName) {
        File dir = new File(destDirName);
        if (dir.exists()) {
            return false;
        }
        dir.mkdirs();
        return true;
    }
}
