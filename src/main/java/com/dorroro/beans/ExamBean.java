/*
 * Exam reply with public fields: item.examInfo lists the questions, each with four choices and the
 * answer.
 */
package com.dorroro.beans;

import java.util.List;

/**
 * 考试题目. answer is the letter of the right choice.
 */
public class ExamBean {

	public Item item;

	public static class Item {
		public List<ExamInfos> examInfo;
	}

	public static class ExamInfos {
		public String question;
		public String choiceA;
		public String choiceB;
		public String choiceC;
		public String choiceD;
		public String answer;
	}
}
