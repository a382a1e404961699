/*
 * Encodes the JPEG bytes into a form field, posts them with the student parameters, and picks the
 * stored picture's address out of the reply data that StatusTask hands to parseData.
 */
package com.belrefen.account.task;

import android.support.v4.util.ArrayMap;
import android.util.Base64;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.util.http.BackListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * 上传头像: sends the cropped JPEG of the logged-in user, Base64-encoded in the form field
 * "avatar". On status 100 imageUrl is the address of the stored picture.
 */
public class AvatarUploadTask extends StatusTask {

    /**
     * Held unchanged until getParams encodes it; the whole image goes into one string of about
     * four thirds of its size.
     */
    private byte[] jpeg;
    public String imageUrl;

    public AvatarUploadTask(BackListener listener, short taskId, byte[] jpeg) {
        super(listener, taskId);
        this.jpeg = jpeg;
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.membersUrl;
        Map<String, String> params = new ArrayMap<>();
        // NO_WRAP keeps the Base64 text on a single line, with no line breaks inside the form
        // value.
        params.put("avatar", Base64.encodeToString(jpeg, Base64.NO_WRAP));
        ApiUrls.fillStudentParams(params, "uploadAvatar");
        return params;
    }

    @Override
    protected void parseData(JSONObject data) {
        // imageUrl stays null unless the status is 100 and the reply has a data object; it is an
        // empty string when data has no img.
        if (status == 100 && data != null) {
            imageUrl = data.optString("img");
        }
    }

    /** The server's status, 100 when the picture was stored. */
    public int getCode() {
        return status;
    }
}
