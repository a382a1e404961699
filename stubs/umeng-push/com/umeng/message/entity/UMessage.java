// Stand-in for the Umeng push SDK's message: the fields the app reads.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public String url;
    public Map<String, String> extra = new HashMap<>();
}
