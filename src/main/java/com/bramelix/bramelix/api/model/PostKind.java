package com.bramelix.bramelix.api.model;

public enum PostKind {
    REGULAR, ANONYMOUS;

    /**
     * toString gives the lowercase name, e.g. "regular" or "anonymous".
     */
    @Override
    public String toString() {
        return super.toString().toLowerCase();
    }

}
