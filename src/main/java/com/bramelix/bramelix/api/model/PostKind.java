/*
 * Lists regular and anonymous posts; toString yields lowercase names such as anonymous.
 */
package com.bramelix.bramelix.api.model;

import java.util.Locale;

public enum PostKind {
    REGULAR, ANONYMOUS;

    @Override
    public String toString() {
        return super.toString().toLowerCase(Locale.ROOT);
    }

}
