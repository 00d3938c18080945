/*
 * Holds one customer-service question: name, content and submit time map to the customer_service
 * columns that DBManager writes and reads, plus an id.
 */
package com.taldatec.sdk.db;

/*
 * 在线客服状态页的JavaBean
 */
public class QuestionInfor {
	private int id;
	/**
	 * Strings start empty rather than null, so a fresh object's getters return "" until set.
	 */
	private String  questionNameString = "";
	private String questionContent = "";
	private long questionLoginTime;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getQuestionNameString() {
		return questionNameString;
	}
	public void setQuestionNameString(String questionNameString) {
		this.questionNameString = questionNameString;
	}
	public String getQuestionContent() {
		return questionContent;
	}
	public void setQuestionContent(String questionContent) {
		this.questionContent = questionContent;
	}
	public long getQuestionLoginTime() {
		return questionLoginTime;
	}
	public void setQuestionLoginTime(long questionLoginTime) {
		this.questionLoginTime = questionLoginTime;
	}
	
	
	
}
