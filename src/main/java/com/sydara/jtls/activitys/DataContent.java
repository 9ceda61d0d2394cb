package com.sydara.jtls.activitys;

import com.sydara.jtls.BaseActivity;

public class DataContent extends BaseActivity {
}
