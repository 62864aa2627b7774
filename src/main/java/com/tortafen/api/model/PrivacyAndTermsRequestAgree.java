package com.tortafen.api.model;

/** The request of the account service's PrivacyAndTermsAgree action: the pass code only, as for PrivacyAndTermsCheck. */
public class PrivacyAndTermsRequestAgree extends PrivacyAndTermsRequestInfo {
}
