package com.renrilin.domain.primitives;

import com.renrilin.domain.primitives.bulletins.Bulletin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Stand-in for the maker's framework, which can't be had; written from its callers.
 *
 * Gathers the failures of the conversions that a Dto runs before it creates its value.
 */
public final class StatusObserver {
    private final List<Bulletin> failures = new ArrayList<>();

    /**
     * The result's value, or null after recording its failure.
     */
    public <T> T record(final Result<? extends T> result) {
        if (result.isSuccess()) {
            return result.orThrow();
        }
        failures.add(result.failure());
        return null;
    }

    /**
     * The supplier's result when nothing failed so far; else a failure that carries the recorded
     * failures and the supplier's own.
     */
    public <T> Result<T> bind(final Supplier<Result<T>> supplier) {
        final Result<T> result = supplier.get();
        if (failures.isEmpty()) {
            return result;
        }
        final List<Bulletin> all = new ArrayList<>(failures);
        if (!result.isSuccess()) {
            all.add(result.failure());
        }
        return Result.failure(Bulletin.Combined.of(all));
    }
}
