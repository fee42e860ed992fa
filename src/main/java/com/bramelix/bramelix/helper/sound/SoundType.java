/*
 * Lets a sound choice be serialized while still resolving to a resource id.
 */
package com.bramelix.bramelix.helper.sound;

import java.io.Serializable;

public interface SoundType extends Serializable {

	public int getSoundResId();

}
