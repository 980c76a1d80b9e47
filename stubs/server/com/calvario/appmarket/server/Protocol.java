package com.calvario.appmarket.server;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in server part: the handler of one protocol number of the app-market server. It gets the
 * parsed request (the JSON after "param=") and returns the whole flat reply (errno, msg, payload).
 */
public interface Protocol {

	JSONObject handle(JSONObject req);
}
