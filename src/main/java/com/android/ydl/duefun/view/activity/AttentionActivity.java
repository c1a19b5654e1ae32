/*
 * Lists the contacts the signed-in user follows, lets a row be swiped open to unfollow it, and
 * starts a voice call from a row's phone button. onCreate sets the layout and calls init. init
 * wires the list, adapter and swipe menu, then loads data through getData. mAttentionList is the
 * one backing list that AttentionAdapter reads. Both getData and the delete menu change that list
 * and then call notifyDataSetChanged. The static JSON helpers turn the server reply into Attention
 * objects.
 */
package com.android.ydl.duefun.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ydl.duefun.DueFunApp;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.db.DueFunCache;
import com.android.ydl.duefun.entity.Attention;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ApiClientOld;
import com.android.ydl.duefun.utils.ImageUtils;
import com.android.ydl.duefun.utils.ToastUtil;
import com.android.ydl.duefun.view.swipemenulistview.SwipeMenu;
import com.android.ydl.duefun.view.swipemenulistview.SwipeMenuCreator;
import com.android.ydl.duefun.view.swipemenulistview.SwipeMenuItem;
import com.android.ydl.duefun.view.swipemenulistview.SwipeMenuListView;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionActivity extends BaseActivity {

	private SwipeMenuListView mListView;
	private List<Attention> mAttentionList;
	private AttentionAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention);
		initActionBar("我的关注", null);
		init();
	}

	/**
	 * mAttentionList must exist before the adapter is attached, because getCount reads its size as
	 * soon as the list lays out.
	 */
	private void init() {
		mAttentionList = new ArrayList<>();
		mListView = (SwipeMenuListView) findViewById(R.id.listView);
		mAdapter = new AttentionAdapter();
		mListView.setAdapter(mAdapter);

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Each row's swipe menu holds a single delete item, so that item is always at menu
				// index 0.
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// dp2px scales the width with screen density, so the button keeps the same
				// physical size on every device.
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);

		mListView.setSwipeDirection(1);

		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
												   int index) {
						// Positions index mAttentionList directly, so the adapter and the list must
						// stay in the same order.
						Attention item = mAttentionList.get(position);
						switch (index) {
							// Index 0 is the delete item, the only item the creator adds.
							case 0:
								// The unfollow request is started and the row is removed locally
								// right away. The reply only decides which toast is shown; it does
								// not restore the row.
								delete(item.getHeid() + "");
								// mAttentionList is an ArrayList that getData fills with addAll,
								// so remove works here and shifts later positions down by one.
								mAttentionList.remove(position);
								mAdapter.notifyDataSetChanged();
								break;
						}
						return false;
					}
				});

		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {}

			@Override
			public void onSwipeEnd(int position) {}
		});

		mListView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
			@Override
			public void onMenuOpen(int position) { }

			@Override
			public void onMenuClose(int position) { }
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
				return false;
			}
		});

		// Loading starts only after the adapter and listeners are attached. The user id comes from
		// the cached user info and is sent as a decimal string.
		getData(DueFunCache.getInstance().getUserInfo().getUserId() + "");

	}

	/**
	 * Unfollows one contact by sending isFollow=0 with the contact's id as friendId. Success and
	 * failure are both reported only through a toast.
	 */
	private void delete(String friendId) {
		RequestTask req = new RequestTask(ct, 10064, new RequestListener() {
			@Override
			public void responseResult(JSONObject jsonObject) {
				ToastUtil.showMessage(ct, "取消关注成功");
			}

			@Override
			public void responseException(String errorMessage) {
				ToastUtil.showMessage(ct, errorMessage);
			}
		}, true, null);
		req.execute(new BasicNameValuePair("isFollow", "0"),
				new BasicNameValuePair("friendId", friendId));
	}

	/**
	 * Row data comes straight from mAttentionList, so position N always shows
	 * mAttentionList.get(N).
	 */
	class AttentionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAttentionList.size();
		}

		@Override
		public Attention getItem(int position) {
			return mAttentionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids equal positions, so an id changes whenever an earlier row is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_list_attention, null);
				holder = new ViewHolder(convertView);
			}
			// The ViewHolder constructor stores itself as the view's tag, so this works both for a
			// view just inflated and for a recycled one.
			holder = (ViewHolder) convertView.getTag();
			final Attention item = getItem(position);

			ImageUtils.getInstance().SetImage(RequestTask.HOST + "/uploadpic/member/" + item.getHead_pic(), holder.iv_icon, null);
			holder.tv_hotel.setText(item.getHotel_name());
			// The nickname line is hidden when the name is null or empty. It must be made visible
			// again in the other branch because a recycled row may still be hidden.
			if (item.getHe_name() == null || item.getHe_name().length() == 0) {
				holder.tv_nick.setVisibility(View.GONE);
			} else {
				holder.tv_nick.setText("昵称：" + item.getHe_name());
				holder.tv_nick.setVisibility(View.VISIBLE);
			}
			holder.tv_name.setText(item.getTrue_name());
			// The listener is set again on every call, so a recycled button always calls the
			// contact now shown in that row.
			holder.btnPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The call needs a login first, then a live chat connection. Without the
					// connection only a toast appears.
					if (DueFunApp.getInstance().checkLogin(ct)) {
						if (!EMChatManager.getInstance().isConnected()) {
							Toast.makeText(ct, "已断开连接", Toast.LENGTH_SHORT).show();
						}else{
						Intent intent = new Intent(AttentionActivity.this, VoiceCallActivity.class);
						intent.putExtra("username", item.getLogin_name());
						intent.putExtra("name", item.getHe_name());
						intent.putExtra("img", item.getHead_pic());
						intent.putExtra("isComingCall", false);
						startActivity(intent);

					}}
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView iv_icon;
			TextView tv_hotel, tv_nick, tv_name;
			Button btnPhone;

			public ViewHolder(View view) {
				iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
				tv_name = (TextView) view.findViewById(R.id.tv_name);
				tv_nick = (TextView) view.findViewById(R.id.tv_nick);
				tv_hotel = (TextView) view.findViewById(R.id.tv_hotel);
				btnPhone = (Button) view.findViewById(R.id.btnPhone);
				view.setTag(this);
			}

		}
	}

	/**
	 * Converts dp to pixels for the current display density and drops the fraction when casting,
	 * e.g. 90 dp at density 2.0 gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}


	private void getData(String myid) {
		ApiClientOld.getInstance(ct).getAttentionList(myid, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("asdad",responseInfo.result);
				// The list is cleared before parsing, so a reload replaces the old rows instead of
				// adding to them.
				mAttentionList.clear();
				String listStr = getStringValue(responseInfo.result,
						"list");
				List<Attention> attentions = explainListJson(listStr,
						Attention[].class);
				if(attentions!=null){
					Log.d("asdad",attentions.toString());
					mAttentionList.addAll(attentions);
				}
				mAdapter.notifyDataSetChanged();

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showMessage(ct, msg);
			}
		});
	}

	/**
	 * Parses a JSON array into a list. Any exception, including bad or empty input, yields a new
	 * empty list. A successful parse comes from Arrays.asList and so has a fixed size, which is
	 * why callers copy it into their own list.
	 */
	public static <T> List<T> explainListJson(String josnData, Class<T[]> clazz) {
		List<T> list;
		try {
			T[] arr = new Gson().fromJson(josnData, clazz);
			list = Arrays.asList(arr);
		} catch (Exception e) {
			list = new ArrayList<T>();
		}
		return list;
	}

	public static <T> Object explainJson(String jsonData, Class<T> c) {
		Gson gson = new Gson();
		return gson.fromJson(jsonData, c);
	}

	/**
	 * Reads one field as a string. Input that is not a JSON object, a missing key, or a JSON null
	 * (read back as "null") all give "". For example, {"list":null} returns "".
	 */
	public static String getStringValue(String response, String key) {
		String value;
		try {
			JSONObject ob = new JSONObject(response);
			value = ob.getString(key);
			if ("null".equals(value)) {
				value = "";
			}
		} catch (JSONException e) {
			value = "";
		}
		return value;
	}
}
