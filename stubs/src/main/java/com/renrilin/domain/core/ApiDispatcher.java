package com.renrilin.domain.core;

import com.renrilin.domain.primitives.Result;

/**
 * Stand-in for the maker's framework, which can't be had; written from its callers.
 *
 * Carries an API's messages to whatever handles them and brings back the reply.
 */
public interface ApiDispatcher<M> {
    <R> Result<R> dispatch(M message, Class<R> resultType);
}
