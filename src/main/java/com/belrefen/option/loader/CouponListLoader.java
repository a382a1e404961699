/*
 * Fetches the user's coupon list from the red-envelope endpoint and files each coupon into exactly
 * one of three lists: used, still valid or invalid. The response body must be a top-level JSON
 * array. The three getters return null until a non-empty result has been parsed.
 */
package com.belrefen.option.loader;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.option.model.CouponBean;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponListLoader extends BaseHttpTask {
    private final String apiName = "userCouponList";

    List<CouponBean> invalidCoupons;
    List<CouponBean> validCoupons;
    List<CouponBean> usedCoupons;

    public CouponListLoader(BackListener back, short type) {
        super(back, type);
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.redEnvelopeUrl;
        // Only the student params filled for apiName are sent; no project id is added here.
        Map<String, String> params = new HashMap<>();
        ApiUrls.fillStudentParams(params, apiName);
        return params;
    }

    @Override
    protected void parseResult(String result) throws JSONException {
        if(!AppUtils.isNullOrEmpty(result)) {
            // The lists are recreated on each parse, so results from an earlier request are
            // discarded instead of appended to.
            invalidCoupons = new ArrayList<>();
            validCoupons = new ArrayList<>();
            usedCoupons = new ArrayList<>();
            CouponBean couponBean;
            JSONObject couponObj;
            int istimevalid;//是否在有效期内
            int usecnt;//是否已使用
            JSONArray array = new JSONArray(result);
            for (int i =0;i<array.length();i++){
                couponObj = array.optJSONObject(i);
                couponBean = new CouponBean();
                couponBean.setCouponCode(couponObj.optString("keycode"));
                couponBean.setStartTime(couponObj.optLong("starttime"));
                couponBean.setEndTime(couponObj.optLong("endtime"));
                // Missing numeric fields default to 0 through optInt and optLong.
                couponBean.setOfferPrice(couponObj.optInt("offerprice"));
                couponBean.setProjDesc(couponObj.optString("projDesc"));
                couponBean.setNeedPrice(couponObj.optInt("needPrice"));
                istimevalid = couponObj.optInt("istimevalid");
                couponBean.setType(couponObj.optString("yhmode"));
                usecnt = couponObj.optInt("usecnt");
                couponBean.setTimeValid(istimevalid);
                couponBean.setUsecnt(usecnt);
                // Usage is checked before validity. A coupon with usecnt 2 and istimevalid 1 is
                // filed as used, and one with usecnt 0 and istimevalid 1 as valid. usecnt 0 with
                // any other istimevalid, including 0 when the field is missing, is filed as
                // invalid.
                if(usecnt>0){
                    usedCoupons.add(couponBean);
                }else if(istimevalid==1){
                    validCoupons.add(couponBean);
                }else{
                    invalidCoupons.add(couponBean);
                }
            }
        }
    }

    public List<CouponBean> getInvalidCoupons() {
        return invalidCoupons;
    }

    public List<CouponBean> getUsedCoupons() {
        return usedCoupons;
    }

    public List<CouponBean> getValidCoupons() {
        return validCoupons;
    }
}
