/*
 * Holds the task reply, which is a raw finish string and a Task list from the list key, and caches
 * the reply text on disk. The cache file name depends only on a MyTaskRequest's no, and
 * saveToCache and fetchFromCache both prefix it with Constants.CACHE_PATH.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.Task;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.MyTaskRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.List;

/**
 * @class MyTaskResponse
 * @brief 任务
 */
public class MyTaskResponse extends BaseResponse {

	private static final long serialVersionUID = -7981712884768989L;
	/**
	 * Stored exactly as the JSON finish value; nothing here parses or checks it.
	 */
	@JSONField(name = "finish")
	private String finish;
	@JSONField(name = "list")
	private List<Task> task;

	public String getFinish() {
		return finish;
	}

	public void setFinish(String finish) {
		this.finish = finish;
	}

	public List<Task> getTask() {
		return task;
	}

	public void setTask(List<Task> task) {
		this.task = task;
	}

	@Override
	public String fetchCacheName(BaseRequest request) {
		// Any request that is not a MyTaskRequest leaves the name empty, and the path falls back
		// to CACHE_PATH with nothing appended.
		String cacheName = "";
		if (request instanceof MyTaskRequest) {
			MyTaskRequest homeRequest = (MyTaskRequest) request;
			// A no of "9" gives community-9.ca, and a null or empty no gives community-.ca.
			cacheName = "community-"
					+ (TextUtils.isEmpty(homeRequest.no) ? "" : homeRequest.no)
					+ ".ca";
		}
		return cacheName;
	}

	@Override
	public void saveToCache(String cache, BaseRequest request) {
		// Only non-empty text is written, so a blank reply leaves the cached file as it was.
		if (!TextUtils.isEmpty(cache)) {
			try {
				FileUtils.copyString(cache, Constants.CACHE_PATH
						+ fetchCacheName(request));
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
