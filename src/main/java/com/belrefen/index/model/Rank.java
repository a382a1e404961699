/*
 * Plain data holder for one leaderboard entry: a student's id, avatar, nickname, a numeric value
 * and a placing. Each of the five fields has one getter and one setter. None of them checks or
 * converts what it stores.
 */
package com.belrefen.index.model;

/**
 * 排名
 *
 */
public class Rank {
	
	/**
	 * 学生id
	 */
	private int studentId;
	/**
	 * 学生头像
	 */
	private String avatar;
	/**
	 * 昵称
	 */
	private String nickname;
	/**
	 * 数值
	 */
	private int num;
	/**
	 * 名次
	 */
	private int ranking;
	
	public String getAvatar() {
		return avatar;
	}
	
	public String getNickname() {
		return nickname;
	}
	
	public int getNum() {
		return num;
	}
	
	public int getRanking() {
		return ranking;
	}
	
	public int getStudentId() {
		return studentId;
	}
	
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public void setNum(int num) {
		this.num = num;
	}
	
	public void setRanking(int ranking) {
		this.ranking = ranking;
	}
	
	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}
}
