package com.tortafen.lib.telematics.model.web.request;

import com.tortafen.lib.telematics.model.BaseWebPostData;

/**
 * The body of a SendForgetPasswordCaptcha request. Nothing in the app builds one, so its fields are unknown.
 */
public abstract class WebSendForgetPasswordCaptchaRequest extends BaseWebPostData {
}
