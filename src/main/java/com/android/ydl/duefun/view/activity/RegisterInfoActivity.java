/*
 * Collects and saves the signed-in user's profile: nickname, signature, sex, birthday, province
 * and city, plus an avatar. onCreate fills the form from the cached User. Tapping the avatar
 * starts a chain of activity results: camera or gallery, then a square crop, then a background
 * upload whose progress and JSON reply come back through a Handler. The uploaded thumb name is
 * kept in photo, which save() later sends with the form fields and also writes into the cached
 * User. fTmp and fUpload are fixed files shared by every step of that chain, so each new pick
 * overwrites the previous one.
 */
package com.android.ydl.duefun.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.db.DueFunCache;
import com.android.ydl.duefun.db.DueFunSp;
import com.android.ydl.duefun.entity.User;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.FilePathUtils;
import com.android.ydl.duefun.utils.FileUtil;
import com.android.ydl.duefun.utils.ImageUtils;
import com.android.ydl.duefun.utils.ToastUtil;
import com.android.ydl.duefun.view.widget.AlertDialogEx;
import com.android.ydl.duefun.view.widget.MenuDialog;
import com.android.ydl.duefun.view.widget.wheelview.CityPicker;
import com.android.ydl.duefun.view.widget.wheelview.DatePicker;
import com.android.ydl.duefun.view.widget.wheelview.ScreenInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegisterInfoActivity extends BaseActivity{
	private EditText etSign, etUser;
	private TextView tvDate, tvAddress;
	private Date date;
	private ImageView ivHead;

	/**
	 * Request codes that let onActivityResult tell the camera, gallery and crop results apart, so
	 * the three values must stay distinct.
	 */
	private final static int CODE_CAMERA=1;
	private final static int CODE_ALBUM=2;
	private final static int CODE_ZOOM=3;
	/**
	 * Receives the cropped bitmap in the CODE_ZOOM branch, and upload() then sends the file at
	 * this path.
	 */
	private File fUpload;
	/**
	 * The camera and gallery are asked to write here, and the CODE_CAMERA branch rotates the file
	 * at this path in place.
	 */
	private File fTmp;
	/**
	 * Server-side thumb name for the avatar. It starts from the cached user, is replaced after a
	 * successful upload, and is sent as "photo" by save().
	 */
	private String photo;
	private final String PATTERN = "yyyy-MM-dd";// 日期格式

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.activity_register_info);
		initActionBar("填写资料", "保存");
		// Only File objects are created here; nothing is written until a picture is taken or
		// cropped.
		fTmp = new File(FilePathUtils.getIntance(ct).getDefaultFilePath(),"tmp.png");
		fUpload = new File(FilePathUtils.getIntance(ct).getDefaultFilePath(),"new.png");
		ivHead = (ImageView) findViewById(R.id.iv_head);
		etUser = (EditText) findViewById(R.id.et_user);
		etSign = (EditText) findViewById(R.id.et_sign);
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		ivHead.setOnClickListener(this);
		tvDate.setOnClickListener(this);
		tvAddress.setOnClickListener(this);
		User u = DueFunCache.getInstance().getUserInfo();
		// With no cached user the form stays blank and photo stays null.
		if(u!=null){
			photo = u.getUserThumb();
			ImageUtils.getInstance().SetImage(RequestTask.HOST + "/uploadpic/member/" + photo, ivHead,
					new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_me_touxiang)
							.showImageForEmptyUri(R.drawable.ic_me_touxiang).showImageOnFail(R.drawable.ic_me_touxiang)
							.considerExifParams(true).cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
							.displayer(new SimpleBitmapDisplayer()).build());
			tvDate.setText(u.getBirthday()==null?"":u.getBirthday());
			etUser.setText(u.getNickname());
			etSign.setText(u.getSign()==null?"":u.getSign());
			// Sex 1 checks radio0 and any other value checks radio1, matching save(), which sends
			// 1 for radio0 and 2 otherwise.
			if(u.getSex()==1){
				((RadioButton)findViewById(R.id.radio0)).setChecked(true);
			}else{
				((RadioButton)findViewById(R.id.radio1)).setChecked(true);
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	public void onClick(View arg0) {
		super.onClick(arg0);
		// super.onClick runs first. The action bar's right button saves, and the other ids open
		// the avatar menu, the date wheel or the city wheel.
		switch (arg0.getId()) {
			case R.id.action_bar_layout_right:
				save();
				break;
			case R.id.iv_head:
				showMenu();
				break;
			case R.id.tv_date:
				showDateDialog();
				break;
			case R.id.tv_address:
				showCityDialog();
				break;
		}
	}

	private void showMenu(){
		// The previous temporary image is removed before a new pick, so the file at fTmp only
		// holds what this pick produces.
		if(fTmp.exists()){
			fTmp.delete();
		}
		new MenuDialog.Builder(ct).setItems(new String[]{"拍照上传","从相册中选择"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				switch (i){
					case 0:{
						// The camera is asked to write the full-size photo to fTmp through the
						// "output" extra, and the result arrives as CODE_CAMERA.
						Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						it.putExtra("autofocus", true);
						it.putExtra("output", Uri.fromFile(fTmp));
						startActivityForResult(it, CODE_CAMERA);
					}
					break;
					case 1:
					{
						// The gallery result normally carries a content Uri in data. fTmp is the
						// fallback when it does not.
						Intent it = new Intent(Intent.ACTION_GET_CONTENT);
						it.addCategory(Intent.CATEGORY_OPENABLE);
						it.setType("image/*");
						it.putExtra("return-data", true);
						it.putExtra("output", Uri.fromFile(fTmp));
						startActivityForResult(it, CODE_ALBUM);
					}
					break;
				}

			}
		}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("ee",requestCode+"");
		// Cancelled or failed results are ignored, so the avatar and files stay as they were.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CODE_CAMERA: {// 照相机相关代码
				try {
					// The image is rotated on disk before cropping, so the crop screen receives an
					// upright picture.
					String sSrcPath = fTmp.getAbsolutePath();
					rotaingImageView(sSrcPath);
					fTmp = new File(sSrcPath);
					startPhotoZoom(Uri.fromFile(fTmp), 150);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case CODE_ALBUM: {// 相册相关代码
				Uri uri = data.getData();
				try {
					if (uri != null) {
						// Resolves the content Uri to a file path through the DATA column. Column
						// 0 is DATA because it is the only column in the projection.
						Cursor cursor = ct.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
						String imagePath;
						try {
							cursor.moveToFirst();
							imagePath = cursor.getString(0);
						} finally {
							cursor.close();
						}
						startPhotoZoom(Uri.fromFile((new File(imagePath))), 150);
					} else {
						// When the result has no Uri, the crop falls back to whatever was written
						// to fTmp.
						startPhotoZoom(Uri.fromFile(fTmp), 150);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case CODE_ZOOM: {// 处理结果
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						// Because the crop was started with return-data true, the small cropped
						// bitmap comes back in the "data" extra. It is saved to fUpload and
						// uploaded at once.
						Bitmap bmp = (Bitmap) extras.getParcelable("data");
						FileUtil.addBitmapToSDCardCache(bmp, fUpload);// fUpload就是剪裁过的图片，可以直接上传服务器了
						upload();
					}
				}
			}
				break;
			}
		}
	}

	/**
	 * 旋转图片
	 *
	 * @param imgpath
	 */
	public void rotaingImageView(String imgpath) {
		// Angle stays 0 when reading EXIF fails, or when the orientation tag is missing or is
		// anything but 90, 180 or 270; in that case the file is left untouched.
		int angle = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(imgpath);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					angle = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					angle = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					angle = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (angle != 0) {
			// 旋转图片
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			// Decodes the whole file, rotates it with filtering, and overwrites the same path as
			// PNG. For example, ORIENTATION_ROTATE_90 turns a 1000x750 image into 750x1000.
			Bitmap bitmap = BitmapFactory.decodeFile(imgpath);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			OutputStream outputStream = null;
			try {
				File copyFile = new File(imgpath);
				if (copyFile.exists()) {
					copyFile.delete();
				}

				outputStream = new FileOutputStream(copyFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (null != outputStream) {
						outputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Starts the system crop with a 1:1 aspect ratio and a size×size output, which is 150×150 for
	 * every caller here. Because return-data is true, the bitmap comes back in the result extras
	 * under CODE_ZOOM.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent it = new Intent("com.android.camera.action.CROP");
		it.setDataAndType(uri, "image/*");
		it.putExtra("crop", "true");
		it.putExtra("aspectX", 1);
		it.putExtra("aspectY", 1);
		it.putExtra("outputX", size);
		it.putExtra("outputY", size);
		it.putExtra("return-data", true);
		it.putExtra("MediaStore.EXTRA_OUTPUT", uri);
		startActivityForResult(it, CODE_ZOOM);
	}

	/*
		上传
	 */
	public void upload() {
		final ProgressBar pb = new ProgressBar(ct, null, android.R.attr.progressBarStyleHorizontal);
		// Max 100, so arg1 of a what==0 message is shown as a percentage.
		pb.setMax(100);

		final AlertDialogEx dlg = new AlertDialogEx.Builder(ct).setTitle("正在上传...").setMessage(pb).setNegativeButton("取消", null, true).create();

		dlg.show();
		// Message protocol: what 0 carries progress in arg1, what 1 carries the JSON reply string
		// in obj, and any other value means failure. Nothing is done once the progress bar is no
		// longer visible.
		Handler fileHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (pb.getVisibility() == View.VISIBLE) {
					if (msg.what == 0) {
						pb.setProgress(msg.arg1);
					} else if (msg.what == 1) {
						dlg.dismiss();
						try {
							JSONObject json = new JSONObject((String) msg.obj);
							// Only state 1 counts as success: thumb becomes the new photo and is
							// shown with 10px rounded corners. A missing state or any other value
							// shows the failure toast.
							if (json.optInt("state", 0) == 1) {
								photo = json.optString("thumb");
								ImageUtils.getInstance().SetImage(RequestTask.HOST + "uploadpic/member/"
										+ json.optString("thumb"), ivHead,
										new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_me_touxiang)
												.showImageForEmptyUri(R.drawable.ic_me_touxiang)
												.showImageOnFail(R.drawable.ic_me_touxiang).considerExifParams(true)
												.cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
												.displayer(new RoundedBitmapDisplayer(10))
												.build());
							} else
								ToastUtil.showMessage(ct, "上传失败");
						} catch (Exception e) {
							ToastUtil.showMessage(ct, "上传失败");
							e.printStackTrace();
						}
					} else {
						dlg.dismiss();
						ToastUtil.showMessage(ct, "上传失败");
					}
				}
				super.handleMessage(msg);
			}
		};
		// Sends the file at fUpload's path, and FileUtil reports progress and the outcome back
		// through fileHandler.
		FileUtil.upload(fileHandler, RequestTask.HOST + "mobile/upload.php",
				fUpload.getPath());
	}


	private void showCityDialog(){

		// The picked province and city are joined by a single space, and save() splits on that
		// space to get them back.
		CityPicker cp=new CityPicker(this);
		cp.setPickerListner(new CityPicker.PickerListner() {
			@Override
			public void OnPick(String province, String city) {
				tvAddress.setText(province+" "+city);
			}
		});
		cp.show();
	}


	private void showDateDialog(){
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater.inflate(R.layout.dlg_date_picker, null);
		timepickerview.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth());
		ScreenInfo screenInfo = new ScreenInfo(this);
		DatePicker.setEND_YEAR(2014);
		final DatePicker wheelMain = new DatePicker(timepickerview,false);
		wheelMain.screenheight = screenInfo.getHeight();
		// The wheel starts at the birthday already shown. Empty or unparsable text keeps today's
		// year, month and day.
		String sTime = tvDate.getText().toString();
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		if (!sTime.equals("")) {
			SimpleDateFormat sdf = new SimpleDateFormat(PATTERN);
			Date date;
			try {
				date = sdf.parse(sTime);
				year = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
				// Calendar.MONTH on the default path is zero-based while "MM" gives 1 to 12.
				// Subtracting one makes both paths pass the same kind of month, so text with month
				// 03 yields 2.
				month = Integer.parseInt(new SimpleDateFormat("MM").format(date)) - 1;
				day = Integer.parseInt(new SimpleDateFormat("dd").format(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		wheelMain.initDateTimePicker(year, month, day);

		final Dialog dialog = new AlertDialog.Builder(this).create();

		// The picker layout replaces the dialog window's content only after show() has set up that
		// window.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(timepickerview);
		// 居中显示
		window.setGravity(Gravity.CENTER);

		Button sumbit=(Button) timepickerview.findViewById(R.id.btn_datetime_sure);
		Button cancle=(Button) timepickerview.findViewById(R.id.btn_datetime_cancle);
		sumbit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The picked date is written back in PATTERN, the same format this dialog and
					// getAge parse. On a ParseException the text is left as it was, but the dialog
					// still closes.
					date = wheelMain.getTime();
					SimpleDateFormat sdf = new SimpleDateFormat(PATTERN);
					tvDate.setText(sdf.format(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				dialog.dismiss();

			}
		});

		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void save(){
		// The nickname is trimmed, so a field of only spaces is rejected and focus goes back to
		// it.
		final String nickname = etUser.getText().toString().trim();
		if ("".equals(nickname)) {
			ToastUtil.showMessage(ct, "请输入你的昵称");
			showInput(etUser);
			return;
		}

		// On success the login name and password come from this screen's "user" and "pwd" intent
		// extras, the register flag is set, and the form values are copied into the cached User.
		// MainFragmentActivity opens only when "isregisternow" is true, and the screen always
		// finishes.
		RequestTask request=new RequestTask(ct,10007, new RequestListener() {
			@Override
			public void responseResult(JSONObject jsonObject) {
				//注册成功保存用户名密码
				DueFunSp.putString("sp.login.name",getIntent().getStringExtra("user"));
				DueFunSp.putString("sp.login.pwd",getIntent().getStringExtra("pwd"));
				DueFunSp.putBoolean("sp.register",true);
				User u = DueFunCache.getInstance().getUserInfo();
				u.setAge(getAge());
				u.setNickname(nickname);
				u.setSex(((RadioButton) findViewById(R.id.radio0)).isChecked() ? 1 : 2);
				u.setUserThumb(photo);
				u.setSign(etSign.getText().toString());
				u.setBirthday(tvDate.getText().toString());
				DueFunCache.getInstance().saveUserInfo(u);
				if(getIntent().getBooleanExtra("isregisternow",false))
				{
					startActivity(new Intent(ct,MainFragmentActivity.class));
				}
				finish();
			}
			@Override
			public void responseException(String errorMessage) {
				ToastUtil.showMessage(ct,errorMessage);
			}
		},true,null);
		// "A B" gives province A and city B. Empty text splits to a single empty string, so both
		// are sent empty, and any parts after the second are dropped.
		String[] address = tvAddress.getText().toString().split(" ");
		request.execute(
				new BasicNameValuePair("userid", DueFunCache.getInstance().getUserInfo().getUserId()+""),
				new BasicNameValuePair("username",DueFunCache.getInstance().getUserInfo().getUserName()),
				new BasicNameValuePair("nickname",nickname+""),
				new BasicNameValuePair("sign",etSign.getText().toString()+""),
				new BasicNameValuePair("sex",((RadioButton) findViewById(R.id.radio0)).isChecked() ? "1" : "2"+""),
				new BasicNameValuePair("birthday",tvDate.getText()+""),
				new BasicNameValuePair("age",getAge()+""),
				new BasicNameValuePair("province", address[0]),
				new BasicNameValuePair("city", address.length > 1 ? address[1] : ""),
				new BasicNameValuePair("photo", photo));
	}

	/**
	 * 通过生日算出年龄
	 */
	private int getAge() {
		// Age is taken from the birthday text; an empty or unparsable birthday makes the method
		// return 0.
		Calendar cal = Calendar.getInstance();
		int yearNow = cal.get(Calendar.YEAR);
		String birthday=tvDate.getText().toString();
		Calendar cale = Calendar.getInstance();
		int yearBirth=0;
		try {
			cale.setTime(stringToDate(birthday,"yyyy-MM-dd"));
			yearBirth = cale.get(Calendar.YEAR);
		} catch (ParseException e) {
			return 0;
		}
		// One year less while this year's birthday is still to come.
		if (cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH) < cale.get(Calendar.MONTH) * 100 + cale.get(Calendar.DAY_OF_MONTH))
			return yearNow - yearBirth - 1;
		// Month index times 100 plus the day orders dates within a year. With today at month 2 day
		// 5 (205) and the birthday at month 5 day 10 (510), 205 is less than 510, so one less was
		// returned above. Equal values count as the birthday having passed.
		return yearNow - yearBirth;

	}

	public static Date stringToDate(String strTime, String formatType)
			throws ParseException {
		// A new formatter is built on each call. Text that does not match the pattern, including
		// empty text, throws ParseException.
		SimpleDateFormat formatter = new SimpleDateFormat(formatType);
		return formatter.parse(strTime);
	}
}
