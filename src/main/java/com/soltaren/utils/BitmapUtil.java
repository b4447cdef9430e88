package com.soltaren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.soltaren.R;

import org.apache.http.Header;

/**
 * Images for views: a full-screen page of a drawable, and pictures fetched from the server.
 */
public class BitmapUtil {

	private AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * A full-screen ImageView showing the drawable (a guide page).
	 */
	public static ImageView makeView(int drawable, Context context) {
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(drawable);
		return imageView;
	}

	/**
	 * Fetches the image at url and sets it into imageView. A reused view (a list row) keeps only the
	 * image of the url asked for last; until it comes, or when the fetch fails or the bytes are no
	 * image, the view shows the car placeholder that its layout shows.
	 */
	public void display(final ImageView imageView, final String url) {
		imageView.setTag(url);
		imageView.setImageResource(R.drawable.chetub);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody == null || !url.equals(imageView.getTag())) {
					return;
				}
				Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				LogHelper.e("图片加载失败 " + url);
			}
		});
	}
}
