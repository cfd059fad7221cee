/*
 * The settings screen routes each row tap to its own screen and shows the installed version as "v"
 * plus the version string. Two entries are not simple navigation. The title bar's right-side word
 * opens the notice center. The update row checks connectivity and then runs a manual update check.
 * That check replaces the update agent's listener, so the result drives this activity's dialog and
 * the "latest version" label.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.util.SystemUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	
	
    @ViewInject(R.id.rl_notice)
    private RelativeLayout rl_notice;
    @ViewInject(R.id.rl_check_update)
    private RelativeLayout rl_check_update;
    @ViewInject(R.id.tv_update)
    private TextView tv_update;
    @ViewInject(R.id.tv_verApp)
    private TextView tv_verApp;
    @ViewInject(R.id.rl_feedback)
    private RelativeLayout rl_feedback;
    @ViewInject(R.id.rl_contact_us)
    private RelativeLayout rl_contact_us;
    @ViewInject(R.id.rl_about_us)
    private RelativeLayout rl_about_us;
    @ViewInject(R.id.rl_service_agreement)
    RelativeLayout rlServiceAgreement;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        ViewUtils.inject(SettingActivity.this);
        init();
        // The version label is set after injection and init, because tv_verApp is only bound by
        // ViewUtils.inject.
        tv_verApp.setText("v" + CommonUtil.getInstance().getVersion(this));
	}

	public void init() {
		initTitleBackView();  
		setTitle(R.string.setting);
		rl_notice.setOnClickListener(this);
		rl_check_update.setOnClickListener(this);
		rl_feedback.setOnClickListener(this);
		rl_contact_us.setOnClickListener(this);
		rl_about_us.setOnClickListener(this);
		rlServiceAgreement.setOnClickListener(this);
		// This activity is the listener for the right-side title word, which onClick handles under
		// the tv_right_word case.
		initRightWordView(R.string.notice_center, this);
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_notice:
			intent = new Intent(SettingActivity.this,NoticeSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_right_word:
			intent = new Intent(SettingActivity.this, NoticeCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_check_update:
		    // The update check runs only when a network connection is reported. Otherwise a short
		    // toast asks the user to check the network.
		    if (SystemUtils.getInstance().isNetworkConnected(this)) {
                manualUpdate();
            } else {
                toastShort("网络未连接,请检查网络...");
            }
			break;
		case R.id.rl_feedback:
			intent = new Intent(SettingActivity.this,FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_contact_us:
			intent = new Intent(SettingActivity.this, ContactusActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_about_us:
			intent = new Intent(SettingActivity.this, AboutusActivity.class);
			startActivity(intent);
			break;
			case R.id.rl_service_agreement:
				intent = new Intent(SettingActivity.this, ServiceAgreementActivity.class);
				startActivity(intent);
				break;
		default:
			break;
		}
	}
	
    private void manualUpdate() {
      // Auto popup is turned off so that the listener below decides what to show. Delta updates
      // are disabled, so only full updates are offered.
      UmengUpdateAgent.setUpdateAutoPopup(false);
      UmengUpdateAgent.setDeltaUpdate(false);
      // The listener is set on the update agent itself and refers to this activity. Statuses other
      // than 0 and 1 are ignored silently.
      UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    // Status 0 passes the returned update info to the update agent's own dialog.
                    case 0:
                        UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);
                break;
                    case 1:
                    // tv_update is made visible only in this case, to say the installed version is
                    // already the latest.
                    tv_update.setVisibility(View.VISIBLE);
                    tv_update.setText("当前版本已是最新");
                break;

                default:
                    break;
                }
          }
        });
        // forceUpdate starts the check on request, so the listener above runs each time the row is
        // tapped.
        UmengUpdateAgent.forceUpdate(this);
    }
	
}
