/*
 * Binds a list of MoreItems to more_list_item rows, inflating a row only when no recycled view is
 * given. The list is held, not copied, so whoever changes it and calls notifyDataSetChanged
 * changes the rows.
 */
package com.sydara.jtls.wradapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydara.jtls.R;
import com.sydara.jtls.util.MoreItem;

import java.util.List;

/**
 * Rows of MoreItems: logo, title, remark (HTML allowed), a mark when new, and the remark's logo.
 * A resource id of 0 hides its image.
 */
public class MoreListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<MoreItem> items;

	public MoreListAdapter(Context ctx, List<MoreItem> items) {
		this.inflater = LayoutInflater.from(ctx);
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.more_list_item, parent, false);
		}
		// The remark below goes through Html.fromHtml, so markup in it shows as styled text rather
		// than as literal tags.
		MoreItem item = items.get(position);
		setImage((ImageView) view.findViewById(R.id.ivLogo), item.getLogoResourceID());
		setImage((ImageView) view.findViewById(R.id.ivRemarkLogo), item.getRemarkLogoResourceID());
		((TextView) view.findViewById(R.id.tvTitle)).setText(item.getTitle());
		((TextView) view.findViewById(R.id.tvRemark)).setText(Html.fromHtml(item.getRemark()));
		view.findViewById(R.id.ivNew).setVisibility(item.isNewFlag() ? View.VISIBLE : View.GONE);
		return view;
	}

	/**
	 * GONE also frees the image's space, and a non-zero id makes a recycled view visible again.
	 */
	private static void setImage(ImageView iv, int resId) {
		if (resId == 0) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(resId);
		}
	}
}
