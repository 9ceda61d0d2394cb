package com.sydara.jtls.tool;

import android.content.Context;

import com.sydara.jtls.util.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class AlbumHelper {
	private static final AlbumHelper instance = new AlbumHelper();

	public static AlbumHelper getHelper() {
		return instance;
	}

	public void init(Context ctx) {
	}

	public List<Object> getImagesBucketList(boolean refresh) {
		return new ArrayList<Object>();
	}

	public List<ImageItem> getImageList(String bucketID) {
		return new ArrayList<ImageItem>();
	}
}
