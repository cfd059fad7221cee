package com.jalbenia.guanxinbing.expert.liuyan.bean;

import java.io.Serializable;

/**
 * 留言返回数据
 *
 */
public class MessageListModel implements Serializable{
	/** 用户id **/
	public String user_id;
	/** 评论id **/
	public String comment_id;
	/** 顶级评论id **/
	public String top_comment_id;
	/** 评论内容 **/
	public String comment_content;
	/** 用户头像 **/
	public String avatar;
	/** 用户名 **/
	public String user_name;
	/** 昵称 **/
	public String nick_name;
	/** 发表时间 **/
	public String add_time;
	/** 地区id **/
	public String area_id;
}
