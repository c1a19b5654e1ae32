/*
 * Profile tab that shows the logged-in user's avatar, id, age and sex badge, sign and nickname,
 * and opens related screens. initData reads the profile from DueFunCache and runs on every
 * onResume and whenever a duefun.bc.login broadcast arrives. The receiver is registered in
 * onCreateView and unregistered in onDestroyView, so each created view has one registration. Most
 * menu rows check the login first. The class also holds a helper that rewrites an image file
 * upright from its EXIF orientation and a logout request that returns to the login screen.
 */
package com.android.ydl.duefun.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.ydl.duefun.DueFunApp;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.db.DueFunCache;
import com.android.ydl.duefun.entity.User;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.FilePathUtils;
import com.android.ydl.duefun.utils.ImageUtils;
import com.android.ydl.duefun.utils.ToastUtil;
import com.android.ydl.duefun.view.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class MeFragment extends BaseFragment {
	private CircleImageView ivHead;
	private TextView tvUserName, tvSex, tvSign, tvId, tvMyOrder,tv_shezhi,me_tv_attention;

	private TextView mlMessage, mlCollect, mlFeedback;
	/**
	 * Fixed paths tmp.png and new.png inside the default file folder from FilePathUtils, set in
	 * onCreateView.
	 */
	private File fTmp, fUpload;
	/**
	 * Kept so onDestroyView can unregister the same instance that initReveiver registered.
	 */
	private BroadcastReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated layout is handed to init, and every lookup below goes through contentView.
		init(inflater.inflate(R.layout.fragment_me, container, false));

		fTmp = new File(FilePathUtils.getIntance(ct).getDefaultFilePath(),
				"tmp.png");
		fUpload = new File(FilePathUtils.getIntance(ct).getDefaultFilePath(),
				"new.png");

		// RegisterInfoActivity opens only when checkLogin passes.
		contentView.findViewById(R.id.layUser).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (DueFunApp.getInstance().checkLogin(ct)) {
					Intent it = new Intent(ct, RegisterInfoActivity.class);
					startActivity(it);
				}
			}
		});
		ivHead = (CircleImageView) contentView.findViewById(R.id.left_panel_iv);
		ivHead.setOnClickListener(this);
		tvUserName = (TextView) contentView
				.findViewById(R.id.left_panel_tv_name);
		tvSex = (TextView) contentView.findViewById(R.id.left_panel_tv_sex);
		tvSign = (TextView) contentView.findViewById(R.id.left_panel_tv_sign);
		tvId = (TextView) contentView.findViewById(R.id.left_panel_tv_id);
		tvMyOrder = (TextView) contentView.findViewById(R.id.tvMyOrder);
		tv_shezhi=(TextView)contentView.findViewById(R.id.tv_shezhi);
		me_tv_attention=(TextView)contentView.findViewById(R.id.me_tv_attention);

		tvUserName.setVisibility(View.VISIBLE);
		mlMessage = (TextView) contentView.findViewById(R.id.me_li_message);
		mlCollect = (TextView) contentView.findViewById(R.id.me_li_collect);
		mlFeedback = (TextView) contentView.findViewById(R.id.me_li_feedback);
		me_tv_attention.setOnClickListener(this);
		tv_shezhi.setOnClickListener(this);
		tvMyOrder.setOnClickListener(this);
		mlMessage.setOnClickListener(this);
		mlCollect.setOnClickListener(this); 
		mlFeedback.setOnClickListener(this);

		initReveiver();
		return contentView;
	}

	private void initData() {
		// Without a login nothing is touched, so the views keep whatever they last showed.
		if (DueFunApp.getInstance().checkLogin(ct)) {
			User u = DueFunCache.getInstance().getUserInfo();
			ImageUtils.getInstance().SetImage(RequestTask.HOST + "/uploadpic/member/" + u.getUserThumb(),
					ivHead,
					new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.ic_me_touxiang)
							.showImageForEmptyUri(R.drawable.ic_me_touxiang)
							.showImageOnFail(R.drawable.ic_me_touxiang)
							.considerExifParams(true)
							.cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
							.displayer(new SimpleBitmapDisplayer()) // 图片显示方式
							.build());

			// A user id of -1 is shown as an empty field instead of the text -1.
			tvId.setText(u.getUserId() + "");
			if(-1==u.getUserId()){
				tvId.setText("");
			}
			// The badge text is the age. Sex only picks the background and icon: 1 gives the man
			// drawables, and any other value gives the other set.
			tvSex.setText(u.getAge()+"");
			if (u.getSex() == 1) {
				tvSex.setBackgroundResource(R.drawable.shape_sex_man_bg);
				tvSex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nan, 0, 0,
						0);
			} else {
				tvSex.setBackgroundResource(R.drawable.shape_sex_bg);
				tvSex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nu, 0, 0,
						0);
			}
			tvSign.setText(u.getSign());
			tvUserName.setText(u.getNickname());

		}
	}

	private void initReveiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("duefun.bc.login");
		ct.registerReceiver(receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("duefun.bc.login".equals(action)) {
					initData();
				}
			}
		}, intentFilter);
	}

	@Override
	public void onDestroyView() {
		// This must undo the registration from onCreateView, because unregistering a receiver that
		// is not registered throws IllegalArgumentException.
		ct.unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume shows profile changes made in other screens when the user comes
		// back.
		initData();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		switch (view.getId()) {
		case R.id.tvMyOrder:
			if (DueFunApp.getInstance().checkLogin(ct)) {
				Intent it = new Intent(ct, OrderListActivity.class);
				it.putExtra("type", 4);
				startActivity(it);
			}
			break;
		case R.id.me_tv_attention:
			if (DueFunApp.getInstance().checkLogin(ct)) {
				startActivity(new Intent(ct, AttentionActivity.class));
			}
			break;
		case R.id.me_li_collect:
			if (DueFunApp.getInstance().checkLogin(ct)) {
				startActivity(new Intent(ct, FavoritesListActivity.class));
			}
			break;
		case R.id.me_li_message:
			// Messages and feedback open without a login check here; MessageListActivity checks
			// the login itself in onCreate.
			startActivity(new Intent(ct, MessageListActivity.class));
			break;
		case R.id.me_li_feedback:
			startActivity(new Intent(ct, SetFeedBackActivity.class));
			break;
		case R.id.tv_shezhi:
			// This is started through the host activity with request code 8080, so the result
			// reaches the activity's onActivityResult and not this fragment's.
			getActivity().startActivityForResult(new Intent(ct, PersonSetActivity.class), 8080);
			break;
		default:
			break;
		}
	}

	/**
	 * 将图片纠正方向
	 * 
	 * @param srcPath
	 */
	public void rotaingImageView(String srcPath) {
		// degree stays 0 when the EXIF data can't be read or the tag is not one of the three
		// rotations, and in that case the file is left as it is.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(srcPath);
			// 获取图片的旋转角度，有个三个旋转角度，分别是90，180，270
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (degree != 0) {
			// 旋转图片
			Matrix m = new Matrix();
			m.postRotate(degree);

			// The whole file is decoded and rotated with the matrix. For example, a 400x300 image
			// tagged ROTATE_90 becomes 300x400.
			Bitmap bmp = BitmapFactory.decodeFile(srcPath);
			Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0,
					bmp.getWidth(), bmp.getHeight(), m, true);

			FileOutputStream fos = null;
			try {
				// The rotated image replaces the file at the same path as a PNG; the quality
				// argument 100 has no effect for PNG.
				File f = new File(srcPath);
				if (f.exists()) {
					f.delete();
				}
				fos = new FileOutputStream(f);
				resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The stream is closed in finally, so a failed compress does not leave the file
				// open.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void logout() {
		// Sends request 10005 with no parameters. Only a successful response returns to the login
		// screen; a failure just shows the message.
		RequestTask req = new RequestTask(ct,
				10005, new RequestListener() {
					@Override
					public void responseResult(JSONObject response) {
						DueFunApp.getInstance().returnToLogin();
					}

					@Override
					public void responseException(String str) {
						ToastUtil.showMessage(ct, str);
					}
				}, true, null);
		req.execute();
	}
}
