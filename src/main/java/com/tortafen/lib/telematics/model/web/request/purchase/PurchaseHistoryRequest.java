package com.tortafen.lib.telematics.model.web.request.purchase;

import com.tortafen.lib.telematics.model.BaseWebPostData;

/**
 * The body of a GetOrderMainByHardwarekey request. Nothing in the app builds one, so its fields are unknown.
 */
public abstract class PurchaseHistoryRequest extends BaseWebPostData {
}
