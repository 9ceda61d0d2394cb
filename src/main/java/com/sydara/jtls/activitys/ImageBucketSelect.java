/*
 * Lists photo albums for the user to pick from. The bucket list is read from the AlbumHelper
 * singleton with getImagesBucketList(false) on the UI thread. Each bucket becomes a row showing
 * its name and image count. The click index maps straight into the same list, which is final so
 * the listener can use it.
 */
package com.sydara.jtls.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.jtls.BaseActivity;
import com.sydara.jtls.R;
import com.sydara.jtls.tool.AlbumHelper;
import com.sydara.jtls.util.MoreItem;
import com.sydara.jtls.util.TraceSystem;
import com.sydara.jtls.util.Util;
import com.sydara.jtls.wradapter.MoreListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The albums as ImageSelect last read them; a pick returns RESULT_OK with bucketID and bucketName.
 */
public class ImageBucketSelect extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.item_list);
		setMainStatusBarHeight();
		TraceSystem.addTrace(this, "");
		((TextView) findViewById(R.id.main_title)).setText("相册");
		Util.setBackButtons(this);

		AlbumHelper helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		final List<AlbumHelper.Bucket> buckets = helper.getImagesBucketList(false);
		List<MoreItem> rows = new ArrayList<MoreItem>();
		for (AlbumHelper.Bucket b : buckets) {
			MoreItem row = new MoreItem();
			row.setTitle(b.name);
			// Example: a bucket of 12 images shows 12张 as its remark.
			row.setRemark(b.images.size() + "张");
			rows.add(row);
		}
		ListView lv = (ListView) findViewById(R.id.lvItems);
		lv.setAdapter(new MoreListAdapter(this, rows));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Intent data = new Intent();
				// Rows were added in bucket order with none skipped, so pos indexes the bucket
				// directly.
				data.putExtra("bucketID", buckets.get(pos).id);
				data.putExtra("bucketName", buckets.get(pos).name);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
