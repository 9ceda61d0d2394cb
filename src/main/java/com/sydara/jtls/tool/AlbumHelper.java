/*
 * There is a single shared instance, and init must give it a ContentResolver before the first
 * read. read runs one MediaStore query sorted by modification date and groups the rows by bucket
 * id into albums, in the order each album first appears. getImagesBucketList returns a copy of the
 * list, and getImageList looks an album up by id. Both are synchronized, so a read never runs
 * while a lookup walks the list.
 */
package com.sydara.jtls.tool;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.sydara.jtls.util.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's images from MediaStore, newest first, by album (bucket). The first bucket,
 * "top100", holds the newest hundred of all albums. An image is its own thumbnail.
 */
public class AlbumHelper {
	private static final AlbumHelper instance = new AlbumHelper();
	private ContentResolver cr;
	private final List<Bucket> buckets = new ArrayList<Bucket>();

	public static class Bucket {
		public final String id;
		public final String name;
		public final List<ImageItem> images = new ArrayList<ImageItem>();

		Bucket(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	public static AlbumHelper getHelper() {
		return instance;
	}

	public void init(Context ctx) {
		cr = ctx.getContentResolver();
	}

	/** Reads the images again when refresh is set or nothing has been read yet. */
	public synchronized List<Bucket> getImagesBucketList(boolean refresh) {
		if (refresh || buckets.isEmpty()) {
			read();
		}
		return new ArrayList<Bucket>(buckets);
	}

	private void read() {
		buckets.clear();
		Bucket top = new Bucket("top100", "最近图片");
		buckets.add(top);
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// With no cursor, only the empty top bucket remains.
		if (cur == null) {
			return;
		}
		// Each album is made once, and its place in the list follows its newest image.
		Map<String, Bucket> byId = new HashMap<String, Bucket>();
		while (cur.moveToNext()) {
			ImageItem item = new ImageItem();
			item.imageId = cur.getString(0);
			item.imagePath = cur.getString(1);
			item.thumbnailPath = item.imagePath;
			Bucket b = byId.get(cur.getString(2));
			if (b == null) {
				b = new Bucket(cur.getString(2), cur.getString(3));
				byId.put(b.id, b);
				buckets.add(b);
			}
			b.images.add(item);
			// With 250 images, top holds the 100 newest across all albums.
			if (top.images.size() < 100) {
				top.images.add(item);
			}
		}
		cur.close();
	}

	/** The images of one bucket as last read; none when it is unknown. */
	public synchronized List<ImageItem> getImageList(String bucketID) {
		for (Bucket b : buckets) {
			if (b.id.equals(bucketID)) {
				// Returns the bucket's own list. A later read builds new Buckets, so this list
				// keeps the images of the read it came from.
				return b.images;
			}
		}
		return new ArrayList<ImageItem>();
	}
}
