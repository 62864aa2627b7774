package com.tortafen.lib.telematics.model.web.request.market;

import com.tortafen.lib.telematics.model.BaseWebPostData;

/**
 * The body of a GetPlusStoreBasicService request. Nothing in the app builds one, so its fields are unknown.
 */
public abstract class GetPlusServiceListRequest extends BaseWebPostData {
}
