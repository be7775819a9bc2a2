package com.renrilin.domain.core;

import com.google.common.collect.ImmutableList;
import com.renrilin.domain.primitives.bulletins.Bulletin;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the maker's framework, which can't be had; written from its callers.
 *
 * The framework's own failure bulletins.
 */
public final class CoreDomainMessages {
    private CoreDomainMessages() {
    }

    /**
     * The named value was not created; the failures, with combined ones flattened, are the
     * details.
     */
    public static Bulletin valueValidationFailed(final String valueName, final Bulletin... failures) {
        final Bulletin combined = Bulletin.Combined.of(Arrays.asList(failures));
        final ImmutableList<Bulletin> details = combined instanceof Bulletin.Combined ? combined.details() : ImmutableList.of(combined);
        return new ValueValidationFailed(details, valueName);
    }

    public static Bulletin notImplemented(final String operation) {
        return new NotImplemented(operation);
    }

    public static final class ValueValidationFailed extends Bulletin {
        private final String valueName;

        public ValueValidationFailed(final ImmutableList<Bulletin> details, final String valueName) {
            super(details);
            this.valueName = valueName;
        }

        public String valueName() {
            return valueName;
        }

        @Override
        protected List<?> arguments() {
            return Collections.singletonList(valueName);
        }
    }

    public static final class NotImplemented extends Bulletin {
        private final String operation;

        public NotImplemented(final String operation) {
            super(ImmutableList.of());
            this.operation = operation;
        }

        public String operation() {
            return operation;
        }

        @Override
        protected List<?> arguments() {
            return Collections.singletonList(operation);
        }
    }

    /**
     * A name that is none of the enum type's constants.
     */
    public static final class UnknownEnumValue extends Bulletin {
        private final String enumType;
        private final String value;

        public UnknownEnumValue(final String enumType, final String value) {
            super(ImmutableList.of());
            this.enumType = enumType;
            this.value = value;
        }

        public String enumType() {
            return enumType;
        }

        public String value() {
            return value;
        }

        @Override
        protected List<?> arguments() {
            return Arrays.asList(enumType, value);
        }
    }

    /**
     * A message that could not be carried to its handler or whose reply could not be read.
     */
    public static final class DispatchFailed extends Bulletin {
        private final String reason;

        public DispatchFailed(final String reason) {
            super(ImmutableList.of());
            this.reason = reason;
        }

        public String reason() {
            return reason;
        }

        @Override
        protected List<?> arguments() {
            return Collections.singletonList(reason);
        }
    }
}
