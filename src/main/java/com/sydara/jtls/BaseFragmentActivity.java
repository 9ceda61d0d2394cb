/*
 * FragmentActivity counterpart of BaseActivity, likewise forwarding onCreate and providing an
 * empty setMainStatusBarHeight hook for subclasses.
 */
package com.sydara.jtls;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
		protected void setMainStatusBarHeight(){
		}
}
