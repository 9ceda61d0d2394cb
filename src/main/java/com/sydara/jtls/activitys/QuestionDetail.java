/*
 * Shows a question and its answers, loaded on a background thread by QuestionSystem.getQuestion
 * with the id extra, or 0 if it is missing. Other screens start it through open(), with the
 * slide-in animation. The handler fills in title, time and text and appends one TextView per
 * reply. It shows the no-answer note only when there are no replies; a failure gives a toast and
 * leaves the screen empty.
 */
package com.sydara.jtls.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.jtls.BaseActivity;
import com.sydara.jtls.R;
import com.sydara.jtls.util.DataItem;
import com.sydara.jtls.util.QuestionSystem;
import com.sydara.jtls.util.ResultData;
import com.sydara.jtls.util.TraceSystem;
import com.sydara.jtls.util.Util;

/**
 * One question (extra id) with its lawyers' answers.
 */
public class QuestionDetail extends BaseActivity {

	public static void open(Activity from, int id) {
		Intent intent = new Intent(from, QuestionDetail.class);
		intent.putExtra("id", id);
		from.startActivity(intent);
		from.overridePendingTransition(R.anim.right2left, R.anim.hold);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.question_detail);
		setMainStatusBarHeight();
		TraceSystem.addTrace(this, "");
		Util.setBackButtons(this);
		final int id = getIntent().getIntExtra("id", 0);
		new Thread() {
			public void run() {
				handler.obtainMessage(0, new QuestionSystem().getQuestion(id)).sendToTarget();
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ResultData rd = (ResultData) msg.obj;
			if (!rd.isSucc()) {
				Toast.makeText(QuestionDetail.this, getText(rd.getErrorCode() == 999000 ? R.string.network_error
						: R.string.msg_unknown_error), Toast.LENGTH_SHORT).show();
				return;
			}
			DataItem q = (DataItem) rd.getData();
			((TextView) findViewById(R.id.tvTitle)).setText(q.getTitle());
			((TextView) findViewById(R.id.tvTime)).setText(q.getTime());
			((TextView) findViewById(R.id.tvContent)).setText(q.getContent());
			LinearLayout llAnswers = (LinearLayout) findViewById(R.id.llAnswers);
			// Each answer becomes its own TextView, added to llAnswers in reply order.
			for (DataItem answer : q.getReplies()) {
				TextView tv = new TextView(QuestionDetail.this);
				// Padding is in pixels: 12 above and 12 below.
				tv.setPadding(0, 12, 0, 12);
				// Title and time go on the first line, joined by a full-width space, with the
				// content on the next line.
				tv.setText(answer.getTitle() + "　" + answer.getTime() + "\n" + answer.getContent());
				llAnswers.addView(tv);
			}
			// Example: zero replies leave llAnswers empty and show tvNoAnswer, while one or more
			// replies hide it.
			findViewById(R.id.tvNoAnswer).setVisibility(q.getReplies().isEmpty() ? View.VISIBLE : View.GONE);
		}
	};
}
