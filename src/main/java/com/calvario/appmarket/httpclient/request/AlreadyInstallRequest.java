/*
 * Reports the list of installed games for one phone, identified by phid, to the shared endpoint.
 */
package com.calvario.appmarket.httpclient.request;

import com.calvario.appmarket.bean.InstallGameinfo;

import java.util.List;

public class AlreadyInstallRequest extends BaseRequest{

	private static final long serialVersionUID = -8243222304209129310L;

	public AlreadyInstallRequest(String no,List<InstallGameinfo> glist,String phid){
		this.no = no;
		// Keeps the caller's list reference as is, so later changes to that list show up in this
		// request.
		this.glist=glist;
		this.phid=phid;
	}
	
	/** 协议标识 已安装游戏 */
	public String no;
	/** 已安装游戏 */
	public List<InstallGameinfo> glist;
	
	/** 手机唯一标识 */
	public String phid;
	
	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}

}
