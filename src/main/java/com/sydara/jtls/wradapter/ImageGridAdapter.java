package com.sydara.jtls.wradapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sydara.jtls.util.ImageItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter {
	public Map<String, String> map = new HashMap<String, String>();
	private final List<ImageItem> items;

	public interface TextCallback {
		void onListen(int count);
	}

	public ImageGridAdapter(Context ctx, List<ImageItem> items, Handler handler, int max, List<String> selected) {
		this.items = items;
	}

	public void setTextCallback(TextCallback callback) {
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		return view;
	}
}
