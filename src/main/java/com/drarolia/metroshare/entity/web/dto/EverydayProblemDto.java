/*
 * Serializable pairing of an EverydayProblem with whether it has been answered and a score string.
 * A static slot holds one shared DTO; it starts null and is set only through
 * setEverydayProblemDto, because getEverydayProblemDto does not create one.
 */
package com.drarolia.metroshare.entity.web.dto;

import com.drarolia.metroshare.entity.po.EverydayProblem;
import java.io.Serializable;

public class EverydayProblemDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private static EverydayProblemDto everydayProblemDto;
	private EverydayProblem everydayProblem;
	/**
	 * Primitive boolean, so it reads false until setIsanswer is called.
	 */
	private boolean isanswer;
	private String score;

	public static EverydayProblemDto getEverydayProblemDto() {
		return everydayProblemDto;
	}

	public static void setEverydayProblemDto(EverydayProblemDto everydayProblemDto) {
		EverydayProblemDto.everydayProblemDto = everydayProblemDto;
	}

	public EverydayProblem getEverydayProblem() {
		return everydayProblem;
	}

	public void setEverydayProblem(EverydayProblem everydayProblem) {
		this.everydayProblem = everydayProblem;
	}

	public boolean isanswer() {
		return isanswer;
	}

	public void setIsanswer(boolean isanswer) {
		this.isanswer = isanswer;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
