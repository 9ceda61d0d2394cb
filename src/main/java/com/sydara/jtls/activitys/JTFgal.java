/*
 * Runs a two-page search screen in which the tab headers and a ViewPager are kept in step through
 * selectTab. A query from the text box, the Enter key or a tapped hot keyword is sent to both list
 * fragments at once. The fragments report their result counts back through onCountChange, which
 * writes them into the tab labels. Hot keywords come from JTMainTab.constList when it has entries,
 * or otherwise from a background thread. Each source stores HTML in mHotSearch and posts
 * Msg_HotLoadSucc, so that SetHotQuery renders it through the handler.
 */
package com.sydara.jtls.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.jtls.BaseFragmentActivity;
import com.sydara.jtls.JTMainTab;
import com.sydara.jtls.R;
import com.sydara.jtls.fragment.CaseSearchList;
import com.sydara.jtls.fragment.LawSearchList;
import com.sydara.jtls.listener.RefreshCountListener;
import com.sydara.jtls.util.ConstContentItem;
import com.sydara.jtls.util.ResultData;
import com.sydara.jtls.util.SaveToHistoryThread;
import com.sydara.jtls.util.ToolSystem;
import com.sydara.jtls.util.TraceSystem;
import com.sydara.jtls.util.Util;

/**
 * 检索页面（法规和案例）
 */
public class JTFgal extends BaseFragmentActivity implements RefreshCountListener {
	/** 当前选择页 */
	private int mCurrentSelected=0;
	
	/** 返回按钮 */
	private Button btnBack;
	/** 查询按钮 */
	private Button btnSearch;
	/** 返回部分*/
	private LinearLayout llBack;
	/** 法规tab*/
	private LinearLayout llFg;
	/** 案例tab */
	private LinearLayout llAl;
	/** 法规tab激活部分 */
	private LinearLayout llFgActive;
	/** 案例tab激活部分 */
	private LinearLayout llAlActive;
	/** 热门检索语句 */
	private TextView txtQuery;
	/** 法规tab */
	private TextView tvFg;
	/** 案例tab */
	private TextView tvAl;
	/** 检索内容 */
	private EditText etKeys;
	/** 当前Intent */
	private Intent intent;
	/** 当前Bundle */
	private Bundle bundle;
	/** 法规和案例滑动 */
	private ViewPager mViewPager;
	/** 适配器 */
	private TabFragmentPagerAdapter mAdapter;
	/** 案例列表 */
	private CaseSearchList mCaseList=null;
	/** 法规列表 */
	private LawSearchList mLawList=null;
	/** 热门检索语句 */
	private String mHotSearch="";
	private ToolSystem manTool=new ToolSystem();
	/**
	 * Message code posted each time mHotSearch holds new HTML; handleMessage maps it to
	 * SetHotQuery.
	 */
	private final int Msg_HotLoadSucc =301;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.jt_fgal);
		setMainStatusBarHeight();
		TraceSystem.addTrace(this, "");
		
		//取当前所需要显示的页面index
		intent=this.getIntent();
		bundle=intent.getExtras();
		if(bundle!=null){
			// A missing "index" extra reads as 0. The tab is selected once the views are found.
			this.mCurrentSelected = bundle.getInt("index");
		}
		
		mViewPager = (ViewPager)findViewById(R.id.mViewPager);
		mAdapter=new TabFragmentPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		// Must run after mViewPager is found, because it registers the page listener on it.
		setListener();

		//控件初始化
		btnBack=(Button)findViewById(R.id.back);
		llBack=(LinearLayout)findViewById(R.id.llBack);
		llFg=(LinearLayout)findViewById(R.id.llFg);
		llFgActive=(LinearLayout)findViewById(R.id.llFgActive);
		llAl=(LinearLayout)findViewById(R.id.llAl);
		llAlActive=(LinearLayout)findViewById(R.id.llAlActive);
		txtQuery=(TextView)findViewById(R.id.txtQuery);
		tvFg=(TextView)findViewById(R.id.tvFg);
		tvAl=(TextView)findViewById(R.id.tvAl);
		etKeys=(EditText)findViewById(R.id.etKeys);
		btnSearch=(Button)findViewById(R.id.btnSearch);
		// Comes after the view lookups because selectTab recolours these views; it also moves the
		// pager to the page read from the extras.
		selectTab(mCurrentSelected);
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();// 检索
			}
		});
		// 软键盘输入确认按钮事件
		etKeys.setOnKeyListener(new android.view.View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 如果是回车键按下
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					search(); // 检索
				}
				return false;
			}
		});
		llBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
		// Mirrors the press state onto btnBack so that touching the wider back area highlights the
		// button; returning false leaves the tap to the click listener set on llBack.
		llBack.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					btnBack.setSelected(true);
				}
				if(event.getAction()==MotionEvent.ACTION_UP){
					btnBack.setSelected(false);
				}else if(event.getAction()==MotionEvent.ACTION_CANCEL||event.getAction()==MotionEvent.ACTION_OUTSIDE){
					btnBack.setSelected(false);
				}
				return false;
			}
		});
		llFg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(0);
			}
		});
		llAl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(1);
			}
		});
		// Each item with PNo 111502 replaces mHotSearch and posts a render, so if there are
		// duplicates the last one wins; an empty or null list falls back to the loader thread.
		if(JTMainTab.constList!=null && JTMainTab.constList.size()>0){
			for (ConstContentItem item : JTMainTab.constList) {
				if(item.getPNo()==111502){
					mHotSearch = createHotSearch(item.getContent());
					handler.sendEmptyMessage(Msg_HotLoadSucc);
				}
			}
		}else{
			Thread tGetHotSearch=new Thread(run_GetHotSearch);
			tGetHotSearch.start();
		}
	}
	/**
	 * Each non-blank line becomes a link whose href is the keyword itself, which lets SetHotQuery
	 * read it back with getURL. The separator goes only between entries, so "a\n\nb" gives two
	 * links with one "&nbsp; &nbsp;" between them. Empty input gives an empty string.
	 */
	private String createHotSearch(String keys){
		String[] list = keys.split("\n");
		StringBuilder sbSearch = new StringBuilder("");
		for (String key : list) {
			if(key.trim().length()<1) continue;
			
			if(sbSearch.length()>0){
				sbSearch.append("&nbsp; &nbsp;");
			}
			sbSearch.append("<a href=\"");
			sbSearch.append(key);
			sbSearch.append("\">");
			sbSearch.append("<font color='#AAAAAA'>");
			sbSearch.append(key);
			sbSearch.append("</font>");
			sbSearch.append("</a>");
		}
		return sbSearch.toString();
	}
	/**
	 * 事件监听
	 */
	private void setListener() {
		// viewpager界面翻页事件
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int nPageNo) {
				// Keeps the headers in step when the user swipes rather than tapping a tab.
				selectTab(nPageNo);
				Util.hideSoftInput(JTFgal.this);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * 返回
	 */
	private void close() {
		finish();
		overridePendingTransition(0, R.anim.left2right);
	}
	/**
	 * Tab页点击事件
	 * @param nSelNo 选中页号
	 */
	private void selectTab(int nSelNo) {
		Util.hideSoftInput(JTFgal.this);
		// When the page changes, onPageSelected calls selectTab again with the same number; that
		// inner setCurrentItem targets the page already current, so no further callback follows.
		// Numbers other than 0 or 1 move the pager but leave the headers unchanged.
		mViewPager.setCurrentItem(nSelNo);
		switch (nSelNo) {
		case 0:
			// The hidden marker is INVISIBLE, not GONE, so it keeps its layout space.
			llFgActive.setVisibility(View.VISIBLE);
			llAlActive.setVisibility(View.INVISIBLE);
			llFg.requestFocus();
			tvFg.setTextColor(this.getResources().getColor(R.color.jt_main_color));
			tvAl.setTextColor(this.getResources().getColor(R.color.jt_tab_text));
			break;
		case 1:
			llFgActive.setVisibility(View.INVISIBLE);
			llAlActive.setVisibility(View.VISIBLE);
			llAl.requestFocus();
			tvAl.setTextColor(this.getResources().getColor(R.color.jt_main_color));
			tvFg.setTextColor(this.getResources().getColor(R.color.jt_tab_text));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 适配器
	 */
	public class TabFragmentPagerAdapter extends FragmentPagerAdapter{
		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// The FragmentManager calls this only for pages it doesn't already hold; index 0
			// builds the first list and any other index builds the second.
			Fragment ft=null;
			switch (index) {
			case 0:
				mLawList=new LawSearchList();
				ft=mLawList;
				break;

			default:
				mCaseList=new CaseSearchList();
				ft=mCaseList;
				break;
			}
			return ft;
		}

		/**
		 * Pages restored with the screen don't pass through getItem, so the lists are taken here,
		 * where both new and restored pages come.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment ft=(Fragment)super.instantiateItem(container, position);
			if(position==0){
				mLawList=(LawSearchList)ft;
			}else{
				mCaseList=(CaseSearchList)ft;
			}
			return ft;
		}

		/**
		 * 当前视图数
		 */
		@Override
		public int getCount() {
			// With a fixed count of two, the default branch in getItem only ever receives index 1.
			return 2;
		}
	}

	/* (non-Javadoc)
	 * @see com.sydara.jtls.listener.RefreshCountListener#onCountChange(int, int)
	 */
	@Override
	public void onCountChange(int type, int count) {
		// Counts of 100 or more are capped, so 120 shows as "(99+)" while 42 shows as "(42)". Type
		// 1 labels tvAl, type 2 labels tvFg, and any other type is ignored.
		String countText = "";
		if(count<100){
			countText = String.valueOf(count);
		}else{
			countText = "99+";
		}
		if(type==1){
			tvAl.setText(getText(R.string.jt_fgal_al) + "(" + countText + ")");
		}else if(type==2){
			tvFg.setText(getText(R.string.jt_fgal_fg) + "(" + countText + ")");
		}
	}	
	
	/**
	 * Created with the activity on the main thread, so SetHotQuery touches txtQuery on the UI
	 * thread even when run_GetHotSearch posts the message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Msg_HotLoadSucc:
				SetHotQuery();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Html.fromHtml yields URLSpans that would open their href as a link. Each one is swapped for
	 * a MyURLSpan holding the keyword text, and the font colours are copied over because
	 * clearSpans removes them too.
	 */
	private void SetHotQuery() {
		txtQuery.setText(Html.fromHtml(mHotSearch));
		// Without LinkMovementMethod the clickable spans would not respond to taps.
		txtQuery.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = txtQuery.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) txtQuery.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			ForegroundColorSpan[] colors=sp.getSpans(0, end, ForegroundColorSpan.class);
			// Copying the text and then clearing its spans leaves the same characters at the same
			// offsets, so start and end positions read from sp still apply to style.
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();// should clear old spans
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			for(ForegroundColorSpan color:colors){
				style.setSpan(new ForegroundColorSpan(color.getForegroundColor()), 
						sp.getSpanStart(color), sp.getSpanEnd(color),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			txtQuery.setText(style);
		}
	}

	private class MyURLSpan extends ClickableSpan {

		private String mKeys;

		MyURLSpan(String value) {
			mKeys = value;
		}

		@Override
		public void onClick(View widget) {
			// Puts the keyword into the box, searches both lists, then renders the hot list again
			// from mHotSearch.
			etKeys.setText(mKeys);
			search(mKeys);
			SetHotQuery();
		}
	}
	
	/**
	 * 检索
	 */
	private void search() {
		// Trimmed first, so input made only of spaces shows the toast and refocuses the box
		// instead of searching.
		String keys = etKeys.getText().toString().trim();
		if (keys.length() < 1) {
			Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
			etKeys.requestFocus();
			return;
		} else {
			search(keys);
		}
	}
	
	/**
	 * 检索
	 * @param keys 关键字
	 */
	private void search(String keys) {
		// Resets the labels to bare tab names until the lists report fresh counts through
		// onCountChange.
		clearCount();
		Util.hideSoftInput(JTFgal.this);
		// Both lists are set when the adapter builds or restores their pages, so this needs both
		// pages to have been created.
		mLawList.search(keys);
		mCaseList.search(keys);
	}
	/**
	 * 清除资料统计计数
	 */
	private void clearCount(){
		tvAl.setText(getText(R.string.jt_fgal_al));
		tvFg.setText(getText(R.string.jt_fgal_fg));
	}
	
	Runnable run_GetHotSearch = new Runnable() {

		@Override
		public void run() {
			try {
				String content = "";
				
				// The stored copy is shown first, so keywords appear before the remote request
				// finishes. On success the remote content replaces it and is saved back under the
				// same key. Any exception is printed and ends the thread, leaving whatever was
				// already shown.
				content=manTool.getHistory(111502, 5000, JTFgal.this);
				mHotSearch = createHotSearch(content);
				handler.sendEmptyMessage(Msg_HotLoadSucc);
				
				ResultData rd = manTool.GetConstContent(111502);
				if(rd.isSucc()){
					content = manTool.readContentXML(rd.getData().toString());
					
					//更新内容
					mHotSearch = createHotSearch(content);
					handler.sendEmptyMessage(Msg_HotLoadSucc);
					
					SaveToHistoryThread sthHotSearch=new SaveToHistoryThread(111502, 5000,content,JTFgal.this);
					sthHotSearch.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
