package com.soltaren.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltaren.R;
import com.soltaren.utils.Constants;

import java.io.File;

/**
 * 选择照片弹窗：拍照或从相册选择，选中图片的文件路径交给Upload
 */
public class ChoosePhotoWindow implements View.OnClickListener {
	private static final int REQUEST_CAMERA = 11;
	private static final int REQUEST_ALBUM = 12;

	private View view;
	private PopupWindow choosePhotoWindow;
	private TextView choose_photo_camera;
	private TextView choose_photo_album;
	private TextView choose_photo_cancel;
	private Activity activity;
	// 拍照时照片写入的文件
	private File cameraFile;

	/**
	 * 图片选好后的回调
	 */
	public interface Upload {
		public void upload(String path);
	}

	public ChoosePhotoWindow(Activity activity) {
		this.activity = activity;
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.choose_photo_window, null);

		choose_photo_camera = (TextView) view.findViewById(R.id.choose_photo_camera);
		choose_photo_album = (TextView) view.findViewById(R.id.choose_photo_album);
		choose_photo_cancel = (TextView) view.findViewById(R.id.choose_photo_cancel);

		choose_photo_camera.setOnClickListener(this);
		choose_photo_album.setOnClickListener(this);
		choose_photo_cancel.setOnClickListener(this);

		choosePhotoWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		choosePhotoWindow.setFocusable(true);
		choosePhotoWindow.setAnimationStyle(R.style.AnimBottom);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_photo_camera:
			closeChoosePhotoWindow();
			// 拍照
			File dir = new File(Constants.SDCARD_PATH);
			dir.mkdirs();
			cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			activity.startActivityForResult(camera, REQUEST_CAMERA);
			break;
		case R.id.choose_photo_album:
			closeChoosePhotoWindow();
			// 从相册选择
			Intent album = new Intent(Intent.ACTION_PICK);
			album.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			activity.startActivityForResult(album, REQUEST_ALBUM);
			break;
		case R.id.choose_photo_cancel:
			closeChoosePhotoWindow();
			break;
		}
	}

	public void showChoosePhotoWindow(View v) {
		if (choosePhotoWindow != null) {
			choosePhotoWindow.showAsDropDown(v, -1, -1);
		}
	}

	public boolean isShowing() {
		return choosePhotoWindow.isShowing();
	}

	public void closeChoosePhotoWindow() {
		if (choosePhotoWindow.isShowing()) {
			choosePhotoWindow.dismiss();
		}
	}

	/**
	 * Hands the picked image's file path to upload. Results of requests this window did not start,
	 * and cancelled ones, are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, Upload upload) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		String path = null;
		if (requestCode == REQUEST_CAMERA) {
			path = cameraFile.getPath();
		} else if (requestCode == REQUEST_ALBUM) {
			path = getPath(data.getData());
		}
		if (path != null) {
			upload.upload(path);
		}
	}

	/**
	 * 相册返回的Uri转为文件路径
	 */
	private String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
