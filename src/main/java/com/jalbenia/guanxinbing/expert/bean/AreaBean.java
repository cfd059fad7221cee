/*
 * Serializable area node with name, id and a nested list of child areas, forming a tree.
 */
package com.jalbenia.guanxinbing.expert.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AreaBean implements Serializable {

	public String area_name;

	public String area_id;

	public ArrayList<AreaBean> cityAreaBeans;
}
