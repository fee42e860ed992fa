package com.bramelix.bramelix.api.model;

import java.util.Locale;

/**
 * A Claim can be one of the following types - see values
 */
public enum ClaimKind {
    OBSCENE_EXPLICIT, ABOUT_ME, HATE_SPEECH, BULLYING, ILLEGAL_ACTIVITY;

    /**
     * toString gives the lowercase name, e.g. HATE_SPEECH becomes "hate_speech", matching the
     * claim kinds listed in ClaimsApiService.createClaim.
     */
    @Override
    public String toString() {
        return super.toString().toLowerCase(Locale.ROOT);
    }

}
