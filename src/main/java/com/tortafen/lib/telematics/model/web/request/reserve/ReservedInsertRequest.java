package com.tortafen.lib.telematics.model.web.request.reserve;

import com.tortafen.lib.telematics.model.BaseWebPostData;

/**
 * The body of a InsertReservedNavi request. Nothing in the app builds one, so its fields are unknown.
 */
public abstract class ReservedInsertRequest extends BaseWebPostData {
}
