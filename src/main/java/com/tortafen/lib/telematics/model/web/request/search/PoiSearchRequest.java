package com.tortafen.lib.telematics.model.web.request.search;

import com.tortafen.lib.telematics.model.BaseWebPostData;

/**
 * The body of a POISearch and POICarFixBrand request. Nothing in the app builds one, so its fields are unknown.
 */
public abstract class PoiSearchRequest extends BaseWebPostData {
}
