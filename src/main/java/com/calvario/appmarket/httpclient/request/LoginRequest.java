/*
 * Sends a device login to the shared endpoint, with the phone id, an int pversion, a device token,
 * province and city, phone model, network type, carrier and coordinates.
 */
package com.calvario.appmarket.httpclient.request;

public class LoginRequest extends BaseRequest {

	private static final long serialVersionUID = -1918858816149905737L;

	/**
	 * Takes eleven arguments, ten of them strings, so swapping neighbours such as longitude and
	 * latitude still compiles; pversion is the only int.
	 */
	public LoginRequest(String no, String phid, int pversion, String devicetoken, String province, String city,
			String phtypeid, String Networking, String Operations, String longitude, String latitude) {
		this.no = no;
		this.phid = phid;
		this.pversion = pversion;
		this.devicetoken = devicetoken;
		this.province = province;
		this.city = city;
		this.phtypeid = phtypeid;
		this.Networking = Networking;
		this.Operations = Operations;
		// Coordinates are kept as strings, so no numeric range is enforced here.
		this.longitude = longitude;
		this.latitude = latitude;
	}

	/** 协议标识 登录 */
	public String no;

	/** 手机唯一标识 */
	public String phid;

	/** 功能版本 */
	public int pversion;

	/** device token */
	public String devicetoken;

	/** 省 */
	public String province;

	/** 市 */
	public String city;

	/** 机型 */
	public String phtypeid;

	/** 联网方式 */
	public String Networking;

	/** 运营商 */
	public String Operations;

	/** 经度 */
	public String longitude;

	/** 纬度 */
	public String latitude;

	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}

}
