package com.tortafen.lib.telematics.model.web.request;

import com.tortafen.lib.telematics.model.BaseWebPostData;

/**
 * The body of a CheckForgetPasswordCaptcha request. Nothing in the app builds one, so its fields are unknown.
 */
public abstract class WebCheckForgetPasswordCaptchaRequest extends BaseWebPostData {
}
