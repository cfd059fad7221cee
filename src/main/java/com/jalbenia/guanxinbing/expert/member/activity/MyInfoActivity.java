/*
 * Shows the signed-in doctor's profile, loading it from the server and filling text fields, an
 * avatar, a card picture and a row of certificate thumbnails. getMyInfo requests the approved
 * record by doc_id. getAuditInfo requests a pending change by user_id: when audit_state is "1" it
 * shows those values, and otherwise it falls back to getMyInfo. Both callbacks write the same
 * injected views and append to instance lists that the picture viewers later receive, so what is
 * shown is what the most recent successful callback wrote. A right-hand title action either opens
 * ModifyMyInfoActivity with the loaded bean or shows an audit label that does nothing when tapped.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.hudong.activity.ShowBigPic;
import com.jalbenia.guanxinbing.expert.member.bean.MyInfoAuditBean;
import com.jalbenia.guanxinbing.expert.member.bean.MyInfoAuditResponse;
import com.jalbenia.guanxinbing.expert.member.bean.MyInfoBean;
import com.jalbenia.guanxinbing.expert.member.bean.MyInfoResponse;
import com.jalbenia.guanxinbing.expert.util.AnalysisJsonUtil;
import com.jalbenia.guanxinbing.expert.view.CommonImgView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.EntityUtils;

/**
 * The uid, uname, httpUtils and bitmapUtils members, and the loading, error and title helpers used
 * below, are inherited from BaseActivity.
 */
public class MyInfoActivity extends BaseActivity {

    @ViewInject(R.id.tv_myUsername)
    private TextView tv_myUsername;

    @ViewInject(R.id.tv_myname)
    private TextView tv_myname;

    @ViewInject(R.id.tv_department)
    private TextView tv_department;

    @ViewInject(R.id.tv_job_title)
    private TextView tv_job_title;

    @ViewInject(R.id.tv_hos_name)
    private TextView tv_hos_name;

    @ViewInject(R.id.tv_myBirthday)
    private TextView tv_myBirthday;

    @ViewInject(R.id.tv_gender)
    private TextView tv_gender;

    @ViewInject(R.id.tv_dept_phone)
    private TextView tv_dept_phone;

    @ViewInject(R.id.tv_good_at)
    private TextView tv_good_at;

    @ViewInject(R.id.iv_card_pic)
    private ImageView iv_card_pic;

    @ViewInject(R.id.tv_background)
    private TextView tv_background;

    @ViewInject(R.id.tv_academic)
    private TextView tv_academic;

    @ViewInject(R.id.tv_mobile)
    private TextView tv_mobile;

    @ViewInject(R.id.tv_bank)
    private TextView tv_bank;

    @ViewInject(R.id.tv_bank_account)
    private TextView tv_bank_account;

    @ViewInject(R.id.iv_myavator)
    private ImageView iv_myavator;

    /**
     * Container that receives the certificate thumbnails built at run time. Views are only added
     * to it, so every successful load appends its thumbnails after any that are already there.
     */
    @ViewInject(R.id.llPhotoView)
    LinearLayout photo_view_layout;

    /**
     * Written only from the audit response. The value "1" selects the branch that shows the
     * pending data; any other value, including this default, leads to getMyInfo.
     */
    private String audit_state = "0";

    /**
     * Holds the bean parsed by getMyInfo. It is sent as an Intent extra to ModifyMyInfoActivity,
     * so it must be Serializable or Parcelable for putExtra to compile.
     */
    private MyInfoBean myInfoBean;

    private MyInfoAuditBean myInfoAuditBean;

    /**
     * Copied from the approved record. "1" gives the modify action and "2" gives the audit label;
     * any other value leaves the title's right side unchanged.
     */
    private String modify_state;

    /**
     * Holds the card picture URL for the list viewer. Each qualifying load adds one more entry,
     * and the viewer is always opened at position "0".
     */
    private ArrayList<String> imgList=new ArrayList<String>();

    /**
     * Certificate URLs from the audit response, in split order, so a thumbnail's index matches its
     * position in this list.
     */
    private ArrayList<String> imagesList=new ArrayList<String>();

    /**
     * Certificate URLs from the approved record, kept in the same order as the thumbnails' split
     * indexes.
     */
    private ArrayList<String> imagesList1=new ArrayList<String>();


    /**
     * The overridden method is marked public here, which widens Activity's protected onCreate.
     */
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before injection, or ViewUtils would find no views to bind.
        setContentView(R.layout.myinfo);
        ViewUtils.inject(this);
        // The request is asynchronous, so init runs before its callback and the title is already
        // set when the callback changes the right-hand view.
        getMyInfo();
        init();
    }

    public void init() {
        setTitle(R.string.my_info);
        initTitleBackView();

    }

    /**查询
     * 查询已经审核完没有的个人信息
     */
    public void getMyInfo(){
        // The parameters are form-encoded by the request entity and appended after "&". For
        // example, doc_id 42 becomes "&doc_id=42", so the id travels in the GET query and no body
        // is sent.
        RequestParams params = new RequestParams();
        params.addBodyParameter("doc_id", uid);
        LogUtils.d("uid"+uid);
        String url = CommonUtil.getInstance().addUrlVersionSessionKey(this, "http://app.server.example:52106/public/index.php/api/doctor/detail");
        try {
            // If encoding throws IOException, the stack trace is printed and the request still
            // goes out without doc_id.
            url += "&" + EntityUtils.toString(params.getEntity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtils.e("查询个人信息："+url);
        httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading layout is removed on every path through onSuccess that
                        // passes the login check, and also in onFailure.
                        showLoadingLayout();
                    }

                    // String.isEmpty, used in this callback, needs API level 9.
                    @TargetApi(9)
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Nothing below runs unless checkLoginStatus returns true, and that
                        // includes dismissing the loading layout.
                        if (checkLoginStatus(MyInfoActivity.this,
                                responseInfo.result)) {
                            if (responseInfo.result != null) {
                                myInfoBean = new MyInfoBean();
                                MyInfoResponse myInfoResponse= AnalysisJsonUtil.getInstance().parseMyInfoResponse(responseInfo.result);
                                myInfoBean=myInfoResponse.myInfoBean;
                                // The right-hand action is chosen before the response code is
                                // checked, so it is set even when the fields below are not filled.
                                modify_state=myInfoBean.modify_state;
                                if ("1".equals(modify_state)){
                                    initRightWordView(R.string.modify,new android.view.View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(MyInfoActivity.this, ModifyMyInfoActivity.class);
                                            // The listener reads myInfoBean when it is tapped, so
                                            // it sends whatever bean was stored last.
                                            intent.putExtra("myInfoBean",myInfoBean);
                                            LogUtils.e(myInfoBean.avatar);
                                            startActivity(intent);
                                        }
                                    });
                                }else if ("2".equals(modify_state)){
                                    initRightWordView(R.string.audit,new android.view.View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                                }
                                // "0" is the only code treated as success. Any other code shows
                                // the server's message in a toast and leaves the views as they
                                // were.
                                if(myInfoResponse.code.equals("0")){
                                    tv_myUsername.setText(myInfoResponse.myInfoBean.mobile_no);
                                    LogUtils.d("用户名"+uname);
                                    tv_myname.setText(myInfoResponse.myInfoBean.true_name);
                                    tv_department.setText(myInfoResponse.myInfoBean.department);
                                    tv_job_title.setText(myInfoResponse.myInfoBean.job_title);
                                    tv_hos_name.setText(myInfoResponse.myInfoBean.hos_name);
                                    // bitmapUtils loads images asynchronously, and each picture
                                    // appears once its download finishes.
                                    bitmapUtils.display(iv_myavator,myInfoResponse.myInfoBean.doc_pic);
                                    // The card picture and its click handler are set only for a
                                    // non-null, non-empty URL. Otherwise the view keeps its layout
                                    // default and has no listener.
                                    if(myInfoResponse.myInfoBean.card_pic!=null&&!myInfoResponse.myInfoBean.card_pic.isEmpty()
                                            &&!"".equals(myInfoResponse.myInfoBean.card_pic)){
                                        imgList.add(myInfoResponse.myInfoBean.card_pic);
                                        bitmapUtils.display(iv_card_pic,myInfoResponse.myInfoBean.card_pic);
                                        iv_card_pic.setOnClickListener(new android.view.View.OnClickListener() {
                                            @Override
                                            public void onClick(android.view.View v) {
                                                Intent intent = new Intent(MyInfoActivity.this, CommonImgView.class);
                                                intent.putExtra("imagesList",imgList);
                                                // The start index is passed as the string "0" under
                                                // the key "postion", and the viewer expects exactly
                                                // that key and type.
                                                intent.putExtra("postion","0");
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                    tv_myBirthday.setText(myInfoResponse.myInfoBean.birthday);
                                    tv_gender.setText(myInfoResponse.myInfoBean.gender);
                                    tv_dept_phone.setText(myInfoResponse.myInfoBean.dept_phone);
                                    tv_good_at.setText(myInfoResponse.myInfoBean.good_at);
                                    tv_background.setText(myInfoResponse.myInfoBean.background);
                                    tv_academic.setText(myInfoResponse.myInfoBean.academic);
                                    tv_mobile.setText(myInfoResponse.myInfoBean.mobile_no);
                                    tv_bank_account.setText(myInfoResponse.myInfoBean.bank_account);
                                    tv_bank.setText(myInfoResponse.myInfoBean.bank_name);
                                    // certificate_pic holds either a single URL or several URLs
                                    // joined by "|". A null or empty value adds no thumbnails.
                                    if(myInfoBean.certificate_pic!=null&&!"".equals(myInfoBean.certificate_pic)){
                                        if(myInfoBean.certificate_pic.contains("|")){
                                            // String.split takes a regular expression, and a bare
                                            // "|" is alternation, so it is escaped. "a.jpg||b.jpg"
                                            // gives ["a.jpg", "", "b.jpg"]. Trailing empty pieces
                                            // are dropped, so "a.jpg|" gives ["a.jpg"].
                                            String[] images = myInfoBean.certificate_pic.split("\\|");
                                            // Every piece is copied, empty ones included, so that
                                            // list indexes stay equal to the indexes in images. In
                                            // the example "a.jpg||b.jpg", b.jpg keeps index 2.
                                            if (images != null && !images.equals("")) {
                                                for (int i = 0; i < images.length; i++) {
                                                    imagesList1.add(images[i]);
                                                }
                                            }

                                            LogUtils.d("images"+images.length);
                                            for (int i = 0; i < images.length; i++) {
                                                // The anonymous listener can only capture an
                                                // effectively final local, so the loop index is
                                                // copied.
                                                final int finalI = i;
                                                // Empty pieces get no thumbnail but keep their slot
                                                // in imagesList1. For "a.jpg||b.jpg", two views are
                                                // added, and tapping the second opens the viewer at
                                                // "2", which is b.jpg.
                                                if (images[i] != null && !"".equals(images[i])) {
                                                    ImageView view = new ImageView(MyInfoActivity.this);
                                                    // The id is the current time in milliseconds, cast
                                                    // from long to int, which keeps only the low 32
                                                    // bits.
                                                    view.setId((int) System.currentTimeMillis());
                                                    // Width and height are raw pixels, 155 by 155, with
                                                    // no density scaling. The 5-pixel padding is also in
                                                    // pixels.
                                                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(155, 155);
                                                    view.setLayoutParams(params2);
                                                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                    view.setPadding(5, 5, 5, 5);
                                                    LogUtils.d("images"+images[i]);
                                                    bitmapUtils.display(view, images[i]);
                                                    view.setOnClickListener(new android.view.View.OnClickListener() {
                                                        @Override
                                                        public void onClick(android.view.View v) {
                                                            Intent tobigpic = new Intent(MyInfoActivity.this, CommonImgView.class);
                                                            tobigpic.putStringArrayListExtra("imagesList", imagesList1);
                                                            // The index goes in as a string, for example "1" for
                                                            // the second piece, under the same "postion" key.
                                                            tobigpic.putExtra("postion", finalI + "");
                                                            startActivity(tobigpic);
                                                        }
                                                    });
                                                    photo_view_layout.addView(view);
                                                }
                                            }
                                        }else {
                                            // A value without "|" is treated as one URL, so the
                                            // list gets a single entry and the viewer opens at
                                            // "0".
                                            imagesList1.add(myInfoBean.certificate_pic);
                                            ImageView view = new ImageView(MyInfoActivity.this);
                                            view.setId((int) System.currentTimeMillis());
                                            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(155, 155);
                                            view.setLayoutParams(params2);
                                            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            view.setPadding(5, 5, 5, 5);
                                            bitmapUtils.display(view, myInfoBean.certificate_pic);
                                            view.setOnClickListener(new android.view.View.OnClickListener() {
                                                @Override
                                                public void onClick(android.view.View v) {
                                                    Intent tobigpic = new Intent(MyInfoActivity.this, CommonImgView.class);
                                                    tobigpic.putExtra("imagesList", imagesList1);
                                                    tobigpic.putExtra("postion", "0");
                                                    startActivity(tobigpic);
                                                }
                                            });
                                            photo_view_layout.addView(view);
                                        }
                                    }
                                }else{
                                    toastShort(myInfoResponse.message);
                                }
                                // Reached both after the fields are filled and after a failure
                                // toast, so the spinner never stays up once the login check has
                                // passed.
                                dismissLoadingLayout();
                            } else {
                                dismissLoadingLayout();
                                // A null body shows a friendly empty-state layout with no click
                                // listener, so the user has no retry from this path.
                                showErrorLayout(R.drawable.icon_smile, "还没有相应信息哦!", null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissLoadingLayout();
                        // The retry listener removes the error layout and then repeats the whole
                        // request, including onStart's loading layout.
                        showNetOrSystemErrorLayout(new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(android.view.View v) {
                                dismissErrorLayout();
                                getMyInfo();
                            }
                        });

                    }
                });
    }

    /**查询中
     * 查询审核中的个人信息
     */
    public void getAuditInfo(){
        // The query is built the same way as in getMyInfo, but the key is user_id and the endpoint
        // returns the pending change request.
        RequestParams params = new RequestParams();

        params.addBodyParameter("user_id", uid);
        LogUtils.e("uid"+uid);
        String url = CommonUtil.getInstance().addUrlVersionSessionKey(this,"http://app.server.example:52106/public/index.php/api/doctor/modify-doc-info");
        try {
            url += "&" + EntityUtils.toString(params.getEntity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtils.e("查询审核中的个人信息："+url);
        httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingLayout();
                    }

                    @TargetApi(9)
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // As in getMyInfo, the rest of the callback only runs when
                        // checkLoginStatus returns true.
                        if (checkLoginStatus(MyInfoActivity.this,
                                responseInfo.result)) {
                            // The loading layout is dismissed before parsing, so the early return
                            // further down still leaves it hidden.
                            dismissLoadingLayout();
                            if (responseInfo.result != null) {
                                myInfoAuditBean = new MyInfoAuditBean();
                                MyInfoAuditResponse myInfoAuditResponse= AnalysisJsonUtil.getInstance().parseAuditInfoResponse(responseInfo.result);
                                myInfoAuditBean=myInfoAuditResponse.myInfoAuditBean;
                                // A non-"0" code only shows a toast, and no fallback to getMyInfo
                                // happens.
                                if(myInfoAuditResponse.code.equals("0")){
                                    // A success response with no bean is treated like a finished
                                    // audit: the approved record is loaded instead.
                                    if(myInfoAuditResponse.myInfoAuditBean!=null) {
                                        audit_state = myInfoAuditResponse.myInfoAuditBean.audit_state;
                                        // "1" means a change is awaiting review, so the submitted
                                        // values are shown in place of the approved ones.
                                        if ("1".equals(audit_state)) {
                                            // The username field shows user_name here, while
                                            // getMyInfo puts mobile_no in the same field.
                                            tv_myUsername.setText(myInfoAuditResponse.myInfoAuditBean.user_name);
                                            LogUtils.d("用户名"+myInfoAuditResponse.myInfoAuditBean.user_name);
                                            tv_myname.setText(myInfoAuditResponse.myInfoAuditBean.true_name);
                                            tv_department.setText(myInfoAuditResponse.myInfoAuditBean.department);
                                            tv_job_title.setText(myInfoAuditResponse.myInfoAuditBean.job_title);
                                            tv_hos_name.setText(myInfoAuditResponse.myInfoAuditBean.hos_name);
                                            bitmapUtils.display(iv_myavator,myInfoAuditResponse.myInfoAuditBean.avatar);
                                            if(myInfoAuditResponse.myInfoAuditBean.card_pic!=null&&!myInfoAuditResponse.myInfoAuditBean.card_pic.isEmpty()
                                                    &&!"".equals(myInfoAuditResponse.myInfoAuditBean.card_pic)) {
                                                bitmapUtils.display(iv_card_pic, myInfoAuditResponse.myInfoAuditBean.card_pic);
                                                iv_card_pic.setOnClickListener(new android.view.View.OnClickListener() {
                                                    @Override
                                                    public void onClick(android.view.View v) {
                                                        // The pending card picture opens in ShowBigPic with
                                                        // one URL, not in the list viewer, so imgList is not
                                                        // touched.
                                                        Intent intent = new Intent(MyInfoActivity.this, ShowBigPic.class);
                                                        // myInfoAuditResponse is an effectively final local,
                                                        // so the listener reads the response captured when
                                                        // it was created.
                                                        intent.putExtra("imageUrl", myInfoAuditResponse.myInfoAuditBean.card_pic);
                                                        startActivity(intent);
                                                    }
                                                });
                                            }
                                            tv_myBirthday.setText(myInfoAuditResponse.myInfoAuditBean.birthday);
                                            tv_gender.setText(myInfoAuditResponse.myInfoAuditBean.gender);
                                            tv_dept_phone.setText(myInfoAuditResponse.myInfoAuditBean.dept_phone);
                                            tv_good_at.setText(myInfoAuditResponse.myInfoAuditBean.good_at);
                                            tv_background.setText(myInfoAuditResponse.myInfoAuditBean.background);
                                            tv_academic.setText(myInfoAuditResponse.myInfoAuditBean.academic);
                                            tv_mobile.setText(myInfoAuditResponse.myInfoAuditBean.mobile_no);
                                            tv_bank_account.setText(myInfoAuditResponse.myInfoAuditBean.bank_account);
                                            tv_bank.setText(myInfoAuditResponse.myInfoAuditBean.bank_name);
                                            if(myInfoAuditBean.certificate_pic!=null&&!"".equals(myInfoAuditBean.certificate_pic)){
                                                if(myInfoAuditBean.certificate_pic.contains("|")){
                                                    // The same "|" split rules apply as in getMyInfo,
                                                    // but the pieces go into imagesList.
                                                    String[] images = myInfoAuditBean.certificate_pic.split("\\|");
                                                    if (images != null && !images.equals("")) {
                                                        for (int i = 0; i < images.length; i++) {
                                                            imagesList.add(images[i]);
                                                        }
                                                    }
                                                    LogUtils.d("images"+images.length);
                                                    for (int i = 0; i < images.length; i++) {
                                                        // The loop index is captured for the listener, and
                                                        // empty pieces are skipped while keeping their
                                                        // index, as in the approved-data path.
                                                        final int finalI = i;
                                                        if (images[i] != null && !"".equals(images[i])) {
                                                            ImageView view = new ImageView(MyInfoActivity.this);
                                                            view.setId((int) System.currentTimeMillis());
                                                            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(155, 155);
                                                            view.setLayoutParams(params2);
                                                            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                            view.setPadding(5, 5, 5, 5);
                                                            LogUtils.d("images"+images[i]);
                                                            bitmapUtils.display(view, images[i]);
                                                            view.setOnClickListener(new android.view.View.OnClickListener() {
                                                                @Override
                                                                public void onClick(android.view.View v) {
                                                                    Intent tobigpic = new Intent(MyInfoActivity.this, CommonImgView.class);
                                                                    tobigpic.putStringArrayListExtra("imagesList", imagesList);
                                                                    tobigpic.putExtra("postion", finalI + "");
                                                                    startActivity(tobigpic);
                                                                }
                                                            });
                                                            photo_view_layout.addView(view);
                                                        }
                                                    }
                                                }else {
                                                    // A single pending certificate is not added to
                                                    // imagesList. Its click sends the URL straight to
                                                    // ShowBigPic.
                                                    ImageView view = new ImageView(MyInfoActivity.this);
                                                    view.setId((int) System.currentTimeMillis());
                                                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(155, 155);
                                                    view.setLayoutParams(params2);
                                                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                    view.setPadding(5, 5, 5, 5);
                                                    bitmapUtils.display(view, myInfoAuditBean.certificate_pic);
                                                    view.setOnClickListener(new android.view.View.OnClickListener() {
                                                        @Override
                                                        public void onClick(android.view.View v) {
                                                            Intent tobigpic = new Intent(MyInfoActivity.this, ShowBigPic.class);
                                                            tobigpic.putExtra("imageUrl", myInfoAuditBean.certificate_pic);
                                                            startActivity(tobigpic);
                                                        }
                                                    });
                                                    photo_view_layout.addView(view);
                                                }
                                            }
                                            // While the audit is pending, the right-hand action is
                                            // an audit label whose click handler is empty, so no
                                            // editing can start from this screen.
                                            initRightWordView(R.string.audit,new android.view.View.OnClickListener() {
                                                @Override
                                                public void onClick(android.view.View v) {

                                                }
                                            });
                                            // Returning here skips the trailing
                                            // dismissLoadingLayout call. The layout was already
                                            // dismissed at the start of this block.
                                            return;
                                        } else {
                                            // getMyInfo is asynchronous, so the modify action
                                            // below is set first. Its callback later sets the
                                            // right-hand view again when modify_state is "1" or
                                            // "2".
                                            getMyInfo();
                                            initRightWordView(R.string.modify, new android.view.View.OnClickListener() {
                                                @Override
                                                public void onClick(android.view.View v) {
                                                    Intent intent = new Intent(MyInfoActivity.this, ModifyMyInfoActivity.class);
                                                    // The bean sent is the one getMyInfo has stored in
                                                    // myInfoBean at the moment of the tap.
                                                    intent.putExtra("myInfoBean", myInfoBean);
                                                    LogUtils.e(myInfoBean.doc_pic);
                                                    startActivity(intent);
                                                    // This screen is closed after the editor starts, so
                                                    // going back from the editor skips it.
                                                    finish();
                                                }
                                            });
                                        }
                                    }else {
                                        // Same fallback as a non-"1" audit_state: reload the
                                        // approved data and offer editing.
                                        getMyInfo();
                                        initRightWordView(R.string.modify, new android.view.View.OnClickListener() {
                                            @Override
                                            public void onClick(android.view.View v) {
                                                Intent intent = new Intent(MyInfoActivity.this, ModifyMyInfoActivity.class);
                                                intent.putExtra("myInfoBean", myInfoBean);
                                                LogUtils.e(myInfoBean.doc_pic);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                    }
                                }else{
                                    toastShort(myInfoAuditResponse.message);
                                }
                            } else {
                                // A null body shows the same empty-state layout as getMyInfo, with
                                // no retry listener.
                                showErrorLayout(R.drawable.icon_smile, "还没有相应信息哦!", null);
                            }
                            dismissLoadingLayout();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissLoadingLayout();
                        showNetOrSystemErrorLayout(new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(android.view.View v) {
                                dismissErrorLayout();
                                // The retry listener repeats the audit request, which in turn may
                                // fall back to getMyInfo.
                                getAuditInfo();
                            }
                        });

                    }
                });
    }


}
