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

		private int max;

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

		/** indeterminate: a spinner; otherwise a bar from 0 to max. */
		public Builder progress(boolean indeterminate, int max) {
			this.indeterminate = indeterminate;
			this.max = max;
			return this;
		}

		public MaterialDialog show() {
			ProgressDialog dialog = new ProgressDialog(context);
			if (titleRes != 0) {
				dialog.setTitle(titleRes);
			}
			dialog.setMessage(content);
			dialog.setIndeterminate(indeterminate);
			if (!indeterminate) {
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setMax(max);
			}
			dialog.show();
			return new MaterialDialog(dialog);
		}
	}
}
