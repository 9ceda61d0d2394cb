package com.sydara.jtls.activitys;

import com.sydara.jtls.BaseActivity;

public class Favorite extends BaseActivity {
}
