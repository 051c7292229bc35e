/*
 * Dialog button listener that only dismisses the dialog; its container argument is not used.
 */
package com.melteren.mobilead.sdk;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	DismissClickListener(final MobileAdContainer container){
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
