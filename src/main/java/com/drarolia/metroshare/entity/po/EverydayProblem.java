/*
 * A question with an id, its text, an answer string, and its options held twice: as one options
 * string and as an optionList.
 */
package com.drarolia.metroshare.entity.po;

import java.io.Serializable;
import java.util.ArrayList;

public class EverydayProblem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String question;
	/**
	 * options and optionList are set independently; nothing here keeps the list in step with the
	 * string, so a caller filling one must fill the other.
	 */
	private String options;
	private ArrayList<String> optionList;
	private String answer;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public ArrayList<String> getOptionList() {
		return optionList;
	}

	public void setOptionList(ArrayList<String> optionList) {
		this.optionList = optionList;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
