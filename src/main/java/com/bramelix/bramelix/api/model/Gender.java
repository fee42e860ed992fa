/*
 * Lists the gender choices; toString yields lowercase names such as female.
 */
package com.bramelix.bramelix.api.model;

import java.util.Locale;

public enum Gender {
	COMMON, MALE, FEMALE;
	
	@Override
	public String toString() {
		return super.toString().toLowerCase(Locale.ROOT);
	}

}
