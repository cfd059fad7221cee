/*
 * Lets a doctor edit the profile passed in as a MyInfoBean extra and submit it for review. init
 * fills the form from the bean and lays out the stored certificate images. Dialogs fill hospital,
 * bank, job title, department and birthday, using server lists, cached lists or a date picker.
 * Avatar and work-card pictures are uploaded as soon as they are picked, and their returned URLs
 * are kept in avatar and card_pic. New certificate pictures stay as bitmaps in photoBitmapList
 * until commit, when commitUpdateInfo validates the form, uploads them one at a time, appends each
 * URL to the '|'-separated certificate_pic, and then updateInfo posts the whole profile.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Thumbnails;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbenia.android.common.util.BitmapUtils;
import com.jalbenia.guanxinbing.common.photo.PhotoAibum;
import com.jalbenia.guanxinbing.common.photo.PhotoAlbumActivity;
import com.jalbenia.guanxinbing.common.photo.PhotoItem;
import com.jalbenia.guanxinbing.common.util.BitmapUtil;
import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.common.util.DateUtils;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.activity.ShowBigPic;
import com.jalbenia.guanxinbing.expert.bean.BaseResponse;
import com.jalbenia.guanxinbing.expert.member.bean.BankBean;
import com.jalbenia.guanxinbing.expert.member.bean.BankResponse;
import com.jalbenia.guanxinbing.expert.member.bean.HospitalBean;
import com.jalbenia.guanxinbing.expert.member.bean.HospitalResponse;
import com.jalbenia.guanxinbing.expert.member.bean.MyInfoBean;
import com.jalbenia.guanxinbing.expert.util.AnalysisJsonUtil;
import com.jalbenia.guanxinbing.expert.view.CommonDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request codes 1000 to 1005 tell onActivityResult where a picture came from. Codes 1000 to 1003
 * are the avatar and work card: they upload at once and only replace avatar or card_pic. Codes
 * 1004 and 1005 add certificate thumbnails to llPhotoView and photoBitmapList. photoCount, nums
 * and certificate_pic together describe which certificates are currently on screen, and every add
 * or delete path has to keep all three in step.
 */
public class ModifyMyInfoActivity extends BaseActivity implements OnClickListener {

    public static final String IMAGE_PATH = "guanxinbing_expert"; //图片临时路径
    public static final File FILE_SDCARD = Environment.getExternalStorageDirectory(); //外置SD卡目录
    public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH); //图片目录
    public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images/screenshots");//拍照图片存放路径
    /**
     * Static, so it is shared by every instance. selectCamera resets it and rebuilds it as the
     * current time in milliseconds plus ".png" before each capture, and that file under
     * FILE_PIC_SCREENSHOT is where the camera is asked to write.
     */
    public static String slocalTempImageFileName = "";//拍照图片文件名
    private static final int REQ_SELECT_AVATAR_CAMERA = 1000;//头像从照相机选择
    private static final int REQ_SELECT_AVATAR_PIC = 1001;//头像从相册选择
    private static final int REQ_SELECT_CARD_CAMERA = 1002;//工作证从照相机选择
    private static final int REQ_SELECT_CARD_PIC = 1003; //工作证从相册选择
    private static final int REQ_CAMERA = 1004;//证书从照相机选择
    private static final int PHOTO_WITH_DATA = 1005;//证书及其他图片
    //以下的每条信息
    private String trueName;
    /**
     * From trueName down to academic, these fields are filled from the form by commitUpdateInfo,
     * which reads them just before validating, and they are the values updateInfo posts. gender,
     * birthday, hos_id and hos_name are also set directly by the radio group, the date picker and
     * the hospital dialog.
     */
    private String mobile;
    private String gender;
    private String birthday;
    private String hos_name;
    private String hos_id;
    private String department;
    private String dept_phone;
    private String job_title;
    /**
     * A list of certificate URLs in which each URL is followed by '|', e.g. "a|b|". init rebuilds
     * it from the stored value, a delete removes "url|", and submitPic appends each newly uploaded
     * URL. updateInfo drops the last character before sending, so by then it must be non-empty and
     * end with '|'.
     */
    private String certificate_pic = "";
    private String good_at;
    private String background;
    private String academic;
    /**
     * Stays null until queryDepartmentList gets a response. The department dialog treats null as
     * "not loaded yet" and re-queries instead of showing a list; an empty array means the server
     * returned no departments.
     */
    String[] departmentArray = null;
    /**
     * images holds the stored certificate URLs split on '|'. mimages holds certificate_pic
     * re-split after a delete in the multi-image branch. The no-change test in commitUpdateInfo
     * compares their lengths to see whether stored certificates were removed.
     */
    String[] images = new String[]{};
    String[] mimages = new String[]{};
    /**
     * Used only in the single-certificate branch of init. It stays null until that certificate is
     * deleted, and then holds the remaining certificate_pic, which the no-change test checks
     * against null.
     */
    String mmimage = null;
    /**
     * Filled by queryTitleJobList and used for the job-title dialog; null means the list has not
     * arrived yet.
     */
    String[] titleJobArray = null;
    /**
     * URLs of the avatar and work card. They start from the bean's doc_pic and card_pic and are
     * replaced by uploadAvator when a new picture is uploaded. commitUpdateInfo refuses to submit
     * while either is empty.
     */
    private String avatar = "";
    private String card_pic = "";
    @ViewInject(R.id.et_my_name)
    private EditText etMyName;
    @ViewInject(R.id.rb_male)
    private RadioButton rbMale;
    @ViewInject(R.id.rb_female)
    private RadioButton rbFemale;
    @ViewInject(R.id.rg_gender)
    private RadioGroup rgGender;
    @ViewInject(R.id.tv_myBirthday)
    private TextView tv_myBirthday;
    @ViewInject(R.id.tv_hos_name)
    private TextView tv_hos_name;
    @ViewInject(R.id.tv_department)
    private TextView tv_department;
    @ViewInject(R.id.tv_job_title)
    private TextView tv_job_title;
    @ViewInject(R.id.tv_dept_phone)
    private EditText tv_dept_phone;
    @ViewInject(R.id.tv_good_at)
    private EditText tv_good_at;
    @ViewInject(R.id.tv_background)
    private EditText tv_background;
    @ViewInject(R.id.tv_mobile)
    private EditText tv_mobile;
    @ViewInject(R.id.tv_academic)
    private EditText tv_academic;
    @ViewInject(R.id.rl_update_userinfo)
    private RelativeLayout rl_update_userinfo;
    @ViewInject(R.id.iv_myavator)
    private ImageView iv_myavator;
    @ViewInject(R.id.iv_card_pic)
    private ImageView iv_card_pic;
    @ViewInject(R.id.tv_myUsername)
    private TextView tv_myUsername;
    @ViewInject(R.id.btnAddPicture)
    private ImageButton btnAddPicture;
    @ViewInject(R.id.llPhotoView)
    LinearLayout llPhotoView;
    @ViewInject(R.id.tv_bank)
    private TextView tv_bank;
    @ViewInject(R.id.tv_bank_account)
    private EditText tv_bank_account;

    private String bank;
    /**
     * bank_type is the value of the chosen BankBean and starts from the bean's bank_type. bank and
     * bank_account are read from the form on commit; selectBank also sets bank and the bank label.
     */
    private String bank_type;
    private String bank_account;

    private MyInfoBean myInfoBean;
    private Calendar birthCalendar;
    /**
     * Limit on certificates shown at once. The free slots are MAX_PHOTO - photoBitmapList.size() -
     * nums, e.g. 5 - 1 new - 3 stored = 1 slot left.
     */
    private int MAX_PHOTO = 5;
    /**
     * Added to the millisecond-based id in parsePhotoData so that several views created in one
     * pass get different ids, because the id is also the key into photoBitmapList.
     */
    private int num = 0;
    /**
     * Set by any certificate delete or successful avatar or card upload. It forces
     * commitUpdateInfo past the "nothing changed" branch even if every text field matches the
     * bean.
     */
    private Boolean hasChanged = false;
    private File imageUpload = null;
    /**
     * True while a certificate upload is in flight. submitPicGo checks it so that only one upload
     * runs at a time, and the upload callbacks clear it.
     */
    private boolean isUpLoading = false;
    /**
     * Only when this is true does updateInfo include certificate_pic in the request. Deletes and
     * every kind of certificate add set it.
     */
    private boolean isEditCertificatePic;
    /**
     * Walks photoBitmapList across the asynchronous upload chain. loopFirst creates it,
     * submitPicGo advances it, and submitPic's success handler checks hasNext to decide when to
     * call updateInfo.
     */
    private Iterator iterAll = null;
    /**
     * New certificate bitmaps keyed by the string form of their ImageView id, so click and delete
     * handlers can find the bitmap from the view they receive.
     */
    HashMap<String, Bitmap> photoBitmapList = new HashMap<String, Bitmap>();//缓存图片
    HashMap<String, String> photoUrlList = new HashMap<String, String>();
    /**
     * Number of stored (server) certificates still shown. It is set from images.length in init and
     * decremented when one is deleted in the multi-image branch, and it counts against MAX_PHOTO.
     */
    private int nums = 0;
    private int position = 0;

    /**
     * Paging values sent with the hospital query. Start 0 with row 10000 asks for the whole list
     * in one request.
     */
    private String start = "0";
    private String row = "10000";

    /**
     * The bean and name lists are kept in parallel order, because the selection dialogs show the
     * name list and use the clicked index to read the bean list.
     */
    private ArrayList<HospitalBean> hospitalBeans = new ArrayList<HospitalBean>();
    private ArrayList<String> hospitalNames = new ArrayList<String>();
    private ArrayList<BankBean> bankBeans = new ArrayList<BankBean>();
    private ArrayList<String> bankNames = new ArrayList<String>();
    /**
     * 上传图片的类型，1：头像；2：工作证
     */
    private int pic_category;
    /**
     * Total certificates on screen, stored plus new. Every long-click delete refuses to run when
     * it equals 1, so at least one certificate stays.
     */
    private int photoCount;
    /**
     * True when the picture dialog was opened for the avatar and false for the work card. It
     * chooses the request code in initImagepop.
     */
    private Boolean select = true;
    String picturePath;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.modify_info_layout);
        // Injection has to run before init, since init reads every @ViewInject field and registers
        // the @OnClick handlers.
        ViewUtils.inject(this);
        init();
        rl_update_userinfo.setOnClickListener(this);
        iv_card_pic.setOnClickListener(this);
        // The title bar's right-hand "commit" word is the only way into commitUpdateInfo.
        initRightWordView(R.string.commit, new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                commitUpdateInfo();
            }
        });
    }

    public void init() {
        initTitleBackView();
        setTitle(R.string.modify_info);
        // Both list requests start before myInfoBean is read. Their callbacks default the job
        // title or department to the first list entry only when the bean has none.
        queryTitleJobList();
        queryDepartmentList();
        myInfoBean = new MyInfoBean();
        // The intent must carry a non-null "myInfoBean", because the next line dereferences it.
        // The new MyInfoBean created just above is replaced straight away.
        myInfoBean = (MyInfoBean) getIntent().getSerializableExtra("myInfoBean");
        tv_myUsername.setText(myInfoBean.mobile_no);
        if (myInfoBean.doc_pic != null) {
            avatar = myInfoBean.doc_pic;
        }
        if (myInfoBean.card_pic != null) {
            card_pic = myInfoBean.card_pic;
        }
        hos_id = myInfoBean.hos_id;
        tv_hos_name.setText(myInfoBean.hos_name);
        // Loads the bank list now, from cache or from the server, so that bankNames is ready when
        // the bank row is tapped.
        initBankBeans();
        bank_type = myInfoBean.bank_type;
        tv_department.setText(myInfoBean.department);
        tv_job_title.setText(myInfoBean.job_title);

        bitmapUtils.display(iv_myavator, myInfoBean.doc_pic);
        if (myInfoBean.card_pic != null && !"".equals(myInfoBean.card_pic)) {
            bitmapUtils.display(iv_card_pic, myInfoBean.card_pic);
        }
        etMyName.setText(myInfoBean.true_name);
        tv_myBirthday.setText(myInfoBean.birthday);
        birthday = myInfoBean.birthday;

        // birthCalendar feeds the date picker's initial values and is changed in place when a date
        // is picked. Parsing uses the same "yyyy-MM-dd" pattern that is used to format it back.
        birthCalendar = DateUtils.parseCalendar(birthday, "yyyy-MM-dd");
        // Both "1" and "男" count as male. Any other value, including null, checks the female
        // button and sets gender to "2". The radio listener then keeps gender in step with later
        // clicks.
        if ("1".equals(myInfoBean.gender) || "男".equals(myInfoBean.gender)) {
            rbMale.setChecked(true);
            gender = "1";
        } else {
            rbFemale.setChecked(true);
            gender = "2";
        }
        tv_dept_phone.setText(myInfoBean.dept_phone);
        tv_good_at.setText(myInfoBean.good_at);
        tv_background.setText(myInfoBean.background);
        tv_academic.setText(myInfoBean.academic);
        tv_mobile.setText(myInfoBean.mobile_no);
        tv_bank_account.setText(myInfoBean.bank_account);
        tv_bank.setText(myInfoBean.bank_name);

        btnAddPicture.setOnClickListener(this);
        rgGender.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_male:
                        gender = "1";
                        break;
                    case R.id.rb_female:
                        gender = "2";
                        break;
                }
            }
        });
        // Stored certificates are drawn only when certificate_pic in the bean is non-empty. A
        // value with '|' goes through the multi-image branch; a single URL gets one view and
        // photoCount 1.
        if (myInfoBean.certificate_pic != null && !"".equals(myInfoBean.certificate_pic)) {
            if (myInfoBean.certificate_pic.contains("|")) {
                // split takes a regex, so the pipe is escaped. "a|b|c" gives ["a","b","c"], and
                // both nums and photoCount start at 3.
                images = myInfoBean.certificate_pic.split("\\|");
                nums = images.length;
                photoCount = images.length;
                LogUtils.d("images" + images.length);
                for (int i = 0; i < images.length; i++) {
                    position = i;
                    if (images[i] != null && !"".equals(images[i])) {
                        final ImageView view = new ImageView(ModifyMyInfoActivity.this);
                        // The cast keeps only the low 32 bits of the millisecond clock. Stored
                        // certificates are not in photoBitmapList, so nothing looks them up by
                        // this id.
                        view.setId((int) System.currentTimeMillis());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(155, 155);
                        view.setLayoutParams(params);
                        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        view.setPadding(5, 5, 5, 5);
                        LogUtils.d("images" + images[i]);
                        // Rebuilds certificate_pic with a trailing '|' after each non-empty URL,
                        // e.g. "a|b|c|". This matches the form that submitPic appends to and
                        // updateInfo trims.
                        certificate_pic += images[i] + "|";
                        final String s = images[i];
                        bitmapUtils.display(view, images[i]);
                        view.setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // photoCount includes new pictures, so a stored certificate can be
                                // deleted while a new one remains, but the last certificate of
                                // either kind cannot.
                                if (photoCount == 1) {
                                    toastShort("证书至少1张");
                                } else {
                                    dialogShowRemind("提示", "确定要删除此图片吗？", "取消", "确定", null,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    llPhotoView.removeView(v);
                                                    // Removes "url|" from the list and re-splits the
                                                    // rest into mimages. With "a|b|c|", deleting b gives
                                                    // "a|c|" and mimages ["a","c"].
                                                    certificate_pic = certificate_pic.replace(s + "|", "");
                                                    LogUtils.e("certificate_pic--------111" + certificate_pic);
                                                    mimages = certificate_pic.split("\\|");
                                                    hasChanged = true;
                                                    isEditCertificatePic = true;
                                                    dialog.dismiss();
                                                    // delete shifts the later entries of images one slot
                                                    // left over the deleted URL's position; images keeps
                                                    // its length for the mimages comparison.
                                                    delete(images, Arrays.asList(images).indexOf(s));
                                                    photoCount--;
                                                    nums--;
                                                }
                                            });
                                }
                                return true;
                            }
                        });
                        view.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent tobigpic = new Intent(ModifyMyInfoActivity.this, ShowBigPic.class);
                                // Stored certificates open full size by URL, while new ones are
                                // passed to ShowBigPic as JPEG bytes.
                                tobigpic.putExtra("imageUrl", s);
                                startActivity(tobigpic);
                            }
                        });
                        llPhotoView.addView(view);
                    }
                }
            } else {
                LogUtils.e("mmimage-----1" + mmimage);
                photoCount = 1;
                final ImageView view = new ImageView(ModifyMyInfoActivity.this);
                view.setId((int) System.currentTimeMillis());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(155, 155);
                view.setLayoutParams(params);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setPadding(5, 5, 5, 5);
                // Even a single certificate gets the trailing '|', so a delete can remove "url|"
                // and updateInfo can strip the last character.
                certificate_pic = myInfoBean.certificate_pic + "|";
                bitmapUtils.display(view, myInfoBean.certificate_pic);
                view.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (photoCount == 1) {
                            toastLong("证书至少1张");
                        } else {
                            dialogShowRemind("提示", "确定要删除此图片吗？", "取消", "确定", null,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            llPhotoView.removeView(v);
                                            // Removing the only stored URL leaves certificate_pic
                                            // as "" unless new pictures were appended. mmimage
                                            // records that result for the no-change test.
                                            certificate_pic = certificate_pic.replace(myInfoBean.certificate_pic + "|", "");
                                            hasChanged = true;
                                            isEditCertificatePic = true;
                                            mmimage = certificate_pic;
                                            LogUtils.e("mmimage-----222" + mmimage);
                                            dialog.dismiss();
                                            photoCount--;
                                        }
                                    });
                        }
                        return true;
                    }
                });
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent tobigpic = new Intent(ModifyMyInfoActivity.this, ShowBigPic.class);
                        tobigpic.putExtra("imageUrl", myInfoBean.certificate_pic);
                        startActivity(tobigpic);
                    }
                });
                llPhotoView.addView(view);
            }
        }
    }

    // 校验信息是否完整
    private void commitUpdateInfo() {
        // Fields are checked in screen order, and the first empty one shows its toast and stops
        // the commit. A value of only spaces counts as empty because each check trims it.
        trueName = etMyName.getText().toString();
        if (TextUtils.isEmpty(trueName.trim())) {
            toastShort("请输入姓名！");
            return;
        }
        hos_name = tv_hos_name.getText().toString();
        if (hos_name.equals("") || TextUtils.isEmpty(hos_name.trim()) || hos_name == null) {
            toastShort("请选择您所在的医院！");
            return;
        }
        department = tv_department.getText().toString();
        if (department.equals("") || TextUtils.isEmpty(department.trim()) || department == null) {
            toastShort("请填写您的科室名称！");
            return;
        }
        job_title = tv_job_title.getText().toString();
        if (job_title.equals("") || TextUtils.isEmpty(job_title.trim()) || job_title == null) {
            toastShort("请填写您的职称！");
            return;
        }
        dept_phone = tv_dept_phone.getText().toString();
        if (dept_phone.equals("") || TextUtils.isEmpty(dept_phone.trim()) || dept_phone == null) {
            toastShort("请填写您的科室电话！");
            return;
        }
        good_at = tv_good_at.getText().toString();
        if (good_at.equals("") || TextUtils.isEmpty(good_at.trim()) || good_at == null) {
            toastShort("请填写您的擅长！");
            return;
        }
        background = tv_background.getText().toString();
        if (background.equals("") || TextUtils.isEmpty(background.trim()) || background == null) {
            toastShort("请填写您的医学背景！");
            return;
        }
        academic = tv_academic.getText().toString();
        if (academic.equals("") || TextUtils.isEmpty(academic.trim()) || academic == null) {
            toastShort("请填写您的学术成果！");
            return;
        }
        mobile = tv_mobile.getText().toString();
        if (mobile.equals("") || TextUtils.isEmpty(mobile.trim()) || mobile == null) {
            toastShort("请填写您的电话号码！");
            return;
        }
        bank_account = tv_bank_account.getText().toString();
        if (bank_account.equals("") || TextUtils.isEmpty(bank_account.trim()) || bank_account == null) {
            toastShort("请填写您的银行卡号！");
            return;
        }
        bank = tv_bank.getText().toString();
        if (bank.equals("") || TextUtils.isEmpty(bank.trim()) || bank == null) {
            toastShort("请选择您所在的银行！");
            return;
        }
        // At least one certificate must exist, either a new bitmap or a stored URL. This also
        // makes sure certificate_pic is non-empty when updateInfo is reached without uploads.
        if ((photoBitmapList == null || photoBitmapList.isEmpty()) && (certificate_pic == null || "".equals(certificate_pic) || certificate_pic.length() == 0)) {
            toastShort("请至少选择一张证书上传");
            return;
        }
        if (avatar == null || "".equals(avatar) || avatar.length() == 0) {
            toastShort("请上传您的头像");
            return;
        }
        if (card_pic == null || "".equals(card_pic) || card_pic.length() == 0) {
            toastShort("请上传您的工作证");
            return;
        }
        // 信息没有任何改动
        if (trueName.equals(myInfoBean.true_name) && gender.equals(myInfoBean.gender)
                && TextUtils.equals(birthday, myInfoBean.birthday) && TextUtils.equals(hos_id, myInfoBean.hos_id)
                && department.equals(myInfoBean.department) && job_title.equals(myInfoBean.job_title)
                && dept_phone.equals(myInfoBean.dept_phone) && (photoBitmapList == null || photoBitmapList.isEmpty())
                && ((images.length == mimages.length) || (mmimage == null)) && good_at.equals(myInfoBean.good_at)
                && background.equals(myInfoBean.background) && academic.equals(myInfoBean.academic)
                && mobile.equals(myInfoBean.mobile_no) && bank_account.equals(myInfoBean.bank_account) && TextUtils.equals(bank_type, myInfoBean.bank_type)
                && !hasChanged) {
            // The form counts as unchanged only when all of these hold: every text field equals
            // the bean's value, hos_id and bank_type match, no new bitmaps exist, stored
            // certificates were not removed, and no upload or delete set hasChanged. In that case
            // the user is only asked whether to leave; "是" finishes the activity.
            dialogShowRemind("提示", "您的个人信息未改动,是否取消修改", "否", "是", null, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } else if ((photoBitmapList != null && !photoBitmapList.isEmpty())) {
            // New certificates must be uploaded first so their URLs can be appended to
            // certificate_pic. loopFirst chains the uploads and calls updateInfo after the last
            // one succeeds.
            LogUtils.d("certificate_pic：" + certificate_pic);
            // 上传新的证书
            dialogShowRemind("提示", "修改后的信息需先提交客服审核，审核通过后方可显示，且提交后本次审核通过之前不可修改，是否确定提交？", "否", "是", null,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loopFirst();
                            dialog.dismiss();
                        }
                    });
        } else {
            dialogShowRemind("提示", "修改后的信息需先提交客服审核，审核通过后方可显示，且提交后本次审核通过之前不可修改，是否确定提交？", "否", "是", null,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No new bitmaps to upload, so the profile is posted straight away
                            // with certificate_pic as it stands.
                            updateInfo();
                            dialog.dismiss();
                        }
                    });
        }
    }

    @OnClick(R.id.tv_myBirthday)
    public void selectBirthday(View v) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so they pass through
                // unchanged. Picking 5 March 1980 gives monthOfYear 2 and birthday "1980-03-05".
                birthCalendar.set(Calendar.YEAR, year);
                birthCalendar.set(Calendar.MONTH, monthOfYear);
                birthCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                birthday = DateUtils.formatCalendar(birthCalendar, "yyyy-MM-dd");
                tv_myBirthday.setText(birthday);
            }
        }, birthCalendar.get(Calendar.YEAR), birthCalendar.get(Calendar.MONTH),
                birthCalendar.get(Calendar.DATE));
        datePickerDialog.show();
    }

    @OnClick(R.id.tv_hos_name)
    public void selectHospital(View v) {
        initAreaBeans();
    }

    private void queryAreaList() {
        // Fetches the full hospital list, fills the two parallel lists, opens the chooser and
        // caches the beans under "hospital_all" for later taps.
        String url = "http://app.server.example:52106/public/index.php/api/hospital/list";
        url = CommonUtil.getInstance().addUrlVersionSessionKey(this, url);
        RequestParams params = new RequestParams();
        params.addBodyParameter("start", start);
        params.addBodyParameter("row", row);
        try {
            // The form-encoded body parameters ("start=0&row=10000") are turned into a string and
            // appended to the URL after '&', because this request is a GET.
            String paramsStr = EntityUtils.toString(params.getEntity());
            url += "&" + paramsStr;
        } catch (IOException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissLoadingDialog();
                // When the response has no hospitals, the dialog does not open and nothing is
                // cached. The loading dialog is already dismissed, so the user can tap again to
                // retry.
                HospitalResponse hospitalResponse = jsonUtils.parseHospitalResponse(responseInfo.result);
                Log.i("sysout", (hospitalResponse.hospitalBeans == null ? 0 : hospitalResponse.hospitalBeans.size()) + "");
                if (hospitalResponse.hospitalBeans == null || hospitalResponse.hospitalBeans.isEmpty()) {
                } else {
                    for (HospitalBean areaBean : hospitalResponse.hospitalBeans) {
                        hospitalNames.add(areaBean.hos_name);
                        hospitalBeans.add(areaBean);
                    }
                    // initAreaBeans gave hospitalBeans a new empty list before this query, so bean
                    // indexes line up with hospitalNames when the dialog opens.
                    selectHospital();
                    cacheManager.putObject("hospital_all", hospitalBeans);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dismissLoadingDialog();
                LogUtils.e("查询医院列表结果：" + msg);
            }
        });
    }

    private void initAreaBeans() {
        // hospitalNames is cleared on every tap. When the cache holds beans, names are rebuilt
        // from them in the same order; otherwise the list is fetched and the dialog is opened from
        // the response.
        showLoadingDialog();
        hospitalNames.clear();
        hospitalBeans = (ArrayList<HospitalBean>) cacheManager.getObject("hospital_all");
        if (hospitalBeans == null || hospitalBeans.isEmpty()) {
            hospitalBeans = new ArrayList<HospitalBean>();
            queryAreaList();
        } else {
            for (HospitalBean areaBean : hospitalBeans) {
                hospitalNames.add(areaBean.hos_name);
            }
            dismissLoadingDialog();
            selectHospital();
        }

    }

    private void selectHospital() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择医院");
        ArrayAdapter<String> hospitalAdapter = new ArrayAdapter<String>(this,
                R.layout.common_spinner_item_layout, hospitalNames);
        builder.setAdapter(hospitalAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The clicked index selects from hospitalBeans, so this depends on hospitalNames
                // having been built from the same list in the same order.
                HospitalBean hospitalBean = hospitalBeans.get(which);
                hos_id = hospitalBean.hos_id;
                hos_name = hospitalBean.hos_name;
                tv_hos_name.setText(hospitalBean.hos_name);
            }
        });
        builder.create().show();
    }

    @OnClick(R.id.report_type_title)
    public void basisDepartmentOnclick(View view) {


        // If titles have not loaded yet, the tap only re-requests them and shows no dialog. The
        // user has to tap again once the response has arrived.
        if (titleJobArray == null) {
            queryTitleJobList();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择职称");
        ArrayAdapter<String> hospitalAdapter = new ArrayAdapter<String>(this,
                R.layout.common_spinner_item_layout, titleJobArray);

        builder.setAdapter(hospitalAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the label is set; commitUpdateInfo reads job_title back from this TextView.
                tv_job_title.setText(titleJobArray[which]);
            }
        });
        builder.create().show();
    }

    @OnClick(R.id.tv_bank)
    public void selectBank(View v) {
        selectBank();
    }

    private void queryBankList() {
        // Unlike the hospital query, this one opens no dialog on success. It appends to bankNames
        // and bankBeans and caches the beans under "bank_all".
        String url = "http://app.server.example:52106/public/index.php/api/common/bank-list";
        url = CommonUtil.getInstance().addUrlVersionSessionKey(this, url);
        LogUtils.e("查询银行列表请求：" + url);
        httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Dismissing here has no matching show in onStart. It closes whatever loading
                // dialog is open when the bank list returns.
                dismissLoadingDialog();
                BankResponse bankResponse = jsonUtils.parseBankResponse(responseInfo.result);
                if (bankResponse.bankBeans == null || bankResponse.bankBeans.isEmpty()) {
                } else {
                    for (BankBean areaBean : bankResponse.bankBeans) {
                        bankNames.add(areaBean.name);
                        bankBeans.add(areaBean);
                    }
                    cacheManager.putObject("bank_all", bankBeans);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dismissLoadingDialog();
                LogUtils.e("查询银行列表结果：" + msg);
            }
        });
    }

    private void initBankBeans() {
        // On a cache hit only bankNames is rebuilt, in the cached order, which keeps the indexes
        // aligned with bankBeans for selectBank.
        bankBeans = (ArrayList<BankBean>) cacheManager.getObject("bank_all");
        if (bankBeans == null || bankBeans.isEmpty()) {
            bankBeans = new ArrayList<BankBean>();
            queryBankList();
        } else {
            for (BankBean areaBean : bankBeans) {
                bankNames.add(areaBean.name);
            }
        }
    }

    private void queryTitleJobList() {
        String url = "http://app.server.example:52106/public/index.php/api/common/job-title-list";
        url = CommonUtil.getInstance().addUrlVersionSessionKey(this, url);
        LogUtils.d("querytitleJobList：" + url);
        httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                LogUtils.i(responseInfo.result);
                ArrayList<String> titleJobNameList = jsonUtils.parseTitleJobResponse(responseInfo.result);

                // The array is sized from the parsed list, so a null or empty result gives a
                // zero-length array rather than null. A later tap then shows an empty chooser
                // instead of re-querying.
                titleJobArray = new String[titleJobNameList == null ? 0 : titleJobNameList.size()];

                if (titleJobNameList == null || titleJobNameList.isEmpty()) {
                } else {
                    for (int i = 0; i < titleJobNameList.size(); i++) {
                        titleJobArray[i] = titleJobNameList.get(i);
                    }
                }
                // Defaults the label to the first title only when the profile has none.
                if ((myInfoBean == null || TextUtils.isEmpty(myInfoBean.job_title)) && titleJobArray.length > 0) {
                    tv_job_title.setText(titleJobArray[0]);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    private void selectBank() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择银行");
        ArrayAdapter<String> bankAdapter = new ArrayAdapter<String>(this,
                R.layout.common_spinner_item_layout, bankNames);
        builder.setAdapter(bankAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // bank_type is sent as the bank's value, while the display name goes into tv_bank
                // and is checked for emptiness on commit.
                BankBean bankBean = bankBeans.get(which);
                bank_type = bankBean.value;
                bank = bankBean.name;
                tv_bank.setText(bankBean.name);
            }
        });
        builder.create().show();
    }

    private void queryDepartmentList() {
        // Works like queryTitleJobList, but for departments: it fills departmentArray and defaults
        // tv_department to the first entry when the profile has no department.
        String url = "http://app.server.example:52106/public/index.php/api/common/department-list";
        url = CommonUtil.getInstance().addUrlVersionSessionKey(this, url);
        LogUtils.d("queryAreaList：" + url);
        httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                LogUtils.i(responseInfo.result);
                ArrayList<String> deparstNameList = jsonUtils.parseDepartmentResponse(responseInfo.result);

                departmentArray = new String[deparstNameList == null ? 0 : deparstNameList.size()];

                if (deparstNameList == null || deparstNameList.isEmpty()) {
                } else {
                    for (int i = 0; i < deparstNameList.size(); i++) {
                        departmentArray[i] = deparstNameList.get(i);
                    }
                }
                if ((myInfoBean == null || TextUtils.isEmpty(myInfoBean.department)) && departmentArray.length > 0) {
                    tv_department.setText(departmentArray[0]);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    /**
     * Copies each element after position one slot to the left, overwriting the element at
     * position. The array is not shortened; for ["a","b","c"] and position 1 it becomes
     * ["a","c","c"].
     */
    private void delete(String[] images, int position) {
        for (int i = position; i < images.length - 1; i++) {
            images[i] = images[i + 1];
        }
    }

    @OnClick(R.id.report_type_department)
    public void basisJobTitleOnclick(View view) {

        // Bound to report_type_department, it shows the department list. If departmentArray is
        // still null it only re-queries, and the user taps again.
        if (departmentArray == null) {
            queryDepartmentList();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择部门");
        ArrayAdapter<String> hospitalAdapter = new ArrayAdapter<String>(this,
                R.layout.common_spinner_item_layout, departmentArray);

        builder.setAdapter(hospitalAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                tv_department.setText(departmentArray[which]);
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        // Handles the avatar row, the work-card image and the add-certificate button. select
        // records which of the first two opened the shared picture dialog.
        switch (v.getId()) {
            case R.id.rl_update_userinfo:
                select = true;
                initImagepop(iv_myavator, select);
                break;
            case R.id.iv_card_pic:
                select = false;
                initImagepop(iv_card_pic, select);
                break;
            case R.id.btnAddPicture:
                // With 3 stored and 2 new certificates, 5 - 2 - 3 = 0, so the dialog is refused
                // with the five-certificate limit toast.
                if (MAX_PHOTO - photoBitmapList.size() - nums > 0) {
                    photoSelectDialog();
                } else {
                    toastShort("最多只能上传5张证书");
                    return;
                }
                break;
            default:
                break;
        }
    }



    /**
     * Bottom sheet offering camera or album for a new certificate. The album is told how many
     * pictures it may return, using the same free-slot formula as the add button.
     */
    private void photoSelectDialog() {
        final CommonDialog dlg = new CommonDialog(this);
        dlg.show();
        Window window = dlg.getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.bottom_dialog_style); // 添加动画
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setContentView(R.layout.photo_select_dialog);

        RelativeLayout rl_camera = (RelativeLayout) window.findViewById(R.id.rl_camera);
        RelativeLayout rl_photo = (RelativeLayout) window.findViewById(R.id.rl_phone);
        Button btn_no = (Button) window.findViewById(R.id.btn_no);

        rl_camera.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                selectCamera();
                dlg.dismiss();
            }
        });

        rl_photo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ModifyMyInfoActivity.this, PhotoAlbumActivity.class);
                // The album can return at most the number of free slots, so one pick cannot go
                // past MAX_PHOTO.
                intent.putExtra("photoSelectNum", MAX_PHOTO - photoBitmapList.size() - nums);
                startActivityForResult(intent, PHOTO_WITH_DATA);
                dlg.dismiss();
            }
        });

        btn_no.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dlg.dismiss();
            }
        });
    }

    /**
     * 启动照相机进行拍照
     */
    private void selectCamera() {
        // 判断是否挂载了SD卡
        String storageState = Environment.getExternalStorageState();
        // Nothing happens when external storage is not mounted; the camera is only started when
        // the target folder can be used.
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            try {
                slocalTempImageFileName = "";
                slocalTempImageFileName = String.valueOf((System.currentTimeMillis())) + ".png";//把当前毫秒数作为文件名
                File filePath = FILE_PIC_SCREENSHOT;
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File f = new File(filePath, slocalTempImageFileName);
                // The full-size photo is written to this file. onActivityResult reads it back
                // through imageUri.getPath() for REQ_CAMERA.
                imageUri = Uri.fromFile(f);  //设置拍照图片的路径
                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, REQ_CAMERA);
            } catch (Exception e) {
                e.printStackTrace();
                toastShort("无法打开相机");
            }
        }
    }

    /**
     * 解析图片集合数据
     */
    private void parsePhotoData(PhotoAibum aibum) {
        // Adds one thumbnail view for each selected album item whose MINI_KIND thumbnail can be
        // loaded. Items without a thumbnail are skipped and do not count toward photoCount.
        if (aibum != null) {
            List<PhotoItem> list = aibum.getBitList();
            for (PhotoItem item : list) {
                if (item.isSelect()) {
                    Bitmap map = Thumbnails.getThumbnail(getContentResolver(), item.getPhotoID(),
                            Thumbnails.MINI_KIND, null);
                    if (map != null) {
                        photoCount++;
                        ImageView view = new ImageView(ModifyMyInfoActivity.this);
                        // Millisecond ids alone could repeat within one loop pass, so the running
                        // num counter is added. The id string then becomes the key in
                        // photoBitmapList.
                        view.setId((int) System.currentTimeMillis() + num++);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(155, 155);
                        view.setLayoutParams(params);
                        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        view.setPadding(5, 5, 5, 5);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        map.compress(CompressFormat.JPEG, 30, baos);
                        view.setImageBitmap(map);
                        llPhotoView.addView(view);
                        // The bitmap is stored under the view's id so the delete and preview
                        // handlers can find it from the clicked view.
                        photoBitmapList.put(view.getId() + "", map);
                        view.setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // A new picture can be deleted only while at least two
                                // certificates are on screen. Deleting removes the view, drops the
                                // map entry, recycles the bitmap and decrements photoCount.
                                if (photoCount == 1) {
                                    toastShort("证书至少1张");
                                } else {
                                    dialogShowRemind("提示", "确定要删除此图片吗？", "取消", "确定", null, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String tag = v.getId() + "";
                                            Bitmap bitmap = photoBitmapList.get(tag);
                                            llPhotoView.removeView(v);
                                            LogUtils.e("tag:" + tag);
                                            photoBitmapList.remove(tag);
                                            if (bitmap != null) {
                                                bitmap.recycle();
                                            }
                                            dialog.dismiss();
                                            photoCount--;
                                        }
                                    });
                                }
                                return true;
                            }
                        });
                        view.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent tobigpic = new Intent(ModifyMyInfoActivity.this, ShowBigPic.class);
                                String tag = v.getId() + "";
                                LogUtils.e("tagtagtag" + tag);
                                // For a preview the bitmap is JPEG-compressed at quality 10 and
                                // passed to ShowBigPic as bytes under "bitmap".
                                final Bitmap bitmap = photoBitmapList.get(tag);
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                bitmap.compress(CompressFormat.JPEG, 10, baos);
                                byte[] bitmapByte = baos.toByteArray();
                                tobigpic.putExtra("bitmap", bitmapByte);
                                startActivity(tobigpic);
                            }
                        });

                    }
                }
            }
            // Set even when no item produced a thumbnail, so certificate_pic is still sent if the
            // album returned at all.
            isEditCertificatePic = true;
        }
    }

    /**
     * Re-attaches delete and preview handlers to every child of llPhotoView, looking bitmaps up by
     * view id. Here the preview passes the Bitmap object itself under "imagebitmap" instead of
     * compressed bytes.
     */
    public void initPhotoAddView() {
        for (int i = 0; i < llPhotoView.getChildCount(); i++) {
            final ImageView imgView = (ImageView) llPhotoView.getChildAt(i);
            imgView.setOnLongClickListener(
                    new OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            if (photoCount == 1) {
                                toastShort("证书至少1张");
                            } else {
                                dialogShowRemind("提示", "确定要删除此图片吗？", "取消", "确定", null, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String tag = v.getId() + "";
                                        Bitmap bitmap = photoBitmapList.get(tag);
                                        llPhotoView.removeView(v);
                                        LogUtils.e("tag:" + tag);
                                        photoBitmapList.remove(tag);
                                        if (bitmap != null) {
                                            bitmap.recycle();
                                        }
                                        dialog.dismiss();
                                        photoCount--;
                                    }
                                });
                            }
                            return true;

                        }
                    });
            imgView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent tobigpic = new Intent(ModifyMyInfoActivity.this, ShowBigPic.class);
                    String tag = v.getId() + "";
                    LogUtils.e("tagtagtag" + tag);
                    Bitmap bitmap = photoBitmapList.get(tag);
                    LogUtils.e("bitmap.toString()" + bitmap);
                    tobigpic.putExtra("imagebitmap", bitmap);
                    startActivity(tobigpic);
                }
            });
        }
    }

    /**
     * Same bottom sheet as for certificates. The camera and album choices send the avatar or card
     * request code depending on select, and the album is limited to one picture.
     */
    public void initImagepop(View view, Boolean select) {
        final CommonDialog dlg = new CommonDialog(this);
        dlg.show();
        Window window = dlg.getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.bottom_dialog_style); // 添加动画
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setContentView(R.layout.photo_select_dialog);
        RelativeLayout tv1 = (RelativeLayout) window.findViewById(R.id.rl_camera);
        RelativeLayout tv2 = (RelativeLayout) window.findViewById(R.id.rl_phone);
        Button bt = (Button) window.findViewById(R.id.btn_no);
        // 照相机
        tv1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (select) {
                    // No output Uri is given, so the camera returns only a small bitmap in the
                    // "data" extra, which the REQ_SELECT_*_CAMERA branches read.
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(camera, REQ_SELECT_AVATAR_CAMERA);
                } else {
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(camera, REQ_SELECT_CARD_CAMERA);
                }
                dlg.dismiss();
            }
        });

        // 相册
        tv2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (select) {
                    Intent intent = new Intent(ModifyMyInfoActivity.this, PhotoAlbumActivity.class);
                    intent.putExtra("photoSelectNum", 1);
                    startActivityForResult(intent, REQ_SELECT_AVATAR_PIC);
                } else {
                    Intent intent = new Intent(ModifyMyInfoActivity.this, PhotoAlbumActivity.class);
                    intent.putExtra("photoSelectNum", 1);
                    startActivityForResult(intent, REQ_SELECT_CARD_PIC);
                }
                dlg.dismiss();
            }
        });
        bt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    private File imgfileupload = null;


    /**
     * Ignores every result except RESULT_OK, so a cancelled pick changes nothing. Album results
     * arrive as a serializable "aibum" in the extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 检查确认照相返回请求码
        if (resultCode == RESULT_OK) {
            if (requestCode == PHOTO_WITH_DATA) {
                Bundle bundle = data.getExtras();
                PhotoAibum aibum = (PhotoAibum) bundle.getSerializable("aibum");
                parsePhotoData(aibum);
            } else if (requestCode == REQ_CAMERA) {
                //这个工具类把拍摄出来的图片加载到内存中去
                Bitmap cameraBitmap = BitmapUtils.getInstance().decodeLocalFileToBitmapFine(imageUri.getPath(), Bitmap.Config.RGB_565);
                // The EXIF rotation of the saved photo is read so that the bitmap can be turned
                // upright before it is shown and stored.
                int degree = BitmapUtils.getInstance().readPictureDegree(imageUri.getPath());
                // If the captured file cannot be decoded, the whole activity finishes.
                if (cameraBitmap == null) {
                    finish();
                } else {
                    cameraBitmap = BitmapUtils.getInstance().rotaingImageView(degree, cameraBitmap);
                    if (cameraBitmap != null) {
                        photoCount++;
                        final ImageView view = new ImageView(ModifyMyInfoActivity.this);
                        // Camera certificates join photoBitmapList under their view id, just like
                        // album ones, so loopFirst uploads them the same way on commit.
                        view.setId((int) System.currentTimeMillis());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(155, 155);
                        view.setLayoutParams(params);
                        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        view.setPadding(5, 5, 5, 5);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        cameraBitmap.compress(CompressFormat.JPEG, 30, baos);
                        view.setImageBitmap(cameraBitmap);
                        llPhotoView.addView(view);
                        photoBitmapList.put(view.getId() + "", cameraBitmap);
                        view.setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (photoCount == 1) {
                                    toastShort("证书至少1张");
                                } else {
                                    dialogShowRemind("提示", "确定要删除此图片吗？", "取消", "确定", null, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String tag = v.getId() + "";
                                            Bitmap bitmap = photoBitmapList.get(tag);
                                            llPhotoView.removeView(v);
                                            LogUtils.e("tag:" + tag);
                                            photoBitmapList.remove(tag);
                                            if (bitmap != null) {
                                                bitmap.recycle();
                                            }
                                            dialog.dismiss();
                                            photoCount--;
                                        }
                                    });
                                }
                                return true;
                            }
                        });
                        // The preview handler captures the rotated bitmap directly instead of
                        // looking it up in photoBitmapList.
                        final Bitmap finalCameraBitmap = cameraBitmap;
                        view.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent tobigpic = new Intent(ModifyMyInfoActivity.this, ShowBigPic.class);
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                finalCameraBitmap.compress(CompressFormat.JPEG, 10, baos);
                                byte[] bitmapByte = baos.toByteArray();
                                tobigpic.putExtra("bitmap", bitmapByte);
                                startActivity(tobigpic);
                            }
                        });
                        isEditCertificatePic = true;
                    }
                }
            } else if (requestCode == REQ_SELECT_AVATAR_PIC) {
                Bundle bundle = data.getExtras();
                PhotoAibum aibum = (PhotoAibum) bundle.getSerializable("aibum");
                if (aibum != null) {
                    for (PhotoItem item : aibum.getBitList()) {
                        if (item.isSelect()) {
                            // The avatar uses the album item's MINI_KIND thumbnail, not the full
                            // image, so only that smaller bitmap is saved and uploaded.
                            bitmap = Thumbnails.getThumbnail(getContentResolver(), item.getPhotoID(),
                                    Thumbnails.MINI_KIND, null);
                            if (bitmap == null) {
                                continue;
                            }
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(CompressFormat.JPEG, 30, baos);
                            // Each pick gets a new cache file named by the current millisecond;
                            // imgfileupload points at the latest one for uploadhandler.
                            imgfileupload = new File(getExternalCacheDir().getAbsolutePath(), System.currentTimeMillis() + ".png");
                            LogUtils.e("bitmap.toString()" + bitmap.toString());
                            BitmapUtil.saveImageCacheData(bitmap, imgfileupload);
                            try {
                                // The file is first written by BitmapUtil and then overwritten
                                // with the bitmap as JPEG at quality 80, which is what gets
                                // uploaded.
                                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imgfileupload));
                                bitmap.compress(CompressFormat.JPEG, 80, bos);
                                bos.flush();
                                bos.close();
                                // The message is handled later on the main thread by
                                // uploadhandler, which shows the bitmap field and uploads
                                // imgfileupload as category 1.
                                uploadhandler.sendEmptyMessage(1);
                            } catch (FileNotFoundException e1) {
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            } else if (requestCode == REQ_SELECT_CARD_PIC) {
                Bundle bundle = data.getExtras();
                PhotoAibum aibum = (PhotoAibum) bundle.getSerializable("aibum");
                if (aibum != null) {
                    for (PhotoItem item : aibum.getBitList()) {
                        if (item.isSelect()) {
                            // Same flow as the avatar album branch, but message 2 sends the
                            // picture to iv_card_pic and uploads it as category 2.
                            bitmap = Thumbnails.getThumbnail(getContentResolver(), item.getPhotoID(),
                                    Thumbnails.MINI_KIND, null);
                            if (bitmap == null) {
                                continue;
                            }
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(CompressFormat.JPEG, 30, baos);
                            imgfileupload = new File(getExternalCacheDir().getAbsolutePath(), System.currentTimeMillis() + ".png");
                            BitmapUtil.saveImageCacheData(bitmap, imgfileupload);
                            try {
                                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imgfileupload));
                                bitmap.compress(CompressFormat.JPEG, 80, bos);
                                bos.flush();
                                bos.close();
                                uploadhandler.sendEmptyMessage(2);
                            } catch (FileNotFoundException e1) {
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            } else if (requestCode == REQ_SELECT_AVATAR_CAMERA) {
                if (commentpop != null && commentpop.isShowing()) {
                    commentpop.dismiss();
                }
                LogUtils.d("个人头像");
                String sdState = Environment.getExternalStorageState();
                if (sdState.equals(Environment.MEDIA_MOUNTED)) {
                    // The bitmap comes from the camera's "data" extra. It is written to a file on
                    // a worker thread, and only the handler message returns to the main thread to
                    // update the view and upload.
                    final Bundle bundle = data.getExtras();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            bitmap = (Bitmap) bundle.get("data");
                            if (imageUri != null) {
                                // The degree read here is not used; the avatar bitmap from the
                                // extra is saved as it is.
                                BitmapUtils.getInstance().readPictureDegree(imageUri.getPath());
                            }
                            imgfileupload = new File(getExternalCacheDir().getAbsolutePath(), System.currentTimeMillis() + ".png");
                            try {
                                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imgfileupload));
                                bitmap.compress(CompressFormat.JPEG, 80, bos);
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                bitmap.compress(CompressFormat.JPEG, 30, baos);
                                bos.flush();
                                bos.close();
                                // The file is closed before the message is sent, so uploadAvator
                                // reads a complete file.
                                uploadhandler.sendEmptyMessage(1);
                            } catch (FileNotFoundException e1) {
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }).start();
                }
            } else if (requestCode == REQ_SELECT_CARD_CAMERA) {
                if (commentpop != null && commentpop.isShowing()) {
                    commentpop.dismiss();
                }
                LogUtils.d("工作证");
                String sdState = Environment.getExternalStorageState();
                if (sdState.equals(Environment.MEDIA_MOUNTED)) {
                    final Bundle bundle = data.getExtras();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Same as the avatar camera branch, except that message 2 routes the
                            // result to the work card.
                            bitmap = (Bitmap) bundle.get("data");
                            imgfileupload = new File(getExternalCacheDir().getAbsolutePath(), System.currentTimeMillis() + ".png");
                            try {
                                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imgfileupload));
                                bitmap.compress(CompressFormat.JPEG, 80, bos);
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                bitmap.compress(CompressFormat.JPEG, 30, baos);
                                bos.flush();
                                bos.close();
                                uploadhandler.sendEmptyMessage(2);
                            } catch (FileNotFoundException e1) {
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Created as the activity is built, so it handles messages on the main thread; that lets
     * worker threads in onActivityResult trigger view updates and uploads. what 1 means avatar and
     * what 2 means work card; both read the shared bitmap and imgfileupload fields.
     */
    Handler uploadhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                pic_category = 1;
                iv_myavator.setImageBitmap(bitmap);
                uploadAvator(pic_category, imgfileupload);
                LogUtils.d("这是个人头像");
            }
            if (msg.what == 2) {
                pic_category = 2;
                iv_card_pic.setImageBitmap(bitmap);
                uploadAvator(pic_category, imgfileupload);
                LogUtils.d("这是工作证");
            }

        }
    };
    PopupWindow commentpop;
    /**
     * The last picked avatar or card bitmap. It is written in onActivityResult, sometimes from a
     * worker thread, and read by uploadhandler.
     */
    Bitmap bitmap;


    /**
     * Every certificate upload reuses one temp file, created here. The iterator is taken over
     * photoBitmapList at commit time, before the chain starts.
     */
    private void loopFirst() {
        imageUpload = new File(getExternalCacheDir().getAbsolutePath(), System.currentTimeMillis() + ".png");
        iterAll = photoBitmapList.entrySet().iterator();
        submitPicGo();
    }

    private void submitPicGo() {
        // submitPic sets isUpLoading before returning, so this loop sends at most one picture per
        // call. Each success calls it again for the next entry, so bitmaps are written to the
        // shared file one after another.
        while (iterAll.hasNext() && isUpLoading == false) {
            LogUtils.e("photo----" + imageUpload.toString());
            Map.Entry entry = (Map.Entry) iterAll.next();
            BitmapUtil.saveImageCacheData((Bitmap) entry.getValue(), imageUpload);
            submitPic();
        }
    }

    public void submitPic() {
        isUpLoading = true;
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", uid);
        // Uploads the current contents of imageUpload, which submitPicGo has just filled with the
        // next bitmap.
        params.addBodyParameter("pic", imageUpload);
        CommonUtil.getInstance().addCommonBodyParameter(this, params);
        HttpUtils http = new HttpUtils();
        String url = "http://app.server.example:52106/public/index.php/api/common/upload-one-pic";
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        isUpLoading = true;
                        showLoadingDialog(R.string.committing);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Nothing more happens unless checkLoginStatus accepts the response; in
                        // that case isUpLoading stays true and the chain stops.
                        if (checkLoginStatus(ModifyMyInfoActivity.this, responseInfo.result)) {
                            try {
                                JSONObject jsons = new JSONObject(responseInfo.result);
                                String code = jsons.getString("code");
                                if ("0".equals(code)) {
                                    String pic_url = jsons.getJSONObject("data").getString("pic_url");
                                    // Keeps the '|' terminator: "a|" plus a new URL "n" becomes
                                    // "a|n|", ready for updateInfo to trim.
                                    certificate_pic += pic_url + "|";
                                    // When the last picture's upload succeeds with code "0", the
                                    // profile is posted. If the last one returns another code, the
                                    // chain just ends without posting.
                                    if (!iterAll.hasNext()) {
                                        updateInfo();
                                    }
                                } else {
                                    toastShort("提交失败");
                                }
                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                            // A non-zero code or bad JSON still clears the flag and moves on to
                            // the next picture, so one failed picture does not stop the others.
                            isUpLoading = false;
                            submitPicGo();
                        }
                    }


                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A network failure ends the chain: submitPicGo is not called again, and
                        // updateInfo is not reached.
                        isUpLoading = false;
                        dismissLoadingDialog();
                        toastShort("提交失败");
                    }
                }
        );
    }

    /**
     * 上传头像和工作证并得到服务器返回的用于记录的url
     *
     * @param category 1：头像；2：工作证
     * @param pic      图片文件
     */
    public void uploadAvator(final int category, final File pic) {
        String url = "http://app.server.example:52106/public/index.php/api/common/upload-one-pic";
        // A separate HttpUtils with a timeout value of 200000 is used for these single-picture
        // uploads, instead of the shared httpUtils.
        HttpUtils http = new HttpUtils(200000);
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("user_id", uid);
        params.addBodyParameter("pic", pic);
        LogUtils.e("pic+" + pic.length());
        CommonUtil.getInstance().addCommonBodyParameter(this, params);
        http.configDefaultHttpCacheExpiry(0); // 设置缓存，不用本地缓存
        http.send(HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        showLoadingDialog("正在提交");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (checkLoginStatus(ModifyMyInfoActivity.this, responseInfo.result)) {
                            dismissLoadingDialog();
                            try {
                                JSONObject jsons = new JSONObject(responseInfo.result);
                                String code = jsons.getString("code");
                                if ("0".equals(code)) {
                                    String pic_url = jsons.getJSONObject("data").getString("pic_url");
                                    // Only the URL for the given category is replaced; the new
                                    // value is what updateInfo later sends as avatar or card_pic.
                                    if (1 == category) {
                                        avatar = pic_url;
                                    } else if (2 == category) {
                                        card_pic = pic_url;
                                    }
                                    toastShort("上传成功");
                                    // Marks the form as changed so that commitUpdateInfo will
                                    // submit even if no text field was edited.
                                    hasChanged = true;
                                } else {
                                    toastShort("提交失败");
                                }
                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissLoadingDialog();
                        showNetOrSystemToast();
                    }
                });
    }

    /**
     * Posts every profile field read by commitUpdateInfo, together with the current avatar and
     * card URLs. On code "0" it opens MyInfoAuditActivity and finishes; on any other code it shows
     * the server's message.
     */
    public void updateInfo() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", uid);
        params.addBodyParameter("mobile_no", mobile);
        params.addBodyParameter("true_name", trueName);
        LogUtils.d("性别：" + gender);
        params.addBodyParameter("gender", gender);
        params.addBodyParameter("birthday", birthday);
        // 头像和工作证一律保持上传的url不变
        params.addBodyParameter("avatar", avatar);
        params.addBodyParameter("card_pic", card_pic);
        params.addBodyParameter("department", department);
        params.addBodyParameter("dept_phone", dept_phone);
        params.addBodyParameter("job_title", job_title);
        params.addBodyParameter("good_at", good_at);
        params.addBodyParameter("hos_id", hos_id);
        params.addBodyParameter("hos_name", hos_name);
        params.addBodyParameter("bank_account", bank_account);
        params.addBodyParameter("background", background);
        params.addBodyParameter("academic", academic);
        // 去掉末尾的分隔符，保留字段原值以便重新提交
        String certificatePics = certificate_pic.substring(0, certificate_pic.length() - 1);
        // certificate_pic is sent only after a certificate was added or deleted; otherwise the
        // field is left out. "a|b|" is sent as "a|b".
        if (isEditCertificatePic) {
            params.addBodyParameter("certificate_pic", certificatePics);
        }
        params.addBodyParameter("bank_type", bank_type);
        CommonUtil.getInstance().addCommonBodyParameter(this, params);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://app.server.example:52106/public/index.php/api/doctor/apply-update-info",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog(R.string.committing);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (checkLoginStatus(ModifyMyInfoActivity.this, responseInfo.result)) {
                            dismissLoadingDialog();
                            LogUtils.e("修改秘密结果：" + responseInfo.result);
                            BaseResponse response = AnalysisJsonUtil.getInstance().parseBaseResponse(responseInfo.result);
                            if (response != null) {
                                // A null parsed response changes nothing on screen, and the
                                // loading dialog was already dismissed above.
                                if (response.code.equals("0")) {
                                    toastShort(R.string.commit_success);
                                    Intent intent = new Intent(ModifyMyInfoActivity.this, MyInfoAuditActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    toastShort(response.message);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("请检查网络！" + msg + error);
                        dismissLoadingDialog();
                        showNetOrSystemToast();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleans up once the activity is gone: the shared certificate temp file and any bitmaps
        // still held for upload.
        delFile();
    }

    /**
     * Deletes the certificate upload file if one was created, and recycles every bitmap still in
     * photoBitmapList that has not already been recycled. Avatar and card files in the external
     * cache directory are not removed here.
     */
    public void delFile() {
        if (imageUpload != null && imageUpload.exists()) {
            imageUpload.delete();
        }
        Iterator<Map.Entry<String, Bitmap>> iter = photoBitmapList.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Bitmap> entry = iter.next();
            Bitmap b = entry.getValue();
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
    }


}
