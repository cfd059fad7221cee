/*
 * Screen that only inflates work_hudong_layout and adds no behaviour of its own.
 */
package com.jalbenia.guanxinbing.expert.hudong.activity;

import android.os.Bundle;

import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;

public class WorkHudongActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.work_hudong_layout);
    }

    /**
     * Empty body, so calling it has no effect.
     */
    public void invisibleOnScreen() {

    }
}
