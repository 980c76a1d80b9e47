/*
 * Records an app install or uninstall event, telling them apart by the int flag and carrying
 * package, name and version data. Its fields are public and also have matching getters and
 * setters, so callers can update an instance after construction and reuse it before the endpoint
 * is fetched.
 */
package com.calvario.appmarket.httpclient.request;

public class StatisticsInAndUnRequest extends BaseRequest {

	private static final long serialVersionUID = -7676453366588353939L;
	/**
	 * 记录应用安装与卸载
	 */
	public StatisticsInAndUnRequest(String no, String imei, int flag, String pakg, String gname, int vc,
                                    String vn) {
		// All seven values are copied as given, with vc kept as an int and vn as a string.
		this.no = no;
		this.imei = imei;
        this.flag = flag;
		this.pakg = pakg;
		this.gname = gname;
		this.vc = vc;
		this.vn = vn;
	}

	public String no;
	public String imei;
	public int flag;
	public String pakg;
	public String gname;
	public int vc;
	public String vn;

	/**
	 * The getters and setters below simply read and write the public fields, with no validation or
	 * side effects.
	 */
	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

	public String getPakg() {
		return pakg;
	}

	public void setPakg(String pakg) {
		this.pakg = pakg;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public int getVc() {
		return vc;
	}

	public void setVc(int vc) {
		this.vc = vc;
	}

	public String getVn() {
		return vn;
	}

	public void setVn(String vn) {
		this.vn = vn;
	}

	/**
	 * A static accessor that returns the class's serialization version constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public String fetchUrl() {
		return "http://gm.appmarket.example:8081/market/api/service.shtml";
	}

}
