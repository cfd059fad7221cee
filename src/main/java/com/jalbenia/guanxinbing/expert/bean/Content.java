/*
 * Serializable wrapper around a single content string.
 */
package com.jalbenia.guanxinbing.expert.bean;

import java.io.Serializable;

public class Content implements Serializable {
	public String content;
}
