package com.bramelix.bramelix.utils.events;

/**
 * Event posted when the user changed email.
 */
public class EmailChangedEvent {

}
