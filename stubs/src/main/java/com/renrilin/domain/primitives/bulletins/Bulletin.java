package com.renrilin.domain.primitives.bulletins;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Stand-in for the maker's framework, which can't be had; written from its callers.
 *
 * A failure message. A bulletin is identified by its class, its arguments and the bulletins it
 * carries as details; the JSON form is given by PrimitivesJacksonModule and the product's module.
 */
public abstract class Bulletin {
    private final ImmutableList<Bulletin> details;

    protected Bulletin(final ImmutableList<Bulletin> details) {
        this.details = details == null ? ImmutableList.of() : details;
    }

    public ImmutableList<Bulletin> details() {
        return details;
    }

    /**
     * The values besides details that this bulletin carries, in order.
     */
    protected List<?> arguments() {
        return Collections.emptyList();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final Bulletin other = (Bulletin) obj;
        return details.equals(other.details) && arguments().equals(other.arguments());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), details, arguments());
    }

    @Override
    public String toString() {
        final List<?> arguments = arguments();
        return getClass().getSimpleName()
                + (arguments.isEmpty() ? "" : arguments.toString())
                + (details.isEmpty() ? "" : ": " + details);
    }

    /**
     * Several failures reported together, as Result.aggregate and StatusObserver gather them.
     */
    public static final class Combined extends Bulletin {
        public Combined(final ImmutableList<Bulletin> details) {
            super(details);
        }

        /**
         * One bulletin for all the given failures: the failure itself when there is one, else a
         * Combined that holds them, with nested Combined bulletins flattened.
         */
        public static Bulletin of(final Iterable<Bulletin> failures) {
            final List<Bulletin> flat = new ArrayList<>();
            for (final Bulletin failure : failures) {
                if (failure instanceof Combined) {
                    flat.addAll(failure.details());
                } else {
                    flat.add(failure);
                }
            }
            return flat.size() == 1 ? flat.get(0) : new Combined(ImmutableList.copyOf(flat));
        }
    }
}
