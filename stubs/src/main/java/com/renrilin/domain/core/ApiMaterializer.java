package com.renrilin.domain.core;

import com.renrilin.domain.primitives.Result;

/**
 * Stand-in for the maker's framework, which can't be had; written from its callers.
 *
 * Base of an API's client side: its calls become messages sent through the dispatcher.
 */
public abstract class ApiMaterializer<M> {
    private final ApiDispatcher<M> dispatcher;

    protected ApiMaterializer(final ApiDispatcher<M> dispatcher) {
        this.dispatcher = dispatcher;
    }

    protected <R> Result<R> send$$(final M message, final Class<R> resultType) {
        return dispatcher.dispatch(message, resultType);
    }

    /**
     * A materializer holds nothing of its own to release; its dispatcher belongs to whoever made
     * it.
     */
    public void close() {
    }
}
