package com.renrilin.domain.primitives;

import com.google.common.collect.ImmutableList;
import com.renrilin.domain.primitives.bulletins.Bulletin;

import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Stand-in for the maker's framework, which can't be had; written from its callers.
 *
 * The outcome of an operation: a value, or the Bulletin that tells why there is none.
 */
public final class Result<T> {
    private final T value;
    private final Bulletin failure;

    private Result(final T value, final Bulletin failure) {
        this.value = value;
        this.failure = failure;
    }

    public static Result<Unit> success() {
        return success(Unit.INSTANCE);
    }

    public static <T> Result<T> success(final T value) {
        return new Result<>(value, null);
    }

    public static <T> Result<T> failure(final Bulletin failure) {
        return new Result<>(null, failure);
    }

    public boolean isSuccess() {
        return failure == null;
    }

    /**
     * The failure, or null on success.
     */
    public Bulletin failure() {
        return failure;
    }

    /**
     * Keeps this outcome when both succeed; otherwise fails with every failure of the two.
     */
    public Result<T> aggregate(final Result<?> other) {
        if (other.isSuccess()) {
            return this;
        }
        if (isSuccess()) {
            return failure(other.failure);
        }
        return failure(Bulletin.Combined.of(ImmutableList.of(failure, other.failure)));
    }

    public <U> Result<U> then(final Supplier<Result<U>> next) {
        return isSuccess() ? next.get() : failure(failure);
    }

    public <U> Result<U> bind(final Function<? super T, Result<U>> next) {
        return isSuccess() ? next.apply(value) : failure(failure);
    }

    public Result<T> mapFailure(final Function<? super Bulletin, ? extends Bulletin> mapping) {
        return isSuccess() ? this : failure(mapping.apply(failure));
    }

    /**
     * The value, or a FailureException that carries the failure.
     */
    public T orThrow() {
        if (!isSuccess()) {
            throw new FailureException(failure);
        }
        return value;
    }

    @Override
    public String toString() {
        return isSuccess() ? "Success[" + value + "]" : "Failure[" + failure + "]";
    }

    public static final class FailureException extends RuntimeException {
        private final Bulletin bulletin;

        public FailureException(final Bulletin bulletin) {
            super(bulletin.toString());
            this.bulletin = bulletin;
        }

        public Bulletin bulletin() {
            return bulletin;
        }
    }
}
