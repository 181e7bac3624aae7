/* Stand-in for material-dialogs 0.7 MaterialDialog (the library is not served by any registry):
 * the progress dialog its Builder makes, built on android.app.ProgressDialog. */
package com.afollestad.materialdialogs;

import android.app.ProgressDialog;
import android.content.Context;

public class MaterialDialog {

	private final ProgressDialog dialog;

	private MaterialDialog(ProgressDialog dialog) {
		this.dialog = dialog;
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public static class Builder {

		private final Context context;

		private int titleRes;

		private CharSequence content;

		private boolean indeterminate;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder title(int titleRes) {
			this.titleRes = titleRes;
			return this;
		}

		public Builder content(CharSequence content) {
			this.content = content;
			return this;
		}

		/** A spinner (the app asks for an indeterminate one only; max is not used). */
		public Builder progress(boolean indeterminate, int max) {
			this.indeterminate = indeterminate;
			return this;
		}

		public MaterialDialog show() {
			ProgressDialog dialog = new ProgressDialog(context);
			dialog.setTitle(titleRes);
			dialog.setMessage(content);
			dialog.setIndeterminate(indeterminate);
			dialog.show();
			return new MaterialDialog(dialog);
		}
	}
}
