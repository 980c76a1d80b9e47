/*
 * Describes a report submission: seven strings covering identifiers, report type, free text and
 * device details, held in public fields for the shared endpoint.
 */
package com.calvario.appmarket.httpclient.request;

public class ReportRequest extends BaseRequest {
	
	private static final long serialVersionUID = 4265687967018054315L;
	
	/* *
	 * 举报请求
	 */
	public ReportRequest(String no, String gid,String phid, String rtype,String content,String phonetype,String androidversion) {
		// Assignment order differs from the parameter order: androidversion is stored before
		// phonetype, though each still gets its own argument.
		this.no = no;
		this.gid = gid;
		this.phid = phid;
		this.rtype =  rtype;
        this.content = content;
        this.androidversion = androidversion;
        this.phonetype = phonetype;
	}
	
	public String no;
	public String gid;
	public String phid;
	public String rtype;
    public String content;
    public String androidversion;
    public String phonetype;


	@Override
	public String fetchUrl() {
		return "http://gm.appmarket.example:8081/market/api/service.shtml";
	}
}
