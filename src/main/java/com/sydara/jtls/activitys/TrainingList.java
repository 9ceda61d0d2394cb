package com.sydara.jtls.activitys;

/**
 * The video category's items, as DataList shows a category: extras pid, mainTitle.
 */
public class TrainingList extends DataList {
}
