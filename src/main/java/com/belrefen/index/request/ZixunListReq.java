/*
 * Requests the news list by handing JsonListReq the act name getZixunList and the item class
 * Zixun; getNews returns the list that JsonListReq keeps as its items.
 */
package com.belrefen.index.request;

import com.belrefen.index.model.Zixun;
import com.belrefen.util.http.BackListener;

import java.util.List;

/**
 * 资讯列表: the project's news, data [{title, detail, litpic}], newest first.
 */
public class ZixunListReq extends JsonListReq<Zixun> {

    public ZixunListReq(BackListener listener, short taskId) {
        super(listener, taskId, "getZixunList", Zixun.class);
    }

    public List<Zixun> getNews() {
        return getItems();
    }
}
