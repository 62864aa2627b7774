package com.tortafen.lib.telematics.model.web.request.search;

import com.tortafen.lib.telematics.model.BaseWebPostData;

/**
 * The body of a AddressSearch request. Nothing in the app builds one, so its fields are unknown.
 */
public abstract class AddressSearchRequest extends BaseWebPostData {
}
