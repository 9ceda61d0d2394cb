/*
 * Lets the user pick images from one album bucket shown in a grid and hands the chosen paths back
 * to the screen that opened it. onCreate reads the selection limit and any already-chosen paths
 * from the extras, then loadImage shows a progress dialog and runs run_LoadImage on a new thread,
 * which fills dataList through AlbumHelper and posts Msg_LoadOK to mHandler. The handler, on the
 * main thread, builds a fresh ImageGridAdapter over dataList and selected and wires its count
 * callback to the confirm button. Confirming merges the adapter's picks into selected up to the
 * limit and puts them on the launching intent as one "||"-joined string; choosing another bucket
 * through ImageBucketSelect sets mCurrentBucketID and loads again.
 */
package com.sydara.jtls.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.jtls.BaseActivity;
import com.sydara.jtls.R;
import com.sydara.jtls.tool.AlbumHelper;
import com.sydara.jtls.util.ImageItem;
import com.sydara.jtls.util.TraceSystem;
import com.sydara.jtls.wradapter.ImageGridAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ImageSelect extends BaseActivity {
	// 显示手机里的所有图片的列表控件
	GridView gridView;
	// gridView的adapter
	ImageGridAdapter adapter;
	// 完成按钮
	Button bt;
	List<ImageItem> dataList;
	AlbumHelper helper;
	public static final String EXTRA_IMAGE_LIST = "imagelist";

	/**
	 * Static, so it is decoded once and kept for every later instance of this screen in the same
	 * process.
	 */
	public static Bitmap bitmap;

	/**
	 * The value 1 is also used by RC_SelectBucket, but the two never meet: this one is a Handler
	 * message code, the other an activity request code.
	 */
	private final int Msg_LoadOK = 1; // 加载完成
	private final int RC_SelectBucket = 1;

	/**
	 * Bucket id passed to helper.getImageList; it stays "top100" until a bucket is returned from
	 * ImageBucketSelect.
	 */
	private String mCurrentBucketID = "top100";
	private String mButtonText = "";
	/**
	 * Upper bound on the size of selected; the "MaxSelectCount" extra replaces it and falls back
	 * to 8 when that key is missing.
	 */
	private int mMaxSelectCount = 8;

	private TextView main_title;
	private LinearLayout llSelect;
	private Button back;
	private LinearLayout llBack;
	private LinearLayout llReload;

	/** 已选择的图片列表 */
	private List<String> selected = new ArrayList<String>();

	private Intent intent;
	private ProgressDialog processDialog;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jt_image_select);
		setMainStatusBarHeight();
		TraceSystem.addTrace(ImageSelect.this, "");
		intent = getIntent();
		bundle = intent.getExtras();
		if (bundle != null) {
			mMaxSelectCount = bundle.getInt("MaxSelectCount", 8);
			ArrayList<String> images = bundle.getStringArrayList("images");
			if (images != null) {
				selected = images;
			}
		}
		main_title = (TextView) findViewById(R.id.main_title);
		mButtonText = getResources().getText(R.string.button_confirm)
				.toString();
		llSelect = (LinearLayout) findViewById(R.id.llSelect);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImageSelect.this.finish();
				ImageSelect.this
						.overridePendingTransition(0, R.anim.left2right);
			}
		});
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImageSelect.this.finish();
				ImageSelect.this
						.overridePendingTransition(0, R.anim.left2right);
			}
		});
		llReload = (LinearLayout) findViewById(R.id.llReload);
		llReload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ImageSelect.this,
						ImageBucketSelect.class);
				startActivityForResult(intent, RC_SelectBucket);
				overridePendingTransition(R.anim.right2left, R.anim.hold);
			}
		});

		// Skipped when an earlier instance already decoded the drawable.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_addpic_unfocused);
		}

		processDialog = new ProgressDialog(this);
		processDialog.setMessage("正在处理中...");

		// The helper is initialized here, before loadImage starts the thread that queries it.
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		// initView must come first because the Msg_LoadOK handling sets an adapter on gridView; bt
		// is looked up after loadImage has started, which works because mHandler delivers that
		// message on the main thread only after onCreate has returned.
		initView();
		loadImage();
		bt = (Button) findViewById(R.id.bt);
		bt.setOnClickListener(new View.OnClickListener() {
			// 处理完成按钮的事件
			public void onClick(View v) {
				// adapter.map 中保存了所有选中图片的路径
				ArrayList<String> list = new ArrayList<String>();
				Collection<String> c = adapter.map.values();
				Iterator<String> it = c.iterator();
				while (it.hasNext()) {
					list.add(it.next());
				}
				// Picks are added in order until selected reaches the limit, and duplicates are
				// skipped; for example, with 7 already selected, a limit of 8 and three new picks,
				// only the first pick is added. ballow is true when at least one path was added.
				boolean ballow = false;
				for (int i = 0; i < list.size(); i++) {
					String file = list.get(i);
					if (selected.size() < mMaxSelectCount
							&& selected.indexOf(file) < 0) {
						selected.add(file);
						ballow = true;
					}
				}
				if (ballow) {

					// Every path is followed by the separator, so ["a", "b"] becomes "a||b||".
					String picPath = "";
					for (String path : selected) {
						picPath = picPath + path + "||";
					}

					// The launching intent itself is reused as the result, so the caller's own
					// extras come back with it.
					intent.putExtra("selectfile", picPath);
					ImageSelect.this.setResult(RESULT_OK, intent);
				}else {
					// Reached when every pick was already in selected or selected was already
					// full; with no picks at all the screen closes without a message or a result.
					if (list.size()>0) {
						Toast.makeText(getApplicationContext(), "所选择的文件已经存在", Toast.LENGTH_SHORT).show();
					}
				}
				finish();
			}

		});

	}

	/**
	 * Each call starts a new thread; it runs from onCreate and again after each bucket change.
	 */
	private void loadImage() {
		processDialog.show();

		Thread thread = new Thread(run_LoadImage);
		thread.start();
	}

	/**
	 * The select bar is hidden when the loaded bucket has no images.
	 */
	private void setSelectVisible() {
		llSelect.setVisibility((dataList == null || dataList.size() <= 0)
				? View.GONE
				: View.VISIBLE);
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// This listener only redraws the grid; it changes no selection itself.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.notifyDataSetChanged();
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RC_SelectBucket:
			switch (resultCode) {
			case RESULT_OK:
				Bundle extras = data.getExtras();
				// Only a RESULT_OK answer to the bucket request reloads; any other result leaves
				// the current grid as it is.
				String bucketID = extras.getString("bucketID");
				mCurrentBucketID = bucketID;
				loadImage();
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs off the main thread and writes dataList, which the handler reads only after the message
	 * this posts arrives.
	 */
	private Runnable run_LoadImage = new Runnable() {

		@Override
		public void run() {
			try {
				// 获取图片文件夹列表
				helper.getImagesBucketList(true);
				// The bucket list is fetched before the images of the current bucket are
				// requested.
				dataList = helper.getImageList(mCurrentBucketID);
				mHandler.sendEmptyMessage(Msg_LoadOK);
			} catch (Exception ex) {
				ex.printStackTrace();
				// An empty grid, so the dialog goes and the confirm button has its adapter.
				dataList = new ArrayList<ImageItem>();
				mHandler.sendEmptyMessage(Msg_LoadOK);
				return;
			}
		}
	};

	/**
	 * Created on the main thread as a field initializer, so its messages are handled there and may
	 * touch views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Msg_LoadOK:
				// Each load builds a new adapter, so the confirm button reads only the newest
				// adapter's map; the earlier adapter's picks are not read, and only selected is
				// passed on.
				adapter = new ImageGridAdapter(ImageSelect.this, dataList,
						mHandler, mMaxSelectCount, selected);
				// 设置adapter
				gridView.setAdapter(adapter);
				adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
					public void onListen(int count) {
						String strDisText = mButtonText;
						// With mButtonText "OK" and count 3 the button reads "OK(3)"; a count of 0
						// shows the plain text.
						if (count > 0) {
							strDisText += "(" + count + ")";
						}
						bt.setText(strDisText);

					}
				});
				bt.setText(mButtonText);
				setSelectVisible();
				processDialog.dismiss();
				break;
			// Shows the limit message with mMaxSelectCount filled in; code 0 is never sent here,
			// but the handler is given to ImageGridAdapter.
			case 0:
				Toast.makeText(
						ImageSelect.this,
						String.format(
								getText(R.string.msg_max_upload).toString(),
								mMaxSelectCount), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

}
