/*
 * Holds the links to the usage protocol, privacy policy and permission pages for this Android app
 * type, each joining a base URL with a fixed path and query.
 */
package com.belrefen.config;

import com.belrefen.common.api.ApiUrls;

/**
 * URLs for usage protocol, privacy policy and permission pages.
 */
public interface ProtocolUrls {

    /**
     * The two static HTML pages use the empty base URL; the three later entries are endpoints
     * under the mp base URL.
     */
    String usageProtocolUrl = ApiUrls.emptyBaseUrl() +
            "static-resource/privicay/usageProtocol.html?appType=TikuJjcy&platformType=Android";

    String privacyPolicyUrl = ApiUrls.emptyBaseUrl() +
            "static-resource/privicay/privicay.html?appType=TikuJjcy&platformType=Android";

    String usageProtocolApiUrl = ApiUrls.mpBaseUrl() +
            "usageProtocol?appType=TikuJjcy&platformType=Android";

    String privacyPolicyApiUrl = ApiUrls.mpBaseUrl() +
            "privacyPolicy?appType=TikuJjcy&platformType=Android";

    String permissionUrl = ApiUrls.mpBaseUrl() +
            "permission?appType=TikuJjcy&platformType=Android";

}
