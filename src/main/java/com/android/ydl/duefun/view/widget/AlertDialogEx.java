package com.android.ydl.duefun.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ydl.duefun.R;

/**
 * App-styled replacement for AlertDialog: an optional title, then a text message, a custom view
 * or a list of items, then up to two buttons. Made with {@link Builder}.
 */
public class AlertDialogEx extends Dialog {

	public AlertDialogEx(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Collects the parts; create() builds a new dialog from them on every call. Parts left unset
	 * are hidden, including a button without text.
	 */
	public static class Builder {
		private Context context;
		private String title, message, positiveText, negativeText;
		private View view;
		private View.OnClickListener clPositive, clNegative;
		private boolean dismissPositive, dismissNegative;
		private String[] items;
		private AdapterView.OnItemClickListener clItems;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Shows the view (e.g. a wheel or a progress bar) in place of a text message.
		 */
		public Builder setMessage(View view) {
			this.view = view;
			return this;
		}

		/**
		 * @param cl may be null
		 * @param dismiss whether the dialog closes after the click
		 */
		public Builder setPositiveButton(String text, View.OnClickListener cl, boolean dismiss) {
			positiveText = text;
			clPositive = cl;
			dismissPositive = dismiss;
			return this;
		}

		/**
		 * @param cl may be null
		 * @param dismiss whether the dialog closes after the click
		 */
		public Builder setNegativeButton(String text, View.OnClickListener cl, boolean dismiss) {
			negativeText = text;
			clNegative = cl;
			dismissNegative = dismiss;
			return this;
		}

		/**
		 * A tap on an item calls cl (if not null) with the item's index as position, then closes
		 * the dialog.
		 */
		public Builder setItems(String[] items, AdapterView.OnItemClickListener cl) {
			this.items = items;
			clItems = cl;
			return this;
		}

		public AlertDialogEx create() {
			final AlertDialogEx dialog = new AlertDialogEx(context, R.style.dialogBaseTheme);
			dialog.setContentView(R.layout.alert_dialog_ex);
			dialog.getWindow().setWindowAnimations(R.style.contact_dailog_style);

			if (title != null)
				((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
			else
				dialog.findViewById(R.id.lo_title).setVisibility(View.GONE);

			TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_msg);
			if (message != null)
				tvMsg.setText(message);
			else
				tvMsg.setVisibility(View.GONE);

			ViewGroup loView = (ViewGroup) dialog.findViewById(R.id.lo_view);
			if (view != null)
				loView.addView(view);
			else
				loView.setVisibility(View.GONE);

			ListView lv = (ListView) dialog.findViewById(R.id.lv_content);
			if (items != null) {
				lv.setAdapter(new ArrayAdapter<String>(context, R.layout.alert_dialog_ex_item, R.id.tv_content, items));
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						if (clItems != null)
							clItems.onItemClick(parent, v, position, id);
						dialog.dismiss();
					}
				});
			} else {
				lv.setVisibility(View.GONE);
			}

			boolean positive = setButton(dialog, R.id.btn_positive, positiveText, clPositive, dismissPositive);
			boolean negative = setButton(dialog, R.id.btn_negative, negativeText, clNegative, dismissNegative);
			if (!positive && !negative)
				dialog.findViewById(R.id.lo_btn).setVisibility(View.GONE);
			return dialog;
		}

		/**
		 * Shows the button with its text, or hides it when text is null; returns whether shown.
		 */
		private boolean setButton(final AlertDialogEx dialog, int id, String text, final View.OnClickListener cl,
				final boolean dismiss) {
			Button btn = (Button) dialog.findViewById(id);
			if (text == null) {
				btn.setVisibility(View.GONE);
				return false;
			}
			btn.setText(text);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (cl != null)
						cl.onClick(v);
					if (dismiss)
						dialog.dismiss();
				}
			});
			return true;
		}

		public AlertDialogEx show() {
			AlertDialogEx dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
