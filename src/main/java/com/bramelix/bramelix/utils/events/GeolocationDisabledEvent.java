package com.bramelix.bramelix.utils.events;

/**
 * Event posted when the user turns off geolocation.
 */
public class GeolocationDisabledEvent {
}
