/*
 * Requests one page of games matching a typed keyword from the more-search screen, holding no,
 * paging ints and gname in public fields.
 */
package com.calvario.appmarket.httpclient.request;

public class SearchListRequest extends BaseRequest {
	
	private static final long serialVersionUID = 5516495209233105267L;
	
	/* *
	 * 在搜索更多界面请求搜索游戏列表
	 */
	public SearchListRequest(String no, int curpage,
			int pagesize, String gname) {
		// gname is stored untrimmed and may be empty; any filtering is left to the server.
		this.no = no;
		this.curpage = curpage;
		this.pagesize = pagesize;
		this.gname = gname;
	}

	public String no; // 设备机器码
	public int curpage; // 当前显示页
	public int pagesize; // 当页显示数
	public String gname; // 输入关键字


	@Override
	public String fetchUrl() {
		return "http://gm.appmarket.example:8081/market/api/service.shtml";
	}

}
