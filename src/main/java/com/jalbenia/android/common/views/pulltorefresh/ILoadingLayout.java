package com.jalbenia.android.common.views.pulltorefresh;

import android.graphics.drawable.Drawable;

/**
 * The texts and image of a pull-to-refresh header or footer.
 */
public interface ILoadingLayout {

	/** Shown while pulling, before the release threshold. */
	void setPullLabel(CharSequence pullLabel);

	/** Shown while refreshing. */
	void setRefreshingLabel(CharSequence refreshingLabel);

	/** Shown when releasing would start a refresh. */
	void setReleaseLabel(CharSequence releaseLabel);

	/** The image beside the text. */
	void setLoadingDrawable(Drawable drawable);
}
