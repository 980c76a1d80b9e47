package com.yi.lib.request;

/**
 * A request: the address it goes to and the text it posts.
 */
public interface ILibRequest {

	String fetchUrl();

	String fetchPost();
}
