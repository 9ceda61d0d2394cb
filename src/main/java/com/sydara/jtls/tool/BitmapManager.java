/*
 * A single enum instance loads on a pool of three threads and hands results to the main looper.
 * load tags the view, then on a pool thread downloads the file when it is missing and a url is
 * given. It decodes the file downsampled toward width and height. On the main thread it sets the
 * bitmap only if the view's tag still equals the key. A missing file with no url, a failed
 * download or a failed decode shows nothing.
 */
package com.sydara.jtls.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows downloaded images: a file already in the cache folder
 * (<external storage>/sydara/dgwq/cache/) is shown from there, any other is downloaded into it
 * first, off the main thread.
 */
public enum BitmapManager {
	INSTANCE;

	private final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static String getCacheFolder() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/sydara/dgwq/cache/";
	}

	/**
	 * The view is tagged with key, so when it has been given another image meanwhile, this one is
	 * not shown in it. width and height bound the decoded size.
	 */
	public void loadBitmap(String url, String key, String fileName, ImageView imageView, int width, int height) {
		load(url, new File(getCacheFolder() + fileName), key, imageView, width, height);
	}

	/** Shows an image file of the device in the same way. */
	public void loadFile(String path, ImageView imageView, int width, int height) {
		// The path is its own key; with no url, a missing file is skipped.
		load(null, new File(path), path, imageView, width, height);
	}

	private void load(final String url, final File file, final String key, final ImageView imageView,
			final int width, final int height) {
		// Tagged on the calling thread before queuing, so the latest call for a view wins.
		imageView.setTag(key);
		pool.execute(new Runnable() {
			public void run() {
				if (!file.exists() && (url == null || !download(url, file))) {
					return;
				}
				final Bitmap bitmap = decode(file, width, height);
				handler.post(new Runnable() {
					public void run() {
						if (bitmap != null && key.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Downloads to a .tmp of its own beside the file, then renames it, so a broken download never
	 * counts as cached and two downloads of one file don't mix.
	 */
	private static boolean download(String url, File file) {
		HttpURLConnection conn = null;
		File tmp = null;
		try {
			file.getParentFile().mkdirs();
			// createTempFile gives each download a unique name in the target folder.
			tmp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
			conn = NetworkTool.openUrl(url);
			// A non-200 status, a short body or a failed rename all give false.
			return NetworkTool.connect(conn) == HttpURLConnection.HTTP_OK
					&& NetworkTool.download2File(conn, new FileOutputStream(tmp), NetworkTool.getDataLength(conn))
					&& tmp.renameTo(file);
		} catch (Exception e) {
			return false;
		} finally {
			NetworkTool.disconnect(conn);
			if (tmp != null) {
				// After the rename the tmp path no longer exists, so this only removes a failed
				// partial file.
				tmp.delete();
			}
		}
	}

	private static Bitmap decode(File file, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		int sample = 1;
		// Doubles the sample while halving still leaves both sides at least the asked size. For
		// example, 1600x1200 asked at 300x200 stops at 4 and decodes 400x300.
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}
}
