package com.tortafen.lib.telematics.model.web.request.reserve;

import com.tortafen.lib.telematics.model.BaseWebPostData;

/**
 * The body of a GetReservedNavi request. Nothing in the app builds one, so its fields are unknown.
 */
public abstract class ReservedGetListRequest extends BaseWebPostData {
}
