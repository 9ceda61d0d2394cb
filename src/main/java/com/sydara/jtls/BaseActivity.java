/*
 * Plain Activity base that only forwards onCreate and offers an empty setMainStatusBarHeight hook
 * for subclasses.
 */
package com.sydara.jtls;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	protected void setMainStatusBarHeight(){
	}
}
