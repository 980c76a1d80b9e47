/*
 * Carries a task-reward claim made of a taskid, the device imei, and the user's sid and sign.
 */
package com.calvario.appmarket.httpclient.request;

public class GetDoTaskRequest  extends BaseRequest{

	private static final long serialVersionUID = 3564270545505060381L;

	/**
	 * sign comes before sid here, the reverse of the other requests here that take both, so
	 * callers must pass them in this order.
	 */
	public GetDoTaskRequest(String no,String sign,String sid,String taskid,String imei){
		this.no = no;
		this.sign=sign;
		this.sid=sid;
		this.taskid=taskid;
		this.imei=imei;
	}
	
	/** 协议标识 领取任务奖励 */
	public String no;
	/**  imei*/
	public String imei;
	/** 用户签名  */
	public String sign;
	/** 用户sid  */
	public String sid;
	/** 任务编号  */
	public String taskid;
	
	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}

}
