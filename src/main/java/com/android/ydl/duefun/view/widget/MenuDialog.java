/*
 * Builds a themed dialog that lists strings and reports a tapped row's index to a DialogInterface
 * listener, then closes itself. Builder.setItems stores the array and the listener. create
 * inflates menu_dialog and makes the background and the cancel text dismiss the dialog. It fills
 * the ListView through an inline adapter that reads items by position, then sets the window's
 * alpha, dim and animation. show is create followed by Dialog.show.
 */
package com.android.ydl.duefun.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ydl.duefun.R;

public class MenuDialog extends Dialog {

	public MenuDialog(Context context, int theme) {
		super(context, theme);
	}

	public MenuDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		String[] items;
		DialogInterface.OnClickListener clItems;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Both arguments must be non-null before the list is drawn or tapped: getCount reads
		 * items.length and a row click calls clItems directly.
		 */
		public Builder setItems(String[] items, DialogInterface.OnClickListener cl) {
			this.items = items;
			this.clItems = cl;
			return this;
		}

		public MenuDialog create() {
			// Held final so the anonymous adapter below can inflate rows with it.
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final MenuDialog dialog = new MenuDialog(context, R.style.dialogBaseTheme);
			dialog.setContentView(R.layout.menu_dialog);

			View.OnClickListener clCancel = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			};
			// The background layout and the cancel text share one listener that only dismisses, so
			// clItems is not called on cancel.
			RelativeLayout loBg = (RelativeLayout) dialog.findViewById(R.id.lo_bg);
			TextView tvCancle = (TextView) dialog.findViewById(R.id.tv_cancel);
			loBg.setOnClickListener(clCancel);
			tvCancle.setOnClickListener(clCancel);

			ListView list = (ListView) dialog.findViewById(R.id.list_item);
			list.setAdapter(new BaseAdapter() {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// A recycled row is reused as it is; only its text and divider visibility are
					// reset below.
					if (convertView == null)
						convertView = inflater.inflate(R.layout.menu_item, null);
					TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
					tvContent.setText(items[position]);

					// Row 0 hides its tv_line divider so no line sits above the first item; the
					// others show it, also on a recycled row 0.
					((TextView) convertView.findViewById(R.id.tv_line)).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
					return convertView;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public Object getItem(int position) {
					return items[position];
				}

				@Override
				public int getCount() {
					return items.length;
				}
			});

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The listener runs before dismiss and gets the dialog and the 0-based row
					// index, e.g. 2 for the third string.
					clItems.onClick(dialog, position);
					dialog.dismiss();
				}
			});

			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// An alpha of 0.97 makes the dialog window slightly translucent; dimAmount 0.7 takes
			// effect with the FLAG_DIM_BEHIND flag added below.
			lp.alpha = 0.97f;
			lp.dimAmount = 0.7f;
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setWindowAnimations(R.style.contact_dailog_style);
			return dialog;
		}

		/**
		 * Each call builds a new dialog from the current items and listener.
		 */
		public void show() {
			this.create().show();
		}
	}
}
