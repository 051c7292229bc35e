/*
 * Long-click listener returning false, so the long click is never consumed here.
 */
package com.melteren.mobilead.sdk;

import android.view.View;

final class EmptyLongClickListener implements View.OnLongClickListener {
	EmptyLongClickListener(final MobileAdContainer container){
		super();
	}
	public final boolean onLongClick(View v) {
		return false;
	}
}
