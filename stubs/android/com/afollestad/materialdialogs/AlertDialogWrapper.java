/* Stand-in for material-dialogs 0.7 AlertDialogWrapper (the library is not served by any
 * registry): its Builder is built on android.app.AlertDialog.Builder. */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogWrapper {

	private AlertDialogWrapper() {
	}

	public static class Builder {

		private final AlertDialog.Builder builder;

		public Builder(Context context) {
			// Everything here goes to a plain platform AlertDialog, while the library's Builder
			// makes its own material-styled dialog.
			builder = new AlertDialog.Builder(context);
		}

		public Builder setTitle(CharSequence title) {
			builder.setTitle(title);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			builder.setMessage(message);
			return this;
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(text, listener);
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(text, listener);
			return this;
		}

		public Dialog show() {
			return builder.show();
		}
	}
}
