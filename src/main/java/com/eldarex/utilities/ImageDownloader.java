package com.eldarex.utilities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Puts the image of a URL on an ImageView; "-" or null means no image. The bytes come from a file in the
 * activity's cache folder, or over HTTP and are then stored there, and the bitmap is set on the
 * UI thread. With asynchronous the loading runs on a background thread (the lists); without it
 * the caller's own thread loads, so the splash's background task fills the cache before it goes
 * on. A progress ImageView kept in the view's tag spins while its image loads.
 */
public class ImageDownloader {

	private final Activity activity;
	private final boolean asynchronous;
	// The last URL asked for each view, so a recycled row never shows an older request's image.
	private final Map<ImageView, String> requested = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageDownloader(Activity activity, boolean asynchronous) {
		this.activity = activity;
		this.asynchronous = asynchronous;
	}

	public void download(final String url, final ImageView view) {
		requested.put(view, url);
		final ImageView progress = view.getTag() instanceof ImageView ? (ImageView) view.getTag() : null;
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
			Utility.ProgressBarAnimation(activity, progress);
		}
		Runnable load = new Runnable() {
			public void run() {
				final Bitmap bitmap = url == null || url.equals("-") ? null : load(url);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (requested.get(view) != url)
							return;
						view.setImageBitmap(bitmap);
						if (progress != null) {
							progress.clearAnimation();
							progress.setVisibility(View.INVISIBLE);
						}
					}
				});
			}
		};
		if (asynchronous)
			AsyncTask.THREAD_POOL_EXECUTOR.execute(load);
		else
			load.run();
	}

	private Bitmap load(String url) {
		File file = new File(activity.getCacheDir(), String.valueOf(url.hashCode()));
		try {
			if (!file.exists()) {
				HttpResponse resp = new DefaultHttpClient().execute(new HttpGet(url));
				byte[] bytes = EntityUtils.toByteArray(resp.getEntity());
				if (resp.getStatusLine().getStatusCode() != 200)
					return null;
				// Written aside and renamed, so a parallel request never reads half a file.
				File part = File.createTempFile("img", null, activity.getCacheDir());
				FileOutputStream out = new FileOutputStream(part);
				out.write(bytes);
				out.close();
				part.renameTo(file);
			}
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			return null;
		}
	}
}
