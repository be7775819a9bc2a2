package com.renrilin.domain.primitives;

/**
 * Stand-in for the maker's framework, which can't be had; written from its callers.
 */
public final class Preconditions {
    private Preconditions() {
    }

    /**
     * The value as given: a null stays null, for validation to reject.
     */
    public static <T> T select(final T value) {
        return value;
    }

    public static <T> T select(final T value, final T fallback) {
        return value != null ? value : fallback;
    }
}
