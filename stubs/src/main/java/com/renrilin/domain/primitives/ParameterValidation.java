package com.renrilin.domain.primitives;

import com.google.common.collect.ImmutableList;
import com.renrilin.domain.primitives.bulletins.Bulletin;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's framework, which can't be had; written from its callers.
 *
 * The checks that value types run on their parameters. Each fails with an InvalidParameter that
 * names the parameter and the rule it broke.
 */
public final class ParameterValidation {
    /**
     * An HTML or XML tag, processing instruction, comment or declaration, such as {@code <b>},
     * {@code </script >} or {@code <!-- x -->}; a bare "a < b > c" is not markup.
     */
    private static final Pattern MARKUP = Pattern.compile("<(?:[/?]?[A-Za-z]|!)[^<>]*>");

    private ParameterValidation() {
    }

    public static Result<Unit> notNull(final Object value, final String name) {
        return check(value != null, name, "must not be null");
    }

    public static Result<Unit> notBlank(final String value, final String name) {
        return check(value != null && !value.isBlank(), name, "must not be blank");
    }

    /**
     * Null and blank values pass: only text that holds markup fails.
     */
    public static Result<Unit> containsNoMarkup(final String value, final String name) {
        return check(value == null || !MARKUP.matcher(value).find(), name, "must not contain markup");
    }

    public static Result<Unit> notEmpty(final Collection<?> value, final String name) {
        return check(value != null && !value.isEmpty(), name, "must not be empty");
    }

    private static Result<Unit> check(final boolean valid, final String name, final String rule) {
        return valid ? Result.success() : Result.failure(new InvalidParameter(name, rule));
    }

    public static final class InvalidParameter extends Bulletin {
        private final String parameter;
        private final String rule;

        public InvalidParameter(final String parameter, final String rule) {
            super(ImmutableList.of());
            this.parameter = parameter;
            this.rule = rule;
        }

        public String parameter() {
            return parameter;
        }

        public String rule() {
            return rule;
        }

        @Override
        protected List<?> arguments() {
            return Arrays.asList(parameter, rule);
        }
    }
}
