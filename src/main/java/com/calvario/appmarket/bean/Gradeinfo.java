/*
 * Wraps a list of DataTaskinfo entries, each made of four public strings.
 */
package com.calvario.appmarket.bean;

import java.util.List;

public class Gradeinfo {

	private List<DataTaskinfo> dataTaskinfos;

	public List<DataTaskinfo> getDataTaskinfos() {
		return dataTaskinfos;
	}

	public void setDataTaskinfos(List<DataTaskinfo> dataTaskinfos) {
		this.dataTaskinfos = dataTaskinfos;
	}

	/**
	 * DataTaskinfo is a non-static inner class, so each instance needs an enclosing Gradeinfo;
	 * this returns one bound to this object, sparing callers the gradeinfo.new DataTaskinfo()
	 * syntax.
	 */
	public DataTaskinfo getDataTaskinfoInstance() {
		return new DataTaskinfo();
	}

	public class DataTaskinfo {
		/**
		 * 经验值获得条件描述
		 */
		public String data_text;
		/**
		 * 该条件一次获得的经验值
		 */
		public String get_experience;
		/**
		 * 完成度 比如2/3
		 */
		public String perform_task;
		/**
		 * 任务达成时的额外奖励经验值
		 */
		public String add_experience;
	}
}
