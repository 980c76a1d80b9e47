/*
 * Holds a banner's big picture and introduction text. The annotated one-argument methods take the
 * "bigpic" and "introduction" values and write them to the public fields. The raw response text is
 * cached in a file named from the request's no and id, built by fetchCacheName for both saving and
 * reading.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.VariousTitleRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;

/**
 * banner详情
 */
public class VariousTitleResponse extends BaseResponse {

	private static final long serialVersionUID = 2216719681807672004L;

	public String bigpic;

	public String introduction;

	@JSONField(name = "introduction")
	public void getIntroduction(String introduction) {
		this.introduction = introduction;
	}

	@JSONField(name = "bigpic")
	public void getBigpic(String bigpic) {
		this.bigpic = bigpic;
	}

	@Override
	public String fetchCacheName(BaseRequest request) {
		String cacheName = "";
		if (request instanceof VariousTitleRequest) {
			VariousTitleRequest realRequest = (VariousTitleRequest) request;

			// There is no separator between the parts: no "b" and id 12 give "community-b12.ca".
			cacheName = "community-"
					+ (TextUtils.isEmpty(realRequest.no) ? "" : realRequest.no)
					+realRequest.id + ".ca";
		}
		return cacheName;
	}

	@Override
	public void saveToCache(String cache, BaseRequest request) {
		// Empty text is skipped so a previous file stays.
		if (!TextUtils.isEmpty(cache)) {
			try {
				FileUtils.copyString(cache, Constants.CACHE_PATH
						+ this.fetchCacheName(request));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String fetchFromCache(BaseRequest request) {
		String result = FileUtils.read(Constants.CACHE_PATH
				+ this.fetchCacheName(request));

		return result;
	}

}
