package com.renrilin.domain.primitives;

/**
 * Stand-in for the maker's framework, which can't be had; written from its callers.
 *
 * The result of an operation that has no value to give back.
 */
public enum Unit {
    INSTANCE
}
