/*
 * Runs the home screen: a ViewFlipper banner of up to five hot-point images with dot indicators,
 * plus three button-and-row pairs that open other screens. The list lives in MyApp; when it is
 * empty, GetHotPointList threads read a cached copy and download a fresh one, store it there and
 * post MSG_RefreshHotPointImage so bindHotPoint rebuilds the banner on the main thread. The
 * 8-second Timer and horizontal flings turn pages through handler, which alone moves
 * currentImageIndex; a tap opens the visible item.
 */
package com.sydara.jtls;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sydara.jtls.activitys.DataContent;
import com.sydara.jtls.activitys.JTAskLawyerMain;
import com.sydara.jtls.activitys.JTFgal;
import com.sydara.jtls.activitys.JTPczy;
import com.sydara.jtls.tool.BitmapManager;
import com.sydara.jtls.tool.NetworkTool;
import com.sydara.jtls.util.AnimationUtil;
import com.sydara.jtls.util.DataItemSystem;
import com.sydara.jtls.util.HotPointFile;
import com.sydara.jtls.util.HotPointItem;
import com.sydara.jtls.util.ResultData;
import com.sydara.jtls.util.SaveToHistoryThread;
import com.sydara.jtls.util.ToolSystem;
import com.sydara.jtls.util.ToolsItem;
import com.sydara.jtls.util.TraceSystem;
import com.sydara.jtls.util.Util;
import com.sydara.jtls.util.WebSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as rlTop's touch listener and as the gesture callback, so raw banner touches reach the
 * GestureDetector and return here as flings and taps.
 */
public class JTHome extends BaseActivity implements View.OnTouchListener,
		GestureDetector.OnGestureListener {

	private ViewFlipper vfTop = null;
	/**
	 * initPointImageList casts child i of pointLayout for each page, so that layout needs at least
	 * this many ImageView children.
	 */
	private final int MaxImageCount = 5;
	/**
	 * Starting at 1 keeps timer ticks and flings from flipping until bindHotPoint sets a larger
	 * page count.
	 */
	private int imgCount = 1;
	/**
	 * Kept in 0..imgCount-1 by the handler's wrapping and reset to 0 whenever the flipper is
	 * rebuilt.
	 */
	private int currentImageIndex = 0;

	private final int MSG_NextImage = 1;
	private final int MSG_PreImage = 2;
	private final int MSG_TimeWait = 5;
	private final int MSG_ImageDownloadSucc = 8;
	private final int MSG_ImageDownloadFail = 9;
	private final int MSG_RefreshHotPointImage = 10;
	private final int MSG_SetFirstHotPointImage = 11;

	private final int RC_SelectModel = 1;
	private final int RC_Ask = 2;

	private final int waitTime = 8000;

	private final int ImageWidth = 720;
	private final int ImageHeight = 260;

	private Button btnAsk;
	private Button btnPczy;
	private Button btnFgal;

	private RelativeLayout rlTop;
	private RelativeLayout rlAsk;
	private RelativeLayout rlPczy;
	private RelativeLayout rlFgal;

	private ScaleAnimation aniScale;
	private ScaleAnimation aniScaleBig;

	private TextView tvAskCount;

	private Intent intent;
	private Bundle bundle;

	private ImageView[] imgs;
	private LinearLayout pointLayout;

	private List<ToolsItem> listTools;

	private MyApp appState;

	private ToolSystem manTool;

	private DataItemSystem manDataItem;

	/**
	 * Set once a list is bound from MyApp or downloaded; while false, each onResume starts another
	 * download.
	 */
	private boolean HotPointListLoaded = false;

	private Timer timer;

	/**
	 * A fling needs over 50 px of horizontal travel; a minimum velocity of 0 accepts any nonzero
	 * horizontal speed.
	 */
	private static final int FLING_MIN_DISTANCE = 50;
	private static final int FLING_MIN_VELOCITY = 0;
	private GestureDetector mGestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.jt_home);

		TraceSystem.addTrace(this, "");

		// MyApp outlives this activity, so a list fetched earlier is bound at once instead of
		// being reloaded.
		appState = ((MyApp) getApplicationContext());
		manDataItem = new DataItemSystem();
		manTool = new ToolSystem();

		mGestureDetector = new GestureDetector(this);

		pointLayout = (LinearLayout) findViewById(R.id.point_layout);

		vfTop = (ViewFlipper) findViewById(R.id.vfTop);
		rlTop = (RelativeLayout) findViewById(R.id.rlTop);

		btnAsk = (Button) findViewById(R.id.btnAsk);
		btnPczy = (Button) findViewById(R.id.btnPczy);
		btnFgal = (Button) findViewById(R.id.btnFgal);

		rlAsk = (RelativeLayout) findViewById(R.id.rlAsk);
		rlPczy = (RelativeLayout) findViewById(R.id.rlPczy);
		rlFgal = (RelativeLayout) findViewById(R.id.rlFgal);

		tvAskCount = (TextView) findViewById(R.id.tvAskCount);

		setMainStatusBarHeight();

		btnAsk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openAsk();
			}
		});
		rlAsk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openAsk();
			}
		});
		// Mirrors the row's press onto the button's selected state; returning false lets the row's
		// click listener still fire. The other two rows repeat this.
		rlAsk.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnAsk.setSelected(true);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					btnAsk.setSelected(false);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {

					btnAsk.setSelected(false);
				}
				return false;
			}
		});
		btnPczy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openPczy();
			}
		});

		rlPczy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openPczy();
			}
		});

		rlPczy.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnPczy.setSelected(true);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					btnPczy.setSelected(false);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {

					btnPczy.setSelected(false);
				}
				return false;
			}
		});
		btnFgal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openFgal();
			}
		});

		rlFgal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openFgal();
			}
		});

		rlFgal.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnFgal.setSelected(true);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					btnFgal.setSelected(false);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {

					btnFgal.setSelected(false);
				}
				return false;
			}
		});

		// With no list yet this thread only reads the cache; onResume, which runs right after
		// onCreate, sees HotPointListLoaded false and starts the downloading thread, so a first
		// launch shows cached data and then fresh data.
		List<HotPointItem> list = appState.getHotPoint();
		if (list == null || list.size() <= 0) {
			HotPointListLoaded = false;
			GetHotPointList thread = new GetHotPointList(true, false);
			thread.start();
		} else {
			HotPointListLoaded = true;
			bindHotPoint(list);
		}

		// Since onDown returns false, the detector doesn't claim ACTION_DOWN; being long-clickable
		// lets rlTop itself consume it and keep receiving the gesture, which the detector needs to
		// report flings and taps.
		rlTop.setOnTouchListener(this);
		rlTop.setLongClickable(true);

		// Shrinks to 95% about the centre in 50 ms and stays there; aniScaleBig below scales 1 to
		// 1.
		aniScale = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		aniScale.setDuration(50);
		aniScale.setFillAfter(true);

		aniScaleBig = new ScaleAnimation(1.0f, 1f, 1.0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		aniScaleBig.setDuration(50);
		
		// First tick after waitTime, then every waitTime; task runs on the Timer's thread, so it
		// only posts a message.
		timer = new Timer();
		timer.schedule(task, waitTime, waitTime);
	}

	@Override
	protected void onResume() {
		super.onResume();

		int askCount = appState.getAskCount();
		// A count of 0 leaves the label as the layout set it.
		if (askCount > 0) {
			tvAskCount
					.setText(String.format(getText(R.string.jt_home_ask_count)
							.toString(), String.valueOf(askCount)));
		}

		if (!HotPointListLoaded) {
			GetHotPointList thread = new GetHotPointList(false, true);
			thread.start();
		}
	}

	/**
	 * Stops the Timer and its task so no ticks reach handler after destruction.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}
	
	/**
	 * Only the dot at currentImageIndex stays enabled: with three dots and index 1, dots 0 and 2
	 * are disabled.
	 */
	private void refreshImageFlag() {
		
		for (int i = 0; i < imgs.length; i++) {
			if (i != currentImageIndex) {
				imgs[i].setEnabled(false);
			} else {
				imgs[i].setEnabled(true);
			}
		}
	}

	/**
	 * The size check covers a list in MyApp replaced by a shorter one: index 3 with a two-item
	 * list returns at once. Items with an id below 1 open nothing.
	 */
	private void showHotPoint() {

		List<HotPointItem> list = appState.getHotPoint();
		if (list == null || list.size() < 1 || list.size() <= currentImageIndex)
			return;

		HotPointItem hot = list.get(currentImageIndex);
		int id = hot.getId();
		if (id >= 1) {
			bundle = new Bundle();
			bundle.putInt("id", id);
			bundle.putInt("dataType", 2001);
			this.intent = new Intent(this, DataContent.class);
			this.intent.putExtras(bundle);
			startActivity(this.intent);

			AnimationUtil.setLayout(R.anim.right2left, R.anim.hold);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Leftward travel (x 300 to 200, 100 > 50) shows the next page, rightward travel the previous.
	 * The handler takes no action on MSG_TimeWait and the timer keeps its schedule, so an
	 * automatic turn can follow soon after a fling.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			handler.sendEmptyMessage(MSG_TimeWait);
			handler.sendEmptyMessage(MSG_NextImage);
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			handler.sendEmptyMessage(MSG_TimeWait);
			handler.sendEmptyMessage(MSG_PreImage);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		showHotPoint();

		return false;
	}

	@Override
	protected void onPause() {
		
		super.onPause();
	}
	
	/**
	 * Runs on the Timer thread, so the flip itself is left to handler.
	 */
	TimerTask task = new TimerTask() {  
		public void run() {                
	    	handler.sendEmptyMessage(MSG_NextImage); 
	    }  
	};
	  
		
	/**
	 * Created during construction on the main thread, so its messages run there; page changes and
	 * image binding all pass through it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_NextImage:
				// showNext wraps to the first child and the modulo follows it: with 3 pages, index
				// 2 becomes 0.
				if (imgCount > 1) {
					vfTop.setInAnimation(getApplicationContext(),
							R.anim.right_in);
					vfTop.setOutAnimation(getApplicationContext(),
							R.anim.left_out);
					vfTop.showNext();
					currentImageIndex = (currentImageIndex + 1) % imgCount;
					refreshImageFlag();
				}
				break;
			case MSG_PreImage:
				if (imgCount > 1) {
					vfTop.setInAnimation(getApplicationContext(),
							R.anim.left_in);
					vfTop.setOutAnimation(getApplicationContext(),
							R.anim.right_out);
					vfTop.showPrevious();

					// Matches showPrevious's wrap: with 3 pages, index 0 becomes 2.
					if (currentImageIndex > 0) {
						currentImageIndex--;
					} else {
						currentImageIndex = imgCount - 1;
					}
					refreshImageFlag();
				}
				break;

			case MSG_TimeWait:
				break;

			// msg.obj carries the absolute path and page index; the bitmap is set only if the file
			// exists and that page is still in the flipper.
			case MSG_ImageDownloadSucc:
				HotPointFile hf = (HotPointFile) msg.obj;
				String file = hf.getFile();
				int index = hf.getIndex();
				File f = new File(file);
				if (f.exists()) {
					ImageView iv = getHotPointImageView(index);
					if (iv != null) {
						Bitmap bitmap = getLoacalBitmap(file);
						iv.setImageBitmap(bitmap);
					}
				}
				break;
			case MSG_ImageDownloadFail:

				break;

			case MSG_RefreshHotPointImage:
				bindHotPoint(appState.getHotPoint());
				break;
			case MSG_SetFirstHotPointImage:
				vfTop.setDisplayedChild(0);
				break;
			}
			super.handleMessage(msg);
		}

	};

	private void waitAutoShow() {
	}

	/**
	 * Rebuilds the banner and starts downloads for images absent from the external-storage cache;
	 * a null or empty list leaves the banner unchanged.
	 */
	private void bindHotPoint(List<HotPointItem> list) {

		if (list == null || list.size() < 1)
			return;

		// Clamps to 1..MaxImageCount: an 8-item list yields 5 pages from its first 5 items.
		imgCount = list.size();
		if (imgCount > MaxImageCount) {
			imgCount = MaxImageCount;
		}
		if (imgCount < 1)
			imgCount = 1;

		boolean hasNew = false;
		// initHotPointImage ends by hiding every dot, so initPointImageList must follow it to show
		// the new dots.
		initHotPointImage(list.subList(0, imgCount));
		initPointImageList(imgCount);

		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/sydara/dgwq/cache/";

		for (int index = 0; index < imgCount; index++) {
			HotPointItem item = list.get(index);
			ImageView iv = getHotPointImageView(index);
			if (iv == null)
				continue;

			// An empty name, after trimming, means there is nothing to fetch.
			String fileName = item.getImageFile().trim();

			if (fileName.length() >= 1) {

				String file = path + fileName;
				File f = new File(file);
				// only images not yet in the cache are downloaded
				if (!f.exists()) {
					// BitmapManager fetches this URL into the page's ImageView at the banner size,
					// under the item's file name.
					String url = WebSystem.getApiUrl() + "download/BigImage.aspx?imgid="
							+ item.getId();
					hasNew = true;

					if (iv != null) {
						BitmapManager.INSTANCE.loadBitmap(url, fileName,
								fileName, iv, ImageWidth, ImageHeight);
					}
				}
			}
		}

		if (hasNew) {
			new Handler().postDelayed(new Runnable() {

				public void run() {
				}
			}, 10);
		}
	}

	/**
	 * Makes one page per item, using the cached file when present and the loading image otherwise.
	 */
	private void initHotPointImage(List<HotPointItem> list) {
		int count = list.size();
		imgCount = count;
		initPointImageList(imgCount);

		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/sydara/dgwq/cache/";

		vfTop.removeAllViews();
		// The emptied flipper shows its first child again, so the index follows it.
		currentImageIndex = 0;
		for (HotPointItem item : list) {
			ImageView iv = getImageView();
			String strFile = path + item.getImageFile();
			File file = new File(strFile);
			if (file.exists()) {
				Bitmap bitmap = Util.getLoacalBitmap(strFile);
				iv.setImageBitmap(bitmap);
			} else {
				iv.setBackgroundResource(R.drawable.top_loading);
			}

			vfTop.addView(iv);
		}

		for (int i = 0; i < pointLayout.getChildCount(); i++) {
			pointLayout.getChildAt(i).setVisibility(View.GONE);

		}
	}

	/**
	 * Uses the first count children of pointLayout as dots, tags each with its position and
	 * enables only dot 0 to match the reset index. One page hides its dot; this reads the imgCount
	 * field, which both callers set to count beforehand.
	 */
	private void initPointImageList(int count) {
		imgs = new ImageView[count];
		for (int i = 0; i < count; i++) {
			imgs[i] = (ImageView) pointLayout.getChildAt(i);
			imgs[i].setEnabled(false);
			imgs[i].setTag(i);
			imgs[i].setVisibility(View.VISIBLE);
		}
		imgs[0].setEnabled(true);
		if (imgCount == 1) {
			imgs[0].setVisibility(View.GONE);
		}
	}

	private ImageView getHotPointImageView(int index) {
		return (ImageView) vfTop.getChildAt(index);
	}

	private void initHotPointImage(int count) {
		vfTop.removeAllViews();
		for (int n = 0; n < count; n++) {
			vfTop.addView(getImageView());
		}
		for (int i = 0; i < pointLayout.getChildCount(); i++) {
			pointLayout.getChildAt(i).setVisibility(View.GONE);

		}
	}

	private ImageView getImageView() {
		ImageView imageView = new ImageView(JTHome.this);
		imageView.setImageResource(R.drawable.top_loading);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}

	/**
	 * Fetches one image into app-private storage on its own thread. HTTP 200 with a completed
	 * write posts MSG_ImageDownloadSucc with the page index and absolute path; other outcomes post
	 * MSG_ImageDownloadFail, exceptions post nothing, and finally always disconnects.
	 */
	private class DownloadHotPointImage extends Thread {
		private int index;
		private String url;

		private String file;

		public DownloadHotPointImage(int index, String file, String url) {
			this.index = index;
			this.file = file;
			this.url = url;
		}

		public void run() {
			HttpURLConnection httpConn = null;
			try {
				httpConn = NetworkTool.openUrl(url);
				int respondCode = NetworkTool.connect(httpConn);
				int dataLength = NetworkTool.getDataLength(httpConn);
				if (respondCode == HttpURLConnection.HTTP_OK) {
					FileOutputStream fos = null;
					try {
						fos = openFileOutput(file, MODE_PRIVATE);
					} catch (FileNotFoundException e) {
						Log.v("down_Exception", "00");
						e.printStackTrace();
					}
					boolean downloadResult = NetworkTool.download2File(
							httpConn, fos, dataLength);
					if (downloadResult) {
						Message msg = new Message();
						msg.what = MSG_ImageDownloadSucc;
						HotPointFile hf = new HotPointFile();
						hf.setIndex(index);
						hf.setFile(getFilePath() + file);
						msg.obj = hf;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(MSG_ImageDownloadFail);
					}
				} else {
					handler.sendEmptyMessage(MSG_ImageDownloadFail);
				}
			} catch (Exception e) {
				e.getMessage();
			} finally {
				NetworkTool.disconnect(httpConn);
			}
		}
	}

	/**
	 * Decodes the file at the given path; returns null when it can't be read or decoded.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Built from the package name; prefixed to the name written by openFileOutput so the handler
	 * can reopen that file by full path.
	 */
	private String getFilePath() {
		return "/data/data/" + getPackageName() + "/files/";
	}

	/**
	 * Loads the list off the main thread. showHistory parses the XML cached under 0 and 6000;
	 * download fetches the current list and saves its XML under the same two values, so a later
	 * cached read finds it. Each branch stores the list in MyApp and posts
	 * MSG_RefreshHotPointImage.
	 */
	private class GetHotPointList extends Thread {
		private boolean showHistory = false;
		private boolean download = true;

		public GetHotPointList(boolean showHistory, boolean download) {
			this.showHistory = showHistory;
			this.download = download;
		}

		public void run() {
			int dataID = 0;

			if (showHistory) {
				String text = manTool.getHistory(dataID,
						6000, JTHome.this);
				if (text.length() > 0) {
					List<HotPointItem> list = manDataItem
							.readHotPointXML(text);

					appState.setHotPoint(list);
					handler.sendEmptyMessage(MSG_RefreshHotPointImage);
				}
			}

			if (download) {
				ResultData result = manDataItem.getHotPointList();
				// On failure HotPointListLoaded stays false, so the next onResume tries again.
				if (result.isSucc()) {
					
					SaveToHistoryThread saveHistory= new SaveToHistoryThread(dataID,
							6000,result.getXml(),JTHome.this);
					saveHistory.start();
					
					
			
					@SuppressWarnings("unchecked")
					List<HotPointItem> list = (List<HotPointItem>) result
							.getData();
					appState.setHotPoint(list);
					HotPointListLoaded = true;
					handler.sendEmptyMessage(MSG_RefreshHotPointImage);
				}
			}

		}
	}
	

	/**
	 * All three openers start their screen with the same slide transition.
	 */
	private void openAsk() {
		Intent intent = new Intent(this,JTAskLawyerMain.class);
		startActivity(intent);
		AnimationUtil.setLayout(R.anim.right2left, R.anim.hold);
	}

	private void openPczy() {
		Intent intent = new Intent(this,JTPczy.class);
		startActivity(intent);
		AnimationUtil.setLayout(R.anim.right2left, R.anim.hold);
	}
	
	private void openFgal() {
		Intent intent = new Intent(this,JTFgal.class);
		startActivity(intent);
		AnimationUtil.setLayout(R.anim.right2left, R.anim.hold);
	}
	
}
