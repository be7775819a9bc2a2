package com.renrilin.domain.core;

import com.google.common.collect.ImmutableMap;
import com.renrilin.domain.primitives.Result;

import java.util.function.BiFunction;

/**
 * Stand-in for the maker's framework, which can't be had; written from its callers.
 *
 * Base of an API's service side: routes each message, by its exact class, to the handler that the
 * subclass D registered for it, called on this instance.
 */
public abstract class AutoApiDispatcher<M, D extends AutoApiDispatcher<M, D>> implements ApiDispatcher<M> {
    private final Class<D> self;
    private final Class<M> messageType;
    private final ImmutableMap<Class<? extends M>, Dispatcher<M, D>> dispatchers;

    protected AutoApiDispatcher(final Class<D> self, final Class<M> messageType, final ImmutableMap<Class<? extends M>, Dispatcher<M, D>> dispatchers) {
        this.self = self;
        this.messageType = messageType;
        this.dispatchers = dispatchers;
    }

    protected interface Dispatcher<M, D> {
        Result<?> dispatch(D target, M message);
    }

    protected static <M, C extends M, D, R> Dispatcher<M, D> makeDispatcher(final Class<C> messageClass, final BiFunction<D, C, Result<R>> handler) {
        return (target, message) -> handler.apply(target, messageClass.cast(message));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <R> Result<R> dispatch(final M message, final Class<R> resultType) {
        final Dispatcher<M, D> dispatcher = dispatchers.get(message.getClass());
        if (dispatcher == null) {
            return Result.failure(CoreDomainMessages.notImplemented(messageType.getSimpleName() + "." + message.getClass().getSimpleName()));
        }
        return (Result<R>) dispatcher.dispatch(self.cast(this), message);
    }
}
