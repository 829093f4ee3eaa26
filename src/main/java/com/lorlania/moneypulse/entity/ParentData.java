/*
 * Holds one question as plain strings with getters and setters, plus a list of attachment maps.
 * Values are stored exactly as given; nothing is parsed or checked, so number-like fields such as
 * price or browse stay text.
 */
package com.lorlania.moneypulse.entity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One question row of the reward lists (AnswerRewardFragment, ProblemListFragment): text fields as the
 * server sends them, plus the attachment rows ("type", "url").
 */
public class ParentData {

	private String id;
	private String userid;
	private String u_name;
	private String avater;
	private String uid;
	private String status;
	private String time;
	private String price;
	private String browse;
	private String answer;
	private String problem;
	private String zf;
	private String company_posi;
	private String company_name;
	/**
	 * Attachment rows. setList keeps the reference it is passed, so later changes made through
	 * that list show up here as well.
	 */
	private ArrayList<HashMap<String, String>> list;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getUserid() { return userid; }
	public void setUserid(String userid) { this.userid = userid; }
	public String getU_name() { return u_name; }
	public void setU_name(String u_name) { this.u_name = u_name; }
	public String getAvater() { return avater; }
	public void setAvater(String avater) { this.avater = avater; }
	public void setUid(String uid) { this.uid = uid; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getBrowse() { return browse; }
	public void setBrowse(String browse) { this.browse = browse; }
	public String getAnswer() { return answer; }
	public void setAnswer(String answer) { this.answer = answer; }
	public String getProblem() { return problem; }
	public void setProblem(String problem) { this.problem = problem; }
	public String getZf() { return zf; }
	public void setZf(String zf) { this.zf = zf; }
	public String getCompany_posi() { return company_posi; }
	public void setCompany_posi(String company_posi) { this.company_posi = company_posi; }
	public String getCompany_name() { return company_name; }
	public void setCompany_name(String company_name) { this.company_name = company_name; }
	/**
	 * Returns the stored list itself, which is null if setList was never called.
	 */
	public ArrayList<HashMap<String, String>> getList() { return list; }
	public void setList(ArrayList<HashMap<String, String>> list) { this.list = list; }
}
