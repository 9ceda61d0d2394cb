/*
 * onCreateView restores the draft from the WorkerRight preferences, shows the picture count and
 * sets the post button's text by login state. post checks login and the required fields, disables
 * the button and sends title, content, pictures and mQuestionTypeID from a thread. The handler
 * re-enables the button; on success it clears the form and the stored draft and tells the
 * activity, a RefreshListener. loadQuestion fills the form through the same handler.
 */
package com.sydara.jtls.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sydara.jtls.MyApp;
import com.sydara.jtls.R;
import com.sydara.jtls.activitys.ImageSelect;
import com.sydara.jtls.activitys.JTLogin;
import com.sydara.jtls.util.DataItem;
import com.sydara.jtls.util.QuestionSystem;
import com.sydara.jtls.util.RefreshListener;
import com.sydara.jtls.util.ResultData;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The question form: title, content and pictures (picked in ImageSelect), posted as the logged-in
 * user with the type id given. The draft is kept by saveQuestionCache and restored when the form
 * is built.
 */
public class AddQuestion extends Fragment {
	private static final int RC_SelectImage = 1;
	/**
	 * Sent to ImageSelect as MaxSelectCount.
	 */
	private static final int MAX_PICS = 8;
	private static final int Msg_Post = 1;
	private static final int Msg_Load = 2;

	/**
	 * Stays 0 until setQuestionTypeID or a successful loadQuestion sets it.
	 */
	private int mQuestionTypeID = 0;
	/**
	 * Only ever replaced by setPics, never changed in place, so a later pick does not alter the
	 * list a running post holds.
	 */
	private ArrayList<String> mPics = new ArrayList<String>();
	private EditText etTitle;
	private EditText etContent;
	private Button btnPic;
	private Button btnPost;

	public void setQuestionTypeID(int typeID) {
		mQuestionTypeID = typeID;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.jt_add_question, container, false);
		etTitle = (EditText) v.findViewById(R.id.etTitle);
		etContent = (EditText) v.findViewById(R.id.etContent);
		btnPic = (Button) v.findViewById(R.id.btnPic);
		btnPost = (Button) v.findViewById(R.id.btnPost);
		// Uses the same keys as saveQuestionCache; a missing key gives an empty field and no
		// pictures.
		SharedPreferences sp = prefs();
		etTitle.setText(sp.getString("Question_Title", ""));
		etContent.setText(sp.getString("Question_Content", ""));
		setPics(sp.getString("Question_Pics", ""));
		showLoginState();
		btnPic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ImageSelect.class);
				intent.putExtra("MaxSelectCount", MAX_PICS);
				intent.putStringArrayListExtra("images", new ArrayList<String>(mPics));
				startActivityForResult(intent, RC_SelectImage);
				getActivity().overridePendingTransition(R.anim.right2left, R.anim.hold);
			}
		});
		btnPost.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				post();
			}
		});
		return v;
	}

	/**
	 * Uses etTitle's context, so it needs onCreateView to have run but not an attached activity.
	 */
	private SharedPreferences prefs() {
		return etTitle.getContext().getSharedPreferences("WorkerRight", Context.MODE_PRIVATE);
	}

	/** Paths joined by "||", as ImageSelect returns them. */
	private void setPics(String joined) {
		mPics = new ArrayList<String>();
		// The regex matches a literal "||". "a.jpg||b.jpg" gives two paths and a count of 2 on the
		// button. "" splits into one empty piece, which the check drops, so it gives no pictures.
		for (String path : joined.split("\\|\\|")) {
			if (path.length() > 0) {
				mPics.add(path);
			}
		}
		btnPic.setText(mPics.isEmpty() ? "添加图片" : "添加图片(" + mPics.size() + ")");
	}

	private void showLoginState() {
		MyApp appState = (MyApp) etTitle.getContext().getApplicationContext();
		// A pno below 1 counts as logged out.
		btnPost.setText(appState.getPNo() < 1 ? "登录后提问" : "提交问题");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_SelectImage && resultCode == Activity.RESULT_OK) {
			// selectfile holds the chosen paths in the same joined form.
			setPics(data.getStringExtra("selectfile"));
		}
	}

	private void post() {
		final MyApp appState = (MyApp) getActivity().getApplicationContext();
		// When logged out, this opens the login screen instead; onRestart updates the button on
		// return if the host calls it.
		if (appState.getPNo() < 1) {
			startActivity(new Intent(getActivity(), JTLogin.class));
			getActivity().overridePendingTransition(R.anim.right2left, R.anim.hold);
			return;
		}
		final String title = etTitle.getText().toString().trim();
		final String content = etContent.getText().toString().trim();
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
			Toast.makeText(getActivity(), "请填写问题标题和内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// Blocks a second post until the handler gets the result.
		btnPost.setEnabled(false);
		final ArrayList<String> pics = mPics;
		new Thread() {
			public void run() {
				ResultData rd = null;
				try {
					rd = new QuestionSystem().addQuestion(appState.getPNo(), mQuestionTypeID, title, content, pics);
				} catch (IOException e) {
					// a picture could not be read: rd stays null
				}
				// title and content travel with the result, so onPostQuestion gets the text that
				// was sent even if the fields change meanwhile.
				handler.obtainMessage(Msg_Post, new Object[] { rd, title, content }).sendToTarget();
			}
		}.start();
	}

	/** Fills the form with question id from the server. */
	public void loadQuestion(final int id) {
		new Thread() {
			public void run() {
				handler.obtainMessage(Msg_Load, new QuestionSystem().getQuestion(id)).sendToTarget();
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Msg_Post:
				Object[] o = (Object[]) msg.obj;
				ResultData rd = (ResultData) o[0];
				btnPost.setEnabled(true);
				if (rd == null || !rd.isSucc()) {
					// A null rd means a picture could not be read, and shows the unknown-error
					// text; error code 999000 shows the network-error text.
					Toast.makeText(etTitle.getContext(), rd != null && rd.getErrorCode() == 999000
							? R.string.network_error : R.string.msg_unknown_error, Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(etTitle.getContext(), "提交成功", Toast.LENGTH_SHORT).show();
				etTitle.setText("");
				etContent.setText("");
				setPics("");
				// Clears the saved draft too, or the next onCreateView would restore the posted
				// question.
				prefs().edit().remove("Question_Title").remove("Question_Content").remove("Question_Pics").commit();
				// The fragment may have been detached while posting; the activity must implement
				// RefreshListener.
				if (isAdded()) {
					((RefreshListener) getActivity()).onPostQuestion((String) o[1], (String) o[2]);
				}
				break;
			case Msg_Load:
				ResultData q = (ResultData) msg.obj;
				// A failed load leaves the form unchanged.
				if (q.isSucc()) {
					DataItem item = (DataItem) q.getData();
					mQuestionTypeID = item.getType();
					etTitle.setText(item.getTitle());
					etContent.setText(item.getContent());
				}
				break;
			}
		}
	};

	/** Keeps the form as the draft. */
	public void saveQuestionCache() {
		// Writes title, content and the picture paths joined by "||", the form that setPics reads
		// back.
		prefs().edit().putString("Question_Title", etTitle.getText().toString())
				.putString("Question_Content", etContent.getText().toString())
				.putString("Question_Pics", TextUtils.join("||", mPics)).commit();
	}

	/** Back from another screen (e.g. the login): the post button follows the login state. */
	public void onRestart() {
		// This is not a Fragment callback, so the host activity must call it.
		showLoginState();
	}
}
