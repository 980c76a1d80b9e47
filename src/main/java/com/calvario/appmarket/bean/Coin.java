/*
 * Holds one task record with its reward figures as seven strings and three ints. It is filled
 * either all at once by the ten-argument constructor or field by field through setters after the
 * no-argument constructor. Nothing is checked or converted on the way in.
 */
package com.calvario.appmarket.bean;

public class Coin {
	private String finishdate;

	private String imei;
	private String info;
	private String remark;
	/**
	 * The int fields stay 0 when the object is built with the no-argument constructor and never
	 * set.
	 */
	private int taskexp;
	private String taskid;
	private int taskmoney;
	private String taskname;
	private String type;
	/**
	 * 所得零钱
	 */
	private int moneyinfo;

	public int getMoneyinfo() {
		return moneyinfo;
	}

	public void setMoneyinfo(int moneyinfo) {
		this.moneyinfo = moneyinfo;
	}

	public String getFinishdate() {
		return finishdate;
	}

	public void setFinishdate(String finishdate) {
		this.finishdate = finishdate;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getTaskexp() {
		return taskexp;
	}

	public void setTaskexp(int taskexp) {
		this.taskexp = taskexp;
	}

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

	public int getTaskmoney() {
		return taskmoney;
	}

	public void setTaskmoney(int taskmoney) {
		this.taskmoney = taskmoney;
	}

	public String getTaskname() {
		return taskname;
	}

	public void setTaskname(String taskname) {
		this.taskname = taskname;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Arguments are positional and seven of them are Strings, so swapping two, say taskid and
	 * taskname, still compiles; moneyinfo comes last, after type.
	 */
	public Coin(String finishdate, String imei, String info, String remark,
			int taskexp, String taskid, int taskmoney, String taskname,
			String type, int moneyinfo) {
		this.finishdate = finishdate;
		this.imei = imei;
		this.info = info;
		this.remark = remark;
		this.taskexp = taskexp;
		this.taskid = taskid;
		this.taskmoney = taskmoney;
		this.taskname = taskname;
		this.type = type;
		this.moneyinfo = moneyinfo;
	}

	public Coin() {
		super();
	}

	/**
	 * Lists nine of the ten fields; moneyinfo is left out, so it never appears in this text.
	 */
	@Override
	public String toString() {
		return "Coin [finishdate=" + finishdate + ", imei=" + imei + ", info="
				+ info + ", remark=" + remark + ", taskexp=" + taskexp
				+ ", taskid=" + taskid + ", taskmoney=" + taskmoney
				+ ", taskname=" + taskname + ", type=" + type + "]";
	}

}
