/*
 * Declares the security center's failure bulletins as nested Bulletin subclasses, each constructor
 * handing its list of causing bulletins to Bulletin. All but two carry nothing else, so they
 * differ only by class. InvalidCallerToken and RequestParseError also hold one string each and
 * override arguments() to return it as a one-element list. SecurityCenterJacksonModuleTest shows
 * these bulletins written with their own type$ id, extra fields and nested details.
 */
package com.renrilin.bulletins;

import com.renrilin.domain.primitives.bulletins.Bulletin;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

/**
 * The security center's own failure bulletins. Each carries the bulletins that led to it as its
 * details; SecurityCenterJacksonModule gives each its "SecurityCenterMessages.<Name>" JSON id.
 */
public final class SecurityCenterMessages {
    /**
     * Only the nested classes are meant to be instantiated, so the private constructor keeps the
     * holder from being created.
     */
    private SecurityCenterMessages() {
    }

    /**
     * Every plain bulletin below follows this shape: its only state is the details list passed to
     * Bulletin, which may be empty, as the tests pass ImmutableList.of().
     */
    public static final class CallerTokenNotPresent extends Bulletin {
        public CallerTokenNotPresent(final ImmutableList<Bulletin> details) {
            super(details);
        }
    }

    public static final class ContextParseError extends Bulletin {
        public ContextParseError(final ImmutableList<Bulletin> details) {
            super(details);
        }
    }

    public static final class EventAlreadySent extends Bulletin {
        public EventAlreadySent(final ImmutableList<Bulletin> details) {
            super(details);
        }
    }

    public static final class EventIndexDidNotExist extends Bulletin {
        public EventIndexDidNotExist(final ImmutableList<Bulletin> details) {
            super(details);
        }
    }

    public static final class EventIndexNotAdded extends Bulletin {
        public EventIndexNotAdded(final ImmutableList<Bulletin> details) {
            super(details);
        }
    }

    public static final class EventIndexWriteError extends Bulletin {
        public EventIndexWriteError(final ImmutableList<Bulletin> details) {
            super(details);
        }
    }

    public static final class InvalidClientData extends Bulletin {
        public InvalidClientData(final ImmutableList<Bulletin> details) {
            super(details);
        }
    }

    public static final class InvalidServerData extends Bulletin {
        public InvalidServerData(final ImmutableList<Bulletin> details) {
            super(details);
        }
    }

    public static final class ParsingError extends Bulletin {
        public ParsingError(final ImmutableList<Bulletin> details) {
            super(details);
        }
    }

    public static final class PostgresClassNotFound extends Bulletin {
        public PostgresClassNotFound(final ImmutableList<Bulletin> details) {
            super(details);
        }
    }

    public static final class PostgreSqlError extends Bulletin {
        public PostgreSqlError(final ImmutableList<Bulletin> details) {
            super(details);
        }
    }

    public static final class RequestIoException extends Bulletin {
        public RequestIoException(final ImmutableList<Bulletin> details) {
            super(details);
        }
    }

    public static final class ResponseIoException extends Bulletin {
        public ResponseIoException(final ImmutableList<Bulletin> details) {
            super(details);
        }
    }

    public static final class ResultParseError extends Bulletin {
        public ResultParseError(final ImmutableList<Bulletin> details) {
            super(details);
        }
    }

    public static final class S3FailedCompression extends Bulletin {
        public S3FailedCompression(final ImmutableList<Bulletin> details) {
            super(details);
        }
    }

    public static final class S3FailedDeleteVersion extends Bulletin {
        public S3FailedDeleteVersion(final ImmutableList<Bulletin> details) {
            super(details);
        }
    }

    public static final class S3FailedKeyReads extends Bulletin {
        public S3FailedKeyReads(final ImmutableList<Bulletin> details) {
            super(details);
        }
    }

    public static final class S3InvalidEvent extends Bulletin {
        public S3InvalidEvent(final ImmutableList<Bulletin> details) {
            super(details);
        }
    }

    public static final class S3IoException extends Bulletin {
        public S3IoException(final ImmutableList<Bulletin> details) {
            super(details);
        }
    }

    public static final class S3NoBucketError extends Bulletin {
        public S3NoBucketError(final ImmutableList<Bulletin> details) {
            super(details);
        }
    }

    public static final class S3ReadError extends Bulletin {
        public S3ReadError(final ImmutableList<Bulletin> details) {
            super(details);
        }
    }

    public static final class S3StreamEventTooBig extends Bulletin {
        public S3StreamEventTooBig(final ImmutableList<Bulletin> details) {
            super(details);
        }
    }

    public static final class S3WriteError extends Bulletin {
        public S3WriteError(final ImmutableList<Bulletin> details) {
            super(details);
        }
    }

    /**
     * AwsClientsTest returns this from a handler to check that a failure crosses HTTP as an equal
     * bulletin of the same class with its nested details.
     */
    public static final class SubscriberDidNotExist extends Bulletin {
        public SubscriberDidNotExist(final ImmutableList<Bulletin> details) {
            super(details);
        }
    }

    public static final class UnexpectedException extends Bulletin {
        public UnexpectedException(final ImmutableList<Bulletin> details) {
            super(details);
        }
    }

    /**
     * Adds the rejected caller token to the bulletin; in JSON it appears as a callerToken field
     * beside type$ and details.
     */
    public static final class InvalidCallerToken extends Bulletin {
        private final String callerToken;

        public InvalidCallerToken(final ImmutableList<Bulletin> details, final String callerToken) {
            super(details);
            this.callerToken = callerToken;
        }

        public String callerToken() {
            return callerToken;
        }

        /**
         * The token is the single argument; singletonList is immutable and accepts null, so a null
         * token gives a one-element list holding null.
         */
        @Override
        protected List<?> arguments() {
            return Collections.singletonList(callerToken);
        }
    }

    /**
     * Same shape as InvalidCallerToken, but the extra string is a reason, such as "truncated" in
     * the JSON test.
     */
    public static final class RequestParseError extends Bulletin {
        private final String reason;

        public RequestParseError(final ImmutableList<Bulletin> details, final String reason) {
            super(details);
            this.reason = reason;
        }

        public String reason() {
            return reason;
        }

        /**
         * Returns the reason as the only argument, in the same one-element list as
         * InvalidCallerToken.
         */
        @Override
        protected List<?> arguments() {
            return Collections.singletonList(reason);
        }
    }
}
