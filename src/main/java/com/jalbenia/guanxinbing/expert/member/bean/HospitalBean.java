/*
 * Serializable hospital record made up only of strings: identifiers, name, address, area,
 * coordinates, class and type codes with display names, image fields, introduction, transit text,
 * distance and phone.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import java.io.Serializable;

public class HospitalBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String hos_id;
    public String hos_name;
    public String address;
    public String area_id;
    /**
     * Longitude and latitude are held as strings, so code must parse them before doing any
     * distance or map math.
     */
    public String lng;
    public String lat;
    public String hos_class;
    public String hos_type;
    public String hos_type_name;
    public String hos_map;
    public String hos_pics;
    public String hos_intro;
    public String hos_bus_way;

    public String area_name;
    public String distance;
    public String hos_class_name;
    public String hos_tel;
}
