package com.renrilin.awspop;

/**
 * Stand-in for the maker's client library, which can't be had; written from its callers.
 *
 * Where a message class is sent: the operation name that follows the endpoint's path.
 */
public final class AwsPopDispatchInfo {
    private final String operationName;

    public AwsPopDispatchInfo(final String operationName) {
        this.operationName = operationName;
    }

    public String operationName() {
        return operationName;
    }
}
