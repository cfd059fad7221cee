/*
 * Lets the user write an article with a title, body text and optional pictures, then posts it to a
 * server. Pictures come from the camera or from an album picker. Each picture becomes a 150x150
 * thumbnail in photoViewLayout, and its bitmap is stored in photoBitmapList under the view id as a
 * string. Album pictures also append their full-size path to imglist. On commit, title and content
 * are checked, and the pictures are uploaded one at a time through a shared iterator and a single
 * cache file. The returned URLs are joined with "|" into casePics, and the article is posted once
 * the response for the last picture succeeds. Long-pressing a thumbnail and confirming removes it
 * from the layout and the map, and for album pictures from imglist as well.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalbenia.android.common.util.BitmapUtils;
import com.jalbenia.guanxinbing.common.photo.PhotoAibum;
import com.jalbenia.guanxinbing.common.photo.PhotoAlbumActivity;
import com.jalbenia.guanxinbing.common.photo.PhotoItem;
import com.jalbenia.guanxinbing.common.util.BitmapUtil;
import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.common.util.StringUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.activity.ShowBigPic;
import com.jalbenia.guanxinbing.expert.view.CommonDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppearArticleActivity extends BaseActivity {

    /**
     * Request codes that tell camera captures apart from album-picker results in onActivityResult.
     */
    private final static int CAMEREA = 3023;
    private final static int PHOTO_WITH_DATA = 3022;
    private final static int PHOTO_MAX = 5;
    private String appearTitle = null;
    private String appearContent = null;
    /**
     * One temporary file per commit; each picture is written into it just before that picture's
     * upload request.
     */
    private File imageUpload = null;
    /**
     * Shared between submitPicGo and the upload callback to track which pictures remain; hasNext()
     * being false marks the last one.
     */
    private Iterator iterAll = null;

    @ViewInject(R.id.appear_article_title)
    private EditText appearArticleTitle;
    @ViewInject(R.id.appear_article_content)
    private EditText appearArticleContent;

    @ViewInject(R.id.photo_view_layout)
    private LinearLayout photoViewLayout;
    @ViewInject(R.id.appear_article_upload_photo)
    private RelativeLayout appearArticleUploadPhoto;

    public static final String IMAGE_PATH = "guanxinbing_expert";
    public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
    public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
    /**
     * Folder that camera captures are written into; the file name is held in
     * slocalTempImageFileName.
     */
    public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images/screenshots");
    public static String slocalTempImageFileName = "";

    private HttpHandler articleHttpHandler;
    private CommonDialog dialog;
    private ContentResolver contentResolver;
    private Bitmap map;
    private Bitmap cameraBitmap;

    /**
     * Keys are thumbnail view ids as strings ("1", "2", ...). This map is both the set of pictures
     * uploaded on commit and the count checked against the five-picture limit. Upload order
     * follows HashMap iteration, not the order in which pictures were added.
     */
    HashMap<String, Bitmap> photoBitmapList = new HashMap<String, Bitmap>();
    /**
     * Holds paths of album pictures only, in the same order as album thumbnails appear in the
     * layout; getPositipon maps a view to its index here, so entries must be added and removed
     * together with those thumbnails.
     */
    private ArrayList<String> imglist = new ArrayList<String>();
    /**
     * True while an upload request is outstanding; submitPicGo stops looping when it is set, so
     * only one picture is sent at a time.
     */
    boolean isUpLoading = false;
    /**
     * Holds the uploaded picture URLs joined by "|", sent as attach_img.
     */
    private String casePics = "";
    /**
     * Increments for every thumbnail and is never reused, so map keys stay unique after deletions.
     */
    private int nextViewId = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_appear_article);
        // Must run before init or any click so the @ViewInject fields are filled.
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        setTitle(R.string.appear_article);
        initTitleBackView();
        contentResolver = getContentResolver();
    }

    private void getEditTextData() {
        appearTitle = appearArticleTitle.getText().toString().trim();
        appearContent = appearArticleContent.getText().toString().trim();
    }

    @OnClick(R.id.appear_article_commit)
    public void commitOnclick(View v) {
        // The text is trimmed, so a title or body of only spaces counts as empty.
        getEditTextData();
        // The title is checked first, so when both fields are empty only the title toast appears.
        if ("1".equals(isEmpty())) {
            toastLong(R.string.toast_title);
        } else if ("2".equals(isEmpty())) {
            toastLong(R.string.toast_content);
        } else {
            // With pictures attached, posting waits until the uploads finish; otherwise the
            // article is sent at once.
            if (photoBitmapList != null && photoBitmapList.size() > 0) {
                loopFirst();
            } else {
                postArticleData();
            }
        }
    }

    /**
     * Returns "1" for an empty title, "2" for empty content with a title present, and "3" when
     * both are filled.
     */
    private String isEmpty() {
        if (appearTitle == null || "".equals(appearTitle)) {
            return "1";
        }
        if (appearContent == null || "".equals(appearContent)) {
            return "2";
        }
        return "3";
    }

    @OnClick(R.id.appear_article_upload_photo)
    public void uploadPhotoOnclick(View v) {
        // Equivalent to size < 5; with three pictures the chooser opens and the album is told two
        // more may be picked.
        if (5 - photoBitmapList.size() > 0) {
            // getLocalWindow creates and shows the dialog and sets its layout first, so the
            // lookups below find the chooser's views.
            Window window = getLocalWindow();
            RelativeLayout cameraPhoto = (RelativeLayout) window.findViewById(R.id.rl_camera);
            RelativeLayout Selectphoto = (RelativeLayout) window.findViewById(R.id.rl_phone);
            Button btnNo = (Button) window.findViewById(R.id.btn_no);
            cameraPhoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectCamera();// 照相
                    dialog.dismiss();
                }
            });
            Selectphoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AppearArticleActivity.this, PhotoAlbumActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The number of pictures the album may still select.
                    intent.putExtra("photoSelectNum", 5 - photoBitmapList.size());
                    startActivityForResult(intent, PHOTO_WITH_DATA);
                    dialog.dismiss();
                }
            });
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            toastLong(R.string.toast_upload_photo);
        }
    }

    /**
     * Each call creates a new CommonDialog and stores it in dialog, which the button listeners
     * dismiss and onPause cancels.
     */
    private Window getLocalWindow() {
        dialog = new CommonDialog(this);
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_dialog_style);
        // A zero color gives a transparent background, so only the layout's own drawing shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setContentView(R.layout.photo_select_dialog);
        return window;
    }

    /**
     * 发表帖子
     */
    private void postArticleData() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("author_id", uid);
        params.addBodyParameter("article_title", appearTitle);
        params.addBodyParameter("article_content", appearContent);
        params.addBodyParameter("attach_img", casePics);
        CommonUtil.getInstance().addCommonBodyParameter(this, params);
        // The handler is kept so onDestroy can cancel this post.
        articleHttpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://server.example:52106/public/index.php/api/article/add-article", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        dismissLoadingDialog();
                        toastLong(R.string.commit_failed);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        // When checkLoginStatus returns false, this callback neither toasts nor
                        // dismisses the loading dialog.
                        if (checkLoginStatus(AppearArticleActivity.this, arg0.result)) {
                            try {
                                JSONObject json = new JSONObject(arg0.result);
                                if (json != null && !StringUtil.isEmpty(json)) {
                                    String code = json.getString("code");
                                    // Code "0" means success and the activity finishes; other
                                    // codes keep it open with the text intact.
                                    if ("0".equals(code)) {
                                        toastLong(R.string.commit_success);
                                        finish();
                                    } else {
                                        toastLong(R.string.commit_failed);
                                        dismissLoadingDialog();
                                    }
                                } else {
                                    toastLong(R.string.common_loading_error);
                                    dismissLoadingDialog();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dismissLoadingDialog();
                                toastLong(R.string.commit_failed);
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        showLoadingDialog(R.string.committing);
                        super.onStart();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, leaving the picture list unchanged.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == PHOTO_WITH_DATA) {
                // The whole album comes back; only the items marked selected are added below.
                PhotoAibum aibum = (PhotoAibum) data.getExtras().getSerializable("aibum");

                parsePhotoData(aibum);
            } else if (requestCode == CAMEREA) {
                // imageUri is the file that selectCamera asked the camera to write. Decoding as
                // RGB_565 uses two bytes per pixel instead of four.
                cameraBitmap = BitmapUtils.getInstance()
                        .decodeLocalFileToBitmapFine(imageUri.getPath(), Bitmap.Config.RGB_565);
                // The rotation stored with the file is applied so the thumbnail shows upright.
                int degree = BitmapUtils.getInstance().readPictureDegree(imageUri.getPath());
                if (cameraBitmap != null) {
                    cameraBitmap = BitmapUtils.getInstance().rotaingImageView(degree, cameraBitmap);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    cameraBitmap.compress(Bitmap.CompressFormat.PNG, 30, baos);
                    // Camera pictures get no tag and no imglist path, so getPositipon skips them
                    // and their preview is passed as bitmap bytes.
                    createView(cameraBitmap);
                }
            }
        }
    }

    /**
     * 生成图片缩略图
     */
    private void createView(Bitmap bitmap) {
        // Camera thumbnails are stretched to fill the box (FIT_XY), and their long-press listener
        // is built with flag false so that deleting one leaves imglist alone.
        if (bitmap != null) {
            ImageView view = new ImageView(this);
            // 取递增序号为ID
            view.setId(nextViewId++);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(150, 150);
            view.setLayoutParams(params);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setPadding(5, 5, 5, 5);
            view.setImageBitmap(bitmap);
            photoViewLayout.addView(view);
            // Using the view id as the key lets the click and long-press handlers find the bitmap
            // from the view alone.
            photoBitmapList.put("" + view.getId(), bitmap);
            view.setOnLongClickListener(new onLongclick(false));
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent tobigpic = new Intent(AppearArticleActivity.this, ShowBigPic.class);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The preview is passed as JPEG bytes at quality 10 inside the intent, which
                    // keeps the extra small at the cost of detail.
                    photoBitmapList.get("" + v.getId()).compress(Bitmap.CompressFormat.JPEG, 10, baos);
                    byte[] bitmapByte = baos.toByteArray();
                    tobigpic.putExtra("bitmap", bitmapByte);
                    startActivity(tobigpic);
                }
            });
        }
    }

    /**
     * 相册数据处理
     */
    private void parsePhotoData(PhotoAibum aibum) {
        // A null album result adds nothing.
        if (aibum != null && photoBitmapList.size() < 9) {

            List<PhotoItem> list = aibum.getBitList();
            for (PhotoItem item : list) {
                // For each selected item, the full-size path is appended to imglist and the
                // thumbnail goes into the layout and map.
                if (item.isSelect()) {
                    // The MINI_KIND thumbnail, not the full-resolution file, is what gets shown
                    // and later uploaded for album pictures.
                    map = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), item.getPhotoID(),
                            MediaStore.Images.Thumbnails.MINI_KIND, null);
                    String path = BitmapUtil.getImage(contentResolver, item.getPhotoID());
                    imglist.add(path);
                    dealWithPhoto(map);
                }
            }
        }
    }

    /**
     * 相册图片进入显示列表。
     */
    private void dealWithPhoto(Bitmap map) {
        if (map != null) {
            ImageView view = new ImageView(this);
            view.setId(nextViewId++);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(150, 150);
            view.setLayoutParams(params);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setPadding(5, 5, 5, 5);
            // This tag marks album thumbnails; getPositipon counts only tagged children to find
            // the index into imglist.
            view.setTag("image_type_photo");

            view.setImageBitmap(map);
            photoViewLayout.addView(view);
            photoBitmapList.put("" + view.getId(), map);
            // flag true makes deletion also remove this picture's path from imglist.
            view.setOnLongClickListener(new onLongclick(true));
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AppearArticleActivity.this, ShowBigPic.class);
                    // A tap opens the full-size file by its path instead of passing bitmap bytes.
                    int i = getPositipon(v);
                    intent.putExtra("path", imglist.get(i));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * 自定义拍照方法
     * 
     */
    private void selectCamera() {
        // When external storage is not mounted, nothing happens and no message is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                slocalTempImageFileName = "";
                // The name is built from the current milliseconds, so each capture gets its own
                // file.
                slocalTempImageFileName = String.valueOf(System.currentTimeMillis()) + ".png";
                File filePath = FILE_PIC_SCREENSHOT;
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File f = new File(filePath, slocalTempImageFileName);
                imageUri = Uri.fromFile(f);
                intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
                // EXTRA_OUTPUT makes the camera write the full image to this file;
                // onActivityResult reads it back through imageUri, not from the returned intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, CAMEREA);
            } catch (Exception e) {
                // Any exception while preparing or launching the camera ends in this toast.
                toastShort("无法打开相机");
            }
        }
    }

    /**
     * 先遍历hashmap ，再上传服务器
     */
    private void loopFirst() {
        // Cleared so URLs from an earlier commit attempt are not sent again.
        casePics = "";
        imageUpload = new File(getExternalCacheDir().getAbsolutePath(), System.currentTimeMillis() + ".png");
        iterAll = (Iterator) photoBitmapList.entrySet().iterator();
        // Starts the chain: submitPicGo sends the first picture, and each success callback calls
        // it again for the next one.
        submitPicGo();
    }

    /**
     * 循环请求提交到服务器
     */
    private void submitPicGo() {
        // With three pictures, entry 1 is saved and sent and submitPic sets the flag, so the next
        // pass breaks; the success callback clears the flag and re-enters to send entry 2, and so
        // on.
        while (iterAll.hasNext()) {
            if (isUpLoading) { // 判断请求是否结束
                break;
            }
            Map.Entry entry = (Map.Entry) iterAll.next();
            // The shared file is overwritten only after the previous upload's callback has run,
            // because the flag blocks the loop until then.
            BitmapUtil.saveImageCacheData((Bitmap) entry.getValue(), imageUpload);
            submitPic();
        }
    }

    /**
     * 提交图片的接口
     */
    public void submitPic() {
        // Set before sending so that submitPicGo's next iteration breaks even before onStart runs.
        isUpLoading = true;

        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", uid);
        params.addBodyParameter("pic", imageUpload);

        CommonUtil.getInstance().addCommonBodyParameter(this, params);

        // A new HttpUtils per picture whose handler is not stored, so onDestroy does not cancel
        // picture uploads.
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "http://server.example:52106/public/index.php/api/common/upload-one-pic", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        showLoadingDialog(R.string.committing);
                        isUpLoading = true;
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LogUtils.d("提交图片：" + arg0.result);
                        if (checkLoginStatus(AppearArticleActivity.this, arg0.result)) {
                            try {
                                JSONObject jsons = new JSONObject(arg0.result);
                                String code = jsons.getString("code");
                                if ("0".equals(code)) {
                                    JSONObject jsonData = jsons.getJSONObject("data");
                                    String pic_url = jsonData.getString("pic_url");

                                    // The first URL is stored as is and later ones are prefixed
                                    // with "|"; for example "u1", then "u1|u2".
                                    if (casePics != null && !casePics.equals("")) {
                                        casePics = casePics + "|" + pic_url;
                                    } else {
                                        casePics = casePics + pic_url;
                                    }
                                    // The article is posted only when the response for the last
                                    // entry has code "0"; an earlier picture that gets a non-zero
                                    // code is skipped and the rest continue.
                                    if (!iterAll.hasNext()) {
                                        postArticleData();
                                    }
                                } else {
                                    toastShort("提交失败");
                                    if (!iterAll.hasNext()) {// 如果没有下次提交了，dismiss对话框
                                        dismissLoadingDialog();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (!iterAll.hasNext()) {// 如果没有下次提交了，dismiss对话框
                                    dismissLoadingDialog();
                                }
                            }
                            // For every response that passes the login check, whatever its code,
                            // the flag is cleared and the loop resumes.
                            isUpLoading = false;
                            submitPicGo();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // A transport failure ends the chain because submitPicGo is not called
                        // again. Committing again starts over with a new iterator and an empty
                        // casePics.
                        isUpLoading = false;
                        dismissLoadingDialog();
                        toastShort(R.string.commit_failed);
                    }
                });

    }

    /**
     * Shared long-press handler for both kinds of thumbnail; flag true marks album thumbnails,
     * whose path must also leave imglist.
     */
    private class onLongclick implements View.OnLongClickListener {
        private boolean flag;

        public onLongclick(boolean flag) {
            this.flag = flag;
        }

        @Override
        public boolean onLongClick(final View v) {
            // Deletion happens only in the confirm handler; the cancel handler just closes the
            // dialog.
            dialogShowRemind("提示", "确定要删除此图片吗？", "取消", "确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String tag = "" + v.getId();
                    if (flag) {// 相册图片，同时删除对应的图片路径
                        // The index is found before removeView, while v is still a child of the
                        // layout, so getPositipon can locate it.
                        imglist.remove(getPositipon(v));
                    }
                    Bitmap bm = photoBitmapList.get(tag);
                    photoViewLayout.removeView(v);
                    photoBitmapList.remove(tag);
                    if (bm != null) {
                        // The bitmap is recycled only after it has been removed from both the
                        // layout and the map.
                        bm.recycle();
                    }
                    dialog.dismiss();
                }
            });
            // Returning true consumes the long press.
            return true;
        }
    }

    /**
     * Returns how many album-tagged thumbnails come before v. With children camera(id 1),
     * album(2), album(3), view id 3 gives 1. If v is not found, it returns the total count of
     * album thumbnails.
     */
    private int getPositipon(View v) {
        int position = 0;
        // The loop is bounded by the map size, which matches the child count because each
        // thumbnail adds exactly one child and one entry.
        for (int i = 0; i < photoBitmapList.size(); i++) {
            if (("image_type_photo").equals(photoViewLayout.getChildAt(i).getTag())) {// 区分图片
                if (v.getId() == photoViewLayout.getChildAt(i).getId()) {
                    return position;
                }
                position++;
            }
        }
        return position;
    }

    @Override
    protected void onPause() {
        // Cancels the chooser dialog whenever the activity pauses, for example while the camera or
        // album is open.
        if (dialog != null) {
            dialog.cancel();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Only the article post is cancelled here; picture uploads keep running.
        if (articleHttpHandler != null) {
            articleHttpHandler.cancel();
        }
        super.onDestroy();
    }
}
