package com.sydara.jtls.wradapter;

import android.content.Context;

import com.sydara.jtls.util.DataItem;
import com.sydara.jtls.util.MoreItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of server list items: title, remark(item) and the mark when new.
 */
public class DataItemAdapter extends MoreListAdapter {
	private final List<DataItem> items = new ArrayList<DataItem>();
	private final List<MoreItem> rows;

	public DataItemAdapter(Context ctx) {
		this(ctx, new ArrayList<MoreItem>());
	}

	private DataItemAdapter(Context ctx, List<MoreItem> rows) {
		super(ctx, rows);
		this.rows = rows;
	}

	protected String remark(DataItem item) {
		return item.getTime();
	}

	public DataItem getDataItem(int position) {
		return items.get(position);
	}

	public void setItems(List<DataItem> list) {
		items.clear();
		items.addAll(list);
		rows.clear();
		for (DataItem item : items) {
			MoreItem row = new MoreItem();
			row.setTitle(item.getTitle());
			row.setRemark(remark(item));
			row.setNewFlag(item.isNew());
			rows.add(row);
		}
		notifyDataSetChanged();
	}
}
