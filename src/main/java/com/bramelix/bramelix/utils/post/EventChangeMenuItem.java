/*
 * Declares an empty class with no fields or methods, so its instances carry no data.
 */
package com.bramelix.bramelix.utils.post;

public class EventChangeMenuItem {
}
