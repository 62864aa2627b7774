package com.tortafen.api.model;

/**
 * The request base under the name the account module imports; it is model.json.WebPostImpl.
 */
public abstract class WebPostImpl extends com.tortafen.model.json.WebPostImpl {
}
