/*
 * Sends user feedback, a contact string and message text tagged with the device imei, to the
 * shared endpoint.
 */
package com.calvario.appmarket.httpclient.request;

public class FeedbackRequest extends BaseRequest{

	private static final long serialVersionUID = -1918858816149905738L;

	/**
	 * No sign-in values are taken, so feedback can be built without a sid or sign.
	 */
	public FeedbackRequest(String no,String contact,String info,String imei){
		this.no = no;
		this.contact=contact;
		this.info=info;
		this.imei = imei;
	}
	
	/** 反馈 协议标识 */
	public String no;
	/** 联系方式 */
	public String contact;
	/** 信息 */
	public String info;
	/** 手机唯一标识  */
	public String imei;

	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}

}
