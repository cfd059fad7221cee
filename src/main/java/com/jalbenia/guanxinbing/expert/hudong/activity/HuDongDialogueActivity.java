/*
 * Chat screen for one patient, titled with the patientname extra. The right title word opens
 * HuDongPatientsActivity, a button toggles the picture panel, and the picture label opens a bottom
 * popup that offers the camera (request code 6), the gallery (request code 5) or cancel.
 */
package com.jalbenia.guanxinbing.expert.hudong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.view.MUToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class HuDongDialogueActivity extends BaseActivity {
    @ViewInject(R.id.Tv_picture)
    private TextView pictureTV;
    @ViewInject(R.id.btn_control_pic)
    private Button controlPicBtn;
    @ViewInject(R.id.ll_pic_view)
    private LinearLayout picviewll;
    private PopupWindow morepop;
    private PopupWindow commentpop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hudong_dialogue_layout);
        // Must run after setContentView so that the @ViewInject fields and @OnClick methods bind
        // to the inflated layout.
        ViewUtils.inject(this);
        String patientname = getIntent().getStringExtra("patientname");
        setTitle(patientname);
        initTitleBackView();


        setRightWord("患者");
        initTitleRightWordView(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MUToast.makeText(HuDongDialogueActivity.this,"点击了患者哦......", 300).show();;
                // The intent carries no extras, so HuDongPatientsActivity reads null for expertid,
                // server_flag and huiZhenModel.
                Intent intent = new Intent(HuDongDialogueActivity.this, HuDongPatientsActivity.class);
                startActivity(intent);
            }
        });
    }

    @OnClick(value = R.id.btn_control_pic)
    private void onContrloPicOncli(View view) {

        // Only GONE and VISIBLE are flipped; a panel that is INVISIBLE is left as it is.
        if (picviewll.getVisibility() == View.GONE) {
            picviewll.setVisibility(View.VISIBLE);
        } else if (picviewll.getVisibility() == View.VISIBLE) {
            picviewll.setVisibility(View.GONE);
        }

    }

    @OnClick(value = R.id.Tv_picture)
    public void pictureButton(View view) {
        initCommentpop(view);
    }

    public void initCommentpop(View view) {
        // A fresh popup view and PopupWindow are built on each tap and stored in commentpop, which
        // the cancel button dismisses.
        View popview = LayoutInflater.from(this).inflate(R.layout.mail_popwindow, null);
        TextView tv1 = (TextView) popview.findViewById(R.id.poptv1);
        tv1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Request codes 6 for the camera and 5 for the gallery tell the two results apart;
                // neither choice closes the popup.
                startActivityForResult(camera, 6);
            }
        });

        TextView tv2 = (TextView) popview.findViewById(R.id.poptv2);
        tv2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(picture, 5);
            }
        });

        Button bt = (Button) popview.findViewById(R.id.popbt1);
        bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                commentpop.dismiss();
            }
        });
        // Full width, content height, and focusable so it takes touch and key input; shown at the
        // bottom of the window that holds the tapped view.
        commentpop = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        commentpop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

}
