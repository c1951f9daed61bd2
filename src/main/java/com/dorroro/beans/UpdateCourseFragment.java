package com.dorroro.beans;

/**
 * 更新课程列表
 *
 */
public class UpdateCourseFragment{
}
