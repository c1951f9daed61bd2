/*
 * Reply wrapper holding a product's course files and its question list, both read-only.
 */
package com.dorroro.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * A product's course files (items) and the questions asked about them (comments).
 */
public class CourseBean {

	private ArrayList<DataBean> items;
	private List<CommentBean> comments;

	public ArrayList<DataBean> getItems() {
		return items;
	}

	public List<CommentBean> getComments() {
		return comments;
	}
}
