/*
 * Requests the system message list with act getSysMsgList and parses each entry into a Sysinfo.
 */
package com.belrefen.index.request;

import com.belrefen.index.model.Sysinfo;
import com.belrefen.util.http.BackListener;

import java.util.List;

/**
 * 系统消息列表: the logged-in user's system messages, data [{id, title, content, date, readed}].
 */
public class SysInfoListReq extends JsonListReq<Sysinfo> {

    public SysInfoListReq(BackListener listener, short taskId) {
        super(listener, taskId, "getSysMsgList", Sysinfo.class);
    }

    public List<Sysinfo> getMessages() {
        // Empty, not null, after a reply without data.
        return getItems();
    }
}
