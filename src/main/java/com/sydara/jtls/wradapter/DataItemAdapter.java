/*
 * Shows a server list that is read page by page, in the rows of the MoreListAdapter base. items
 * and rows stay parallel: rows is the list the base class draws, so every change goes to both
 * before notifyDataSetChanged. setItems starts a list over. getView starts loadPage, whose thread
 * fetches the next page and posts the result back to the main thread, and page, total and both
 * lists are changed only there.
 */
package com.sydara.jtls.wradapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sydara.jtls.util.DataItem;
import com.sydara.jtls.util.MoreItem;
import com.sydara.jtls.util.ResultData;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of server list items: title(item), remark(item) and the mark when new. When its last row is
 * shown and fewer rows than the list's TotalCount are there, the next page is fetched and appended.
 */
public class DataItemAdapter extends MoreListAdapter {
	/** Fetches page (from 1) of a list off the main thread; data: a List of DataItem. */
	public interface PageLoader {
		ResultData load(int page);
	}

	private final List<DataItem> items = new ArrayList<DataItem>();
	private final List<MoreItem> rows;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PageLoader loader;
	private int page, total;
	/** Counts the lists set, so that a page fetched for an earlier list is dropped. */
	private int listNo;
	private boolean loading;

	public DataItemAdapter(Context ctx) {
		this(ctx, new ArrayList<MoreItem>());
	}

	/**
	 * rows is handed to the base class and kept here as well, so appending to it changes what the
	 * base adapter draws.
	 */
	private DataItemAdapter(Context ctx, List<MoreItem> rows) {
		super(ctx, rows);
		this.rows = rows;
	}

	protected String title(DataItem item) {
		return item.getTitle();
	}

	protected String remark(DataItem item) {
		return item.getTime();
	}

	public DataItem getDataItem(int position) {
		return items.get(position);
	}

	/** Shows page 1 of a list; loader fetches its next pages. */
	public void setItems(ResultData firstPage, PageLoader loader) {
		this.loader = loader;
		page = 1;
		total = firstPage.getTotalCount();
		// Bumping listNo makes any page still in flight for the previous list drop its result, and
		// clearing loading lets the new list fetch at once.
		listNo++;
		loading = false;
		items.clear();
		rows.clear();
		addItems(firstPage);
	}

	@SuppressWarnings("unchecked")
	private void addItems(ResultData rd) {
		for (DataItem item : (List<DataItem>) rd.getData()) {
			items.add(item);
			MoreItem row = new MoreItem();
			row.setTitle(title(item));
			row.setRemark(remark(item));
			row.setNewFlag(item.isNew());
			rows.add(row);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Example: with total 25 and 20 rows, drawing row 19 fetches page 2, and loading keeps a
		// second draw from starting another fetch while that one is out.
		if (position == items.size() - 1 && items.size() < total && !loading) {
			loadPage(page + 1);
		}
		return super.getView(position, view, parent);
	}

	private void loadPage(final int next) {
		loading = true;
		final int forList = listNo;
		new Thread() {
			public void run() {
				final ResultData rd = loader.load(next);
				handler.post(new Runnable() {
					public void run() {
						if (forList != listNo) {
							return;
						}
						// On a failed fetch only loading is cleared, so the next draw of the last
						// row asks for the same page again.
						loading = false;
						if (rd.isSucc()) {
							page = next;
							total = rd.getTotalCount();
							addItems(rd);
						}
					}
				});
			}
		}.start();
	}
}
