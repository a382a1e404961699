/*
 * Posts a prepared parameter map to the chapter point URL and reads the reply's status and ret.
 * The protected constructor has no listener, so construction is left to subclasses.
 */
package com.belrefen.tiku.request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.util.http.BaseTask;

public class SimpleStatusRequest extends  BaseTask{
	
	private int retryCount;
    private int status;
    private String ret;
    private Map<String, String> params;
    
    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.chapterPointUrl;
        return params;
    }

	@Override
    protected void parseResult(String data) throws JSONException {
		// getInt and getString throw JSONException when status or ret is missing, unlike the opt
		// calls elsewhere.
		JSONObject obj = new JSONObject(data);
		status = obj.getInt("status");
		ret = obj.getString("ret");
	}
	
	public int getStatus(){
	    return status;
	}
	
	public int getRetryCount() {
        return retryCount;
}

	protected SimpleStatusRequest() {
		super(null, (short)0);
	}

}
