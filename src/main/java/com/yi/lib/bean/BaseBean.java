package com.yi.lib.bean;

import java.io.Serializable;

/**
 * Base of the library's data beans.
 */
public class BaseBean implements Serializable {

	private static final long serialVersionUID = 4139268871946375524L;
}
