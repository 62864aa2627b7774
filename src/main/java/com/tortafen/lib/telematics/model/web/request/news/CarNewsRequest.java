package com.tortafen.lib.telematics.model.web.request.news;

import com.tortafen.lib.telematics.model.BaseWebPostData;

/**
 * The body of a GetCarNews request. Nothing in the app builds one, so its fields are unknown.
 */
public abstract class CarNewsRequest extends BaseWebPostData {
}
