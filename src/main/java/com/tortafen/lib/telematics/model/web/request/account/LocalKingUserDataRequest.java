package com.tortafen.lib.telematics.model.web.request.account;

import com.tortafen.lib.telematics.model.BaseWebPostData;

/**
 * The body of a UpdateLKUserData request. Nothing in the app builds one, so its fields are unknown.
 */
public abstract class LocalKingUserDataRequest extends BaseWebPostData {
}
