/*
 * Member centre screen: when there is no logged-in user id it opens the login screen, and
 * otherwise it wires each menu row to open its own screen. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, shows or hides the leave-message dot and closes the
 * screen on the logout action. The dot also starts visible when the saved flag_leave_msg
 * preference is true. The logout button asks for confirmation, then clears the cached login data,
 * the read flags and the flag preferences, opens StartActivity and broadcasts the logout action so
 * that every screen listening for it, this one included, finishes.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalbenia.guanxinbing.common.util.UnReadMessage;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.activity.NomalWebActivity;
import com.jalbenia.guanxinbing.expert.activity.StartActivity;
import com.jalbenia.guanxinbing.expert.bean.UnReadBean;
import com.jalbenia.guanxinbing.expert.util.RegistratJpushUtil;
import com.jalbenia.guanxinbing.expert.util.SystemUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MemberCenterActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.rl_my_info)
    private RelativeLayout rl_my_info;

    @ViewInject(R.id.rl_update_pwd)
    private RelativeLayout rl_update_pwd;

    @ViewInject(R.id.rl_appear_article)
    private RelativeLayout myAppearArticle;

    @ViewInject(R.id.btnLoginOut)
    private Button btnLoginOut;

    @ViewInject(R.id.rl_liuyan)
    private RelativeLayout rlLiuyan;

    @ViewInject(R.id.rl_setting)
    private RelativeLayout rl_setting;

    @ViewInject(R.id.img_notice_tip_liuyan)
    private ImageView imgNoticeTipLiuYan;

    @ViewInject(R.id.rl_myService_history)
    private RelativeLayout rl_myService_history;

    @ViewInject(R.id.rl_service_setting)
    private RelativeLayout myServiceSetting;

    @ViewInject(R.id.rl_patient_evaluation)
    private RelativeLayout rl_patient_evaluation;

    @ViewInject(R.id.rl_service_message)
    private RelativeLayout rl_service_message;

    /**
     * Holds an UnReadMessage reference; the logout handler works on a local UnReadBean of the same
     * name from the cache, not on this field.
     */
    private UnReadMessage messageRead;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_center_layout);
        ViewUtils.inject(this);
        setTitle(R.string.me);

        // finish() inside isLogin does not end onCreate, so init and initReceiver still run; the
        // receiver is therefore registered and matched by the unregister in onDestroy.
        isLogin();//判断登录
        init();
        initReceiver();
    }

    /**
     * Listens for three actions from the SystemUtils singleton: logout, and showing or hiding the
     * leave-message dot.
     */
    public void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SystemUtils.getInstance().ACTION_USER_LOGOUT);
        filter.addAction(SystemUtils.getInstance().ACTION_DISPLAY_LIUYAN);//显示留言小圆点bro
        filter.addAction(SystemUtils.getInstance().ACTION_HIDE_LIUYAN);//隐藏留言小圆点bro
        registerReceiver(mNewNoticeBroadcastReceiver, filter);
    }

    private BroadcastReceiver mNewNoticeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A logout finishes the screen and returns, so the dot checks below are skipped for
            // that intent.
            if (action.equals(SystemUtils.getInstance().ACTION_USER_LOGOUT)) {
                MemberCenterActivity.this.finish();
                return;
            }
            if (action.equals(SystemUtils.getInstance().ACTION_DISPLAY_LIUYAN)) {
                imgNoticeTipLiuYan.setVisibility(View.VISIBLE);//显示留言小圆点
            }
            if (action.equals(SystemUtils.getInstance().ACTION_HIDE_LIUYAN)) {
                imgNoticeTipLiuYan.setVisibility(View.GONE);//隐藏留言小圆点
            }
        }
    };

    /**
     * 判断登录
     */
    private void isLogin() {
        // Treats both a null and an empty uid as not logged in.
        if (uid == null || "".equals(uid)) {
            Intent intent = new Intent(this, UserLoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void init() {
        rlLiuyan.setOnClickListener(this);
        myServiceSetting.setOnClickListener(this);//"服务设置"
        myAppearArticle.setOnClickListener(this);//"发表文章"
        rl_my_info.setOnClickListener(this);//"我的信息"
        rl_myService_history.setOnClickListener(this);//"服务情况"
        rl_service_message.setOnClickListener(this);//"服务费信息"
        rl_patient_evaluation.setOnClickListener(this);//"患者评价"
        rl_update_pwd.setOnClickListener(this);
        rl_setting.setOnClickListener(this);

        btnLoginOut.setOnClickListener(this);
        // This only turns the dot on; when the flag is false the view keeps the visibility the
        // layout gives it until a display or hide broadcast arrives.
        boolean fLeaveMsg = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("flag_leave_msg", false);
        if (fLeaveMsg) {
            imgNoticeTipLiuYan.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        // Every row except the leave-message row and the logout button opens its own activity with
        // no extras.
        switch (v.getId()) {

            case R.id.rl_my_info:// 我的信息
                Intent intent = new Intent(MemberCenterActivity.this, MyInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_update_pwd:// 修改密码
                Intent modfyPwdIntent = new Intent(MemberCenterActivity.this, ModifyPasswordActivity.class);
                startActivity(modfyPwdIntent);
                break;

            case R.id.rl_appear_article:
                Intent appearedArticle = new Intent(this, AppearArticleActivity.class);
                startActivity(appearedArticle);
                break;

            case R.id.rl_myService_history://服务情况
                Intent historyIntent = new Intent(this, MyServiceHistoryActivity.class);
                startActivity(historyIntent);
                break;

            case R.id.rl_service_message://服务费信息
                Intent serviceMessageIntent = new Intent(this, ServiceFeeActivity.class);
                startActivity(serviceMessageIntent);
                break;

            case R.id.rl_service_setting://服务设置
                Intent intent1 = new Intent(this, ServiceSetActivity.class);
                startActivity(intent1);
                break;

            case R.id.rl_patient_evaluation://患者评价
                Intent evaluateIntent = new Intent(this, PatientEvaluationActivity.class);
                startActivity(evaluateIntent);
                break;

            case R.id.rl_liuyan:
                // The leave-message row reuses the generic web screen, passing a title and an
                // action key for NomalWebActivity to read.
                Intent intent2 = new Intent(this, NomalWebActivity.class);// 留言
                intent2.putExtra("title", "留言");
                intent2.putExtra("action", "liuyan");
                startActivity(intent2);
                break;
            case R.id.rl_setting:
                Intent intent3 = new Intent(this, SettingActivity.class);// 设置
                startActivity(intent3);
                break;
            case R.id.btnLoginOut://退出登录
                // The listener given here holds the whole logout sequence, so nothing below runs
                // unless the user confirms in the dialog.
                dialogShowRemind("提示", "您确定要退出此账号吗？", getString(R.string.cancel),
                        getString(R.string.ok), null, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                //清空存储的未读消息标识
                                UnReadBean messageRead = (UnReadBean) cacheManager.getObject("workbeanch_read_flag");
                                // With no cached bean there is nothing to reset, so this step is
                                // skipped.
                                if (messageRead != null) {
                                    messageRead.hasNewHuizhen = false;
                                    messageRead.hasNewJiedu = false;
                                    messageRead.hasNewZhuanzhen = false;
                                    cacheManager.putObject("workbeanch_read_flag", messageRead);
                                }

                                // Removing login_model drops the cached user data.
                                cacheManager.remove("login_model");//删除用户数据缓存
                                //退出后清空各类提示标识
                                PreferenceManager.getDefaultSharedPreferences(MemberCenterActivity.this).edit().putBoolean("flag_patient", false).commit();
                                PreferenceManager.getDefaultSharedPreferences(MemberCenterActivity.this).edit().putBoolean("flag_doctor", false).commit();
                                PreferenceManager.getDefaultSharedPreferences(MemberCenterActivity.this).edit().putBoolean("flag_huizhen", false).commit();
                                PreferenceManager.getDefaultSharedPreferences(MemberCenterActivity.this).edit().putBoolean("flag_wordk_benck", false).commit();
                                PreferenceManager.getDefaultSharedPreferences(MemberCenterActivity.this).edit().putBoolean("flag_leave_msg", false).commit();
                                PreferenceManager.getDefaultSharedPreferences(MemberCenterActivity.this).edit().putBoolean("flag_patient", false).commit();
                                PreferenceManager.getDefaultSharedPreferences(MemberCenterActivity.this).edit().putBoolean("flag_my", false).commit();
                                PreferenceManager.getDefaultSharedPreferences(MemberCenterActivity.this).edit().putBoolean("flag_zhuanzhen", false).commit();
                                PreferenceManager.getDefaultSharedPreferences(MemberCenterActivity.this).edit().putBoolean("flag_jiedu", false).commit();

                                // The count is stored as the string "0", not as an int.
                                PreferenceManager.getDefaultSharedPreferences(MemberCenterActivity.this).edit().putString("my_flag_num", "0").commit();

                                //更新极光推送注册参数
                                RegistratJpushUtil utils = new RegistratJpushUtil("", MemberCenterActivity.this);
                                utils.setAlias();

                                saveUserInfo("", "");
                                Intent intent = new Intent(MemberCenterActivity.this, StartActivity.class);
                                // With CLEAR_TOP, if StartActivity is already in the task, the
                                // activities above it are finished and it is brought to the front.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//主页面清空栈中之前的页面
                                startActivity(intent);
                                Intent logout = new Intent();
                                logout.setAction(SystemUtils.getInstance().ACTION_USER_LOGOUT);
                                // This broadcast also reaches this activity's own receiver, which
                                // calls finish() at the logout check.
                                sendBroadcast(logout);
                            }
                        });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver field is set at construction and registered in every onCreate, so this
        // check always passes and the unregister always runs.
        if (mNewNoticeBroadcastReceiver != null)
            unregisterReceiver(mNewNoticeBroadcastReceiver);
    }

}
