/*
 * Backs a grid of image thumbnails in which each cell's click listener changes its ImageItem's
 * isSelected flag and map together. After each change the listener redraws the check mark and
 * reports map's size to the TextCallback. A choice that would go past max changes nothing and only
 * sends the handler's message.
 */
package com.sydara.jtls.wradapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sydara.jtls.R;
import com.sydara.jtls.tool.BitmapManager;
import com.sydara.jtls.util.ImageItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Thumbnails of images; a tap chooses or drops one. map holds the chosen images' paths by image id,
 * in the order chosen. With the already chosen ones, at most max: one more sends message 0 to the
 * handler instead.
 */
public class ImageGridAdapter extends BaseAdapter {
	public Map<String, String> map = new LinkedHashMap<String, String>();
	private final LayoutInflater inflater;
	private final List<ImageItem> items;
	private final Handler handler;
	private final int max;
	private final List<String> selected;
	private TextCallback textCallback;

	/** Told the count of chosen images after each tap. */
	public interface TextCallback {
		void onListen(int count);
	}

	public ImageGridAdapter(Context ctx, List<ImageItem> items, Handler handler, int max, List<String> selected) {
		this.inflater = LayoutInflater.from(ctx);
		this.items = items;
		this.handler = handler;
		this.max = max;
		this.selected = selected;
	}

	public void setTextCallback(TextCallback callback) {
		textCallback = callback;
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
		if (view == null) {
			view = inflater.inflate(R.layout.item_image_grid, parent, false);
		}
		final ImageItem item = items.get(position);
		final ImageView ivCheck = (ImageView) view.findViewById(R.id.ivCheck);
		ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
		// Clears a recycled cell's old thumbnail so it is not seen while this item's file loads.
		ivImage.setImageBitmap(null);
		BitmapManager.INSTANCE.loadFile(item.thumbnailPath, ivImage, 200, 200);
		showCheck(ivCheck, item);
		// The listener is set again on every bind, because a recycled view must act on its new
		// item.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (item.isSelected) {
					item.isSelected = false;
					map.remove(item.imageId);
				} else if (selected.size() + map.size() >= max) {
					handler.sendEmptyMessage(0);
					return;
				} else {
					item.isSelected = true;
					map.put(item.imageId, item.imagePath);
				}
				showCheck(ivCheck, item);
				textCallback.onListen(map.size());
			}
		});
		return view;
	}

	private static void showCheck(ImageView iv, ImageItem item) {
		iv.setImageResource(item.isSelected ? R.drawable.jt_checkbox_selected : R.drawable.jt_checkbox_normal);
	}
}
