/*
 * Holds the endpoint URLs for Tiku, Collection and Note, each made by appending a path segment to
 * apideaBaseUrl().
 */
package com.belrefen.tiku.request;

import com.belrefen.common.api.ApiUrls;

public final class TikuKeys extends ApiUrls {

    public static final String tikuUrl = apideaBaseUrl() + "Tiku";

    public static final String collectionUrl = apideaBaseUrl() + "Collection";
    public static final String noteUrl = apideaBaseUrl() + "Note";
}
