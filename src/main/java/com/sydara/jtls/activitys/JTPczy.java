/*
 * Shows a menu screen whose entries each open a list screen for a fixed category. Each entry is a
 * Button inside a LinearLayout row, and a tap on either the button or the row starts DataList, or
 * TrainingList for the video entry. The started screen gets the category id under "pid" and the
 * entry's label under "mainTitle". Touch listeners on each row copy the pressed state onto its
 * inner button so the whole row looks pressed. The back controls finish this screen with a slide
 * animation, and the ask row opens JTAskLawyerMain on top of it.
 */
package com.sydara.jtls.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sydara.jtls.BaseActivity;
import com.sydara.jtls.R;

public class JTPczy extends BaseActivity {
	/**
	 * Buttons and rows are paired by matching suffix (btnScjd with llScjd, and so on), and btnBack
	 * pairs with llBack; llAskLawyer is the only row without a button.
	 */
	private Button btnCszy, btnZrhf, btnSs, btnPcjsq, btnScjd, btnPc, btnSpxx,
			btnHj,btnBack;
	private LinearLayout llCszy, llZrhf, llSs, llPcjsq, llScjd, llPc, llSpxx,
			llHj,llBack,llAskLawyer;

	/**
	 * Every view is looked up first and every listener is attached afterwards, because the
	 * listeners capture the button fields and would throw a NullPointerException if a lookup were
	 * missing from jt_pczy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to run before setContentView; requesting a window feature after content has
		// been added makes Android throw an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jt_pczy);
		btnCszy = (Button) findViewById(R.id.btnCszy);
		btnZrhf = (Button) findViewById(R.id.btnZrhf);
		btnSs = (Button) findViewById(R.id.btnSs);
		btnPcjsq = (Button) findViewById(R.id.btnPcjsq);
		btnScjd = (Button) findViewById(R.id.btnScjd);
		btnPc = (Button) findViewById(R.id.btnPc);
		btnSpxx = (Button) findViewById(R.id.btnSpxx);
		btnHj = (Button) findViewById(R.id.btnHj);
		// The back button uses the id "back" rather than following the btn-prefix pattern the
		// other buttons use.
		btnBack = (Button) findViewById(R.id.back);
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llAskLawyer = (LinearLayout) findViewById(R.id.llAskLawyer);
		llCszy = (LinearLayout) findViewById(R.id.llCszy);
		llZrhf = (LinearLayout) findViewById(R.id.llZrhf);
		llSs = (LinearLayout) findViewById(R.id.llSs);
		llPcjsq = (LinearLayout) findViewById(R.id.llPcjsq);
		llScjd = (LinearLayout) findViewById(R.id.llScjd);
		llPc = (LinearLayout) findViewById(R.id.llPc);
		llSpxx = (LinearLayout) findViewById(R.id.llSpxx);
		llHj = (LinearLayout) findViewById(R.id.llHj);
		setMainStatusBarHeight();
		
		// Both the button and its surrounding row close the screen, so a tap anywhere on the back
		// row behaves the same.
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		llBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		// ACTION_DOWN marks the button selected, and UP, CANCEL or OUTSIDE clears it. Returning
		// false leaves the event unconsumed, so the row's click listener still fires. For example,
		// DOWN then UP gives selected true, then false, then the click runs close(). A MOVE
		// changes nothing.
		llBack.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					btnBack.setSelected(true);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					btnBack.setSelected(false);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					btnBack.setSelected(false);
				}
				return false;
			}
		});
		
		// The ask row has no touch listener, so it shows no pressed state on a child button.
		llAskLawyer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openAsk();
			}
		});
		
//分页按钮点击事件
		btnScjd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each data entry passes its own category id, from 265 to 271, together with the
				// same string resource that labels the entry. getText returns a CharSequence, and
				// toString drops any styling before the title goes into the Bundle.
				openDataList(265, getText(R.string.jt_btn_scjd).toString());
			}
		});
		llScjd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openDataList(265, getText(R.string.jt_btn_scjd).toString());
			}
		});
		llScjd.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					btnScjd.setSelected(true);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					btnScjd.setSelected(false);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					btnScjd.setSelected(false);
				}
				return false;
			}
		});
		
		btnPc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openDataList(266, getText(R.string.jt_btn_pc).toString());
			}
		});
		llPc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openDataList(266, getText(R.string.jt_btn_pc).toString());
			}
		});
		llPc.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					btnPc.setSelected(true);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					btnPc.setSelected(false);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					btnPc.setSelected(false);
				}
				return false;
			}
		});
		
		btnSpxx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This entry is the only one that goes to the video list screen, using id 267; the
				// rest use openDataList.
				openVideoList(267, getText(R.string.jt_btn_spxx).toString());
			}
		});
		llSpxx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openVideoList(267, getText(R.string.jt_btn_spxx).toString());
			}
		});
		llSpxx.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					btnSpxx.setSelected(true);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					btnSpxx.setSelected(false);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					btnSpxx.setSelected(false);
				}
				return false;
			}
		});
		
		
		// Every other entry repeats the same three-listener pattern with its own id and string, so
		// changing an entry's id means editing both click listeners.
		btnHj.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openDataList(268, getText(R.string.jt_btn_hj).toString());
			}
		});
		llHj.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openDataList(268, getText(R.string.jt_btn_hj).toString());
			}
		});
		llHj.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					btnHj.setSelected(true);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					btnHj.setSelected(false);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					btnHj.setSelected(false);
				}
				return false;
			}
		});
		
		
		btnCszy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openDataList(269, getText(R.string.jt_btn_cszy).toString());
			}
		});
		llCszy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openDataList(269, getText(R.string.jt_btn_cszy).toString());
			}
		});
		llCszy.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					btnCszy.setSelected(true);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					btnCszy.setSelected(false);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					btnCszy.setSelected(false);
				}
				return false;
			}
		});
		

		btnZrhf.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openDataList(270, getText(R.string.jt_btn_zrhf).toString());
			}
		});
		llZrhf.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openDataList(270, getText(R.string.jt_btn_zrhf).toString());
			}
		});
		llZrhf.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					btnZrhf.setSelected(true);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					btnZrhf.setSelected(false);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					btnZrhf.setSelected(false);
				}
				return false;
			}
		});
		
		
		btnSs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openDataList(271, getText(R.string.jt_btn_ss).toString());
			}
		});		
		llSs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openDataList(271, getText(R.string.jt_btn_ss).toString());
			}
		});
		llSs.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					btnSs.setSelected(true);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					btnSs.setSelected(false);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					btnSs.setSelected(false);
				}
				return false;
			}
		});
		
		
		btnPcjsq.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Neither the button nor the row navigates; they only show a short toast.
				Toast.makeText(JTPczy.this, "功能还在完善中...", Toast.LENGTH_SHORT).show();	
			}
		});
		llPcjsq.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(JTPczy.this, "功能还在完善中...", Toast.LENGTH_SHORT).show();	
			}
		});
		// The pressed-state handling here is the same as on the other rows, even though a click
		// only shows the toast.
		llPcjsq.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					btnPcjsq.setSelected(true);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					btnPcjsq.setSelected(false);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					btnPcjsq.setSelected(false);
				}
				return false;
			}
		});
		
		
	}

	// ------------------------------------------------------------------------------------------------------------------
	// private methods
	// ------------------------------------------------------------------------------------------------------------------

	private void openDataList(int categoryID, String title) {
		// The extras are "pid" (the category id), "local" (always an empty string here) and
		// "mainTitle" (the title shown by the caller). Each call creates a new activity on top of
		// this one, so repeated taps can stack several instances.
		Bundle bundle = new Bundle();
		bundle.putInt("pid", categoryID);
		bundle.putString("local", "");
		bundle.putString("mainTitle", title);
		Intent intent = new Intent(this, DataList.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * This differs from openDataList only in the target class and in leaving out the "local"
	 * extra.
	 */
	private void openVideoList(int categoryID, String title) {
		Bundle bundle = new Bundle();
		bundle.putInt("pid", categoryID);
		bundle.putString("mainTitle", title);
		Intent intent = new Intent(this, TrainingList.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 關閉
	private void close() {
		// overridePendingTransition only takes effect when called right after finish() or
		// startActivity(). The 0 gives the screen being revealed no enter animation, while this
		// screen exits with left2right.
		finish();
		overridePendingTransition(0, R.anim.left2right);
	}
	
	//打開ASK_LAWYER
		private void openAsk(){
			// This screen is not finished, so pressing back in the ask screen returns here. The
			// new screen enters with right2left, and this one stays in place with hold.
			Intent it = new Intent(JTPczy.this, JTAskLawyerMain.class);
			startActivity(it);
			overridePendingTransition(R.anim.right2left, R.anim.hold);
		}
}
