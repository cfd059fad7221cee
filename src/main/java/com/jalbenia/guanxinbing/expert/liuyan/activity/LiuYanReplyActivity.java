/*
 * Declares a class with no fields or methods that extends nothing.
 */
package com.jalbenia.guanxinbing.expert.liuyan.activity;

public class LiuYanReplyActivity {
}
