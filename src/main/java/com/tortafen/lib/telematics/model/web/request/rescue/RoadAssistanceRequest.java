package com.tortafen.lib.telematics.model.web.request.rescue;

import com.tortafen.lib.telematics.model.BaseWebPostData;

/**
 * The body of a GetRoadAssistance request. Nothing in the app builds one, so its fields are unknown.
 */
public abstract class RoadAssistanceRequest extends BaseWebPostData {
}
