package com.sydara.jtls.activitys;

import com.sydara.jtls.BaseActivity;

public class MyCommentList extends BaseActivity {
}
