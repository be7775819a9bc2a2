package com.renrilin.domain.core;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.StatusObserver;

import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * Stand-in for the maker's framework, which can't be had; written from its callers.
 *
 * Turns a Dto's fields into values. Each failure is recorded in the observer and gives null, or
 * is left out of a collection, so that one Dto reports all its failures at once.
 */
public final class ConversionUtils {
    private ConversionUtils() {
    }

    public static <D, T> T conv(final D dto, final Function<? super D, ? extends Result<? extends T>> conversion, final StatusObserver status) {
        return dto == null ? null : status.record(conversion.apply(dto));
    }

    public static <D, T> ImmutableList<T> conv(final List<D> dtos, final Function<? super D, ? extends Result<? extends T>> conversion, final StatusObserver status) {
        final ImmutableList.Builder<T> values = ImmutableList.builder();
        for (final D dto : dtos) {
            final T value = conv(dto, conversion, status);
            if (value != null) {
                values.add(value);
            }
        }
        return values.build();
    }

    /**
     * The constant of that name; null gives null.
     */
    public static <E extends Enum<E>> E conv(final String name, final Class<E> enumType, final StatusObserver status) {
        if (name == null) {
            return null;
        }
        try {
            return Enum.valueOf(enumType, name);
        } catch (IllegalArgumentException e) {
            return status.record(Result.failure(new CoreDomainMessages.UnknownEnumValue(enumType.getSimpleName(), name)));
        }
    }

    public static <E extends Enum<E>> ImmutableSet<E> conv(final Set<String> names, final Class<E> enumType, final StatusObserver status) {
        final ImmutableSet.Builder<E> values = ImmutableSet.builder();
        for (final String name : names) {
            final E value = conv(name, enumType, status);
            if (value != null) {
                values.add(value);
            }
        }
        return values.build();
    }
}
