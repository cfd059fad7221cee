package com.jalbenia.guanxinbing.expert.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalbenia.guanxinbing.expert.R;

/**
 * 通用对话框: a title, a body (the message text, or a layout set by setContentLayout) and
 * the confirm / cancel buttons. A button shows once a listener is set for it. The content view
 * is set in the constructor, so callers may still replace it through getWindow().setContentView.
 */
public class CommonDialog extends Dialog {

	private final View titleLayout;
	private final TextView titleTxt;
	private final ViewGroup content;
	private final TextView messageTxt;
	private final View buttonLayout;
	private final Button okBtn;
	private final Button cancelBtn;
	private final View buttonLine;

	public CommonDialog(Context context) {
		this(context, R.layout.common_default_dialog_layout);
	}

	protected CommonDialog(Context context, int layoutRes) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutRes);
		titleLayout = findViewById(R.id.dialog_title_layout);
		titleTxt = (TextView) findViewById(R.id.dialog_title_txt);
		content = (ViewGroup) findViewById(R.id.dialog_content);
		messageTxt = (TextView) findViewById(R.id.default_dialog_content_txt);
		buttonLayout = findViewById(R.id.ok_cancel_layout);
		okBtn = (Button) findViewById(R.id.btn_ok);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		buttonLine = findViewById(R.id.ivLine1);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleTxt.setText(title);
	}

	/** Hides the title area. */
	public void setTitleDismiss() {
		titleLayout.setVisibility(View.GONE);
	}

	/** Sets the body text, or the message of a layout set by setContentLayout that has base_message. */
	public void setMessage(String msg) {
		TextView target = (TextView) content.findViewById(R.id.base_message);
		(target != null ? target : messageTxt).setText(msg);
	}

	/** Replaces the body with the given layout; its views are then found by findViewById. */
	public void setContentLayout(int layoutRes) {
		content.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, content, true);
	}

	public void setPositiveBtnTxt(String text) {
		okBtn.setText(text);
	}

	public void setCancelBtnTxt(String text) {
		cancelBtn.setText(text);
	}

	public void setPositiveBtnListener(DialogInterface.OnClickListener listener) {
		bind(okBtn, listener, DialogInterface.BUTTON_POSITIVE);
	}

	public void setCancelBtnListener(DialogInterface.OnClickListener listener) {
		bind(cancelBtn, listener, DialogInterface.BUTTON_NEGATIVE);
	}

	private void bind(Button button, final DialogInterface.OnClickListener listener, final int which) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(CommonDialog.this, which);
			}
		});
		button.setVisibility(View.VISIBLE);
		buttonLayout.setVisibility(View.VISIBLE);
		buttonLine.setVisibility(okBtn.getVisibility() == View.VISIBLE
				&& cancelBtn.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
	}
}
