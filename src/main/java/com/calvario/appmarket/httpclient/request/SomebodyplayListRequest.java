/*
 * Fetches the everyone-plays or editor-picks list, with every field, paging included, typed as
 * String rather than int.
 */
package com.calvario.appmarket.httpclient.request;

public class SomebodyplayListRequest extends BaseRequest {
	
	private static final long serialVersionUID = -8243222304209129310L;
	
	/* *
	 * 获取大家都在玩或小编推荐的数据
	 */
	public SomebodyplayListRequest(String no, String curpage,
			String pagesize, String gid) {
		// curpage and pagesize arrive as strings, for example "1" and "10", and are stored without
		// parsing or validation.
		this.no = no;
		this.curpage = curpage;
		this.pagesize = pagesize;
		this.gid = gid;

	}

	public String no; 
	public String curpage;
	public String pagesize;
	public String gid;

	
	@Override
	public String fetchUrl() {
		return "http://gm.appmarket.example:8081/market/api/service.shtml";
	}
}
