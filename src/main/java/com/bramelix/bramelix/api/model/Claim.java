package com.bramelix.bramelix.api.model;

/**
 * Answer of ClaimsApiService.createClaim. The app only waits for it and reads nothing from it.
 */
public class Claim {

}
