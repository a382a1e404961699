/*
 * Response envelope pairing message and code with banner entries.
 */
package com.belrefen.home.model;

import java.util.List;

public class HomeAdBean {

    public String message;

    public String code;

    public List<HomePageBean.BannerTikuBean> result;

}
