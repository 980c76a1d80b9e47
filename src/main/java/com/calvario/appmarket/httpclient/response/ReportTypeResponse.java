/*
 * Holds ReportType entries from the reply's list key and caches the raw reply text on disk. The
 * file name comes from a ReportTypeRequest's no alone. saveToCache and fetchFromCache both resolve
 * it under Constants.CACHE_PATH, so a save and a later read for an equal request use one file.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.ReportType;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.ReportTypeRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.List;

/**
 * @class ReportTypeResponse
 * @brief 举报类型响应类
 */
public class ReportTypeResponse extends BaseResponse {

	private static final long serialVersionUID = -7981712884768989731L;

	@JSONField(name = "list")
	private List<ReportType> reportTypes;

	public List<ReportType> getReportTypes() {
		return reportTypes;
	}

	public void setReportTypes(List<ReportType> reportTypes) {
		this.reportTypes = reportTypes;
	}

	/**
	 * @method getSerialversionuid
	 * @return 返回 long 的 serialVersionUID 属性
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	@Override
	public String fetchCacheName(BaseRequest request) {
		// Any request that is not a ReportTypeRequest leaves the name empty, and the path is
		// CACHE_PATH with nothing appended.
		String cacheName = "";
		if (request instanceof ReportTypeRequest) {
			ReportTypeRequest gameRequest = (ReportTypeRequest) request;
			// A no of "2" gives community-2.ca, and a null or empty no gives community-.ca.
			cacheName = "community-" + (TextUtils.isEmpty(gameRequest.no) ? "" : gameRequest.no)
					+ ".ca";
		}
		return cacheName;
	}

	@Override
	public void saveToCache(String cache, BaseRequest request) {
		// Null or empty text is never written, so an earlier cached copy is kept.
		if (!TextUtils.isEmpty(cache)) {
			try {
				FileUtils.copyString(cache, Constants.CACHE_PATH + fetchCacheName(request));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String fetchFromCache(BaseRequest request) {
		return FileUtils.read(Constants.CACHE_PATH + fetchCacheName(request));
	}


}
