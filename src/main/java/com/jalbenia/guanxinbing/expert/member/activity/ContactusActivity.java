/*
 * Static contact-us screen: sets the layout and title and adds the standard title-bar back button,
 * with no logic of its own.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.os.Bundle;

import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;

/**
 * <pre>
 * 专家联系我们页面
 * </pre>
 */
public class ContactusActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us);
        setTitle(R.string.contact_us);
        initTitleBackView();
    }

}
