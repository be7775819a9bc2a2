/*
 * Models an immutable detection event recording that a file was modified, carrying the agent
 * timestamp, the detection source and a count. The public constructor and the with copiers
 * validate and throw. tryCreate and tryCreateSafely validate first and return a Result, then call
 * the private constructor with validation off. tryCreateSafely takes a boxed count, so the Dto,
 * whose count may be null, can reach validation without unboxing first. Essence is a mutable
 * builder that ends in tryCreate or create.
 */
package com.renrilin.securitycenter.device;

import com.renrilin.domain.core.ConversionUtils;
import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.ParameterValidation;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.StatusObserver;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.domain.primitives.bulletins.Bulletin;
import com.google.common.base.Objects;

import java.util.Date;

/**
 * Denotes that something was modified.
 */
public final class FileModified extends FileDetectionEvent {
    private final Date agentTimestamp;
    private final DetectionSource detectionSource;
    /**
     * Primitive, so a stored count is never null; validate$$ enforces no range on it.
     */
    private final int count;

    /**
     * Validating constructor; failures end in orThrow.
     */
    public FileModified(Date agentTimestamp, DetectionSource detectionSource, int count) {
        this(agentTimestamp, detectionSource, count, true);
    }

    private FileModified(Date agentTimestamp, DetectionSource detectionSource, int count, boolean requiresValidation) {
        this.agentTimestamp = agentTimestamp;
        this.detectionSource = detectionSource;
        this.count = count;

        // Checks the assigned values; the int count is boxed for validate$$, so its notNull check
        // always gets a value here.
        if (requiresValidation)
            validate$$(this.agentTimestamp, this.detectionSource, this.count).mapFailure(FileModified::mapValidationFailure).orThrow();
    }

    @Override
    public final Date agentTimestamp() {
        return this.agentTimestamp;
    }

    @Override
    public final DetectionSource detectionSource() {
        return this.detectionSource;
    }

    public final int count() {
        return this.count;
    }

    public final FileModified withAgentTimestamp(Date value) {
        return new FileModified(value, this.detectionSource, this.count);
    }

    public final FileModified withDetectionSource(DetectionSource value) {
        return new FileModified(this.agentTimestamp, value, this.count);
    }

    public final FileModified withCount(int value) {
        return new FileModified(this.agentTimestamp, this.detectionSource, value);
    }

    /**
     * Wraps field bulletins in a valueValidationFailed bulletin tagged FileModified.
     */
    private static Bulletin mapValidationFailure(Bulletin failure) {
        return CoreDomainMessages.valueValidationFailed("FileModified", failure);
    }

    /**
     * This is a safe constructor function that will validate all parameters prior to calling the private data constructor.
     */
    public static Result<FileModified> tryCreate(Date agentTimestamp, DetectionSource detectionSource, int count) {
        // The int count is boxed on its way into validate$$, so only the timestamp and source
        // checks depend on what the caller passes.
        return validate$$(agentTimestamp, detectionSource, count)
                .then(() -> Result.success(new FileModified(agentTimestamp, detectionSource, count, false)))
                .mapFailure(FileModified::mapValidationFailure);
    }

    /**
     * Boxed variant: count is unboxed only inside the lambda given to then, not at the call, so a
     * null count first meets the notNull check in validate$$.
     */
    public static Result<FileModified> tryCreateSafely(Date agentTimestamp, DetectionSource detectionSource, Integer count) {
        return validate$$(agentTimestamp, detectionSource, count)
                .then(() -> Result.success(new FileModified(agentTimestamp, detectionSource, count.intValue(), false)))
                .mapFailure(FileModified::mapValidationFailure);
    }

    /**
     * Takes Integer so that int and Integer callers share it; each of the three parameters is
     * checked only for null.
     */
    public static final Result<Unit> validate$$(Date agentTimestamp, DetectionSource detectionSource, Integer count) {
        return Result.success()
                .aggregate(ParameterValidation.notNull(agentTimestamp, "agentTimestamp"))
                .aggregate(ParameterValidation.notNull(detectionSource, "detectionSource"))
                .aggregate(ParameterValidation.notNull(count, "count"));
    }

    @Override
    public int hashCode() {
        // Boxes count and hashes the same three fields that equals compares.
        return Objects.hashCode(this.agentTimestamp, this.detectionSource, this.count);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        FileModified other = (FileModified) obj;
        return Objects.equal(this.agentTimestamp, other.agentTimestamp) && Objects.equal(this.detectionSource, other.detectionSource)
                && Objects.equal(this.count, other.count);
    }

    public static Essence from() {
        return new Essence();
    }

    public Essence with() {
        return new Essence(this);
    }

    /**
     * Input shape with the source as a String and a nullable Integer count.
     */
    public static final class Dto extends FileDetectionEvent.Dto {
        public Date agentTimestamp;
        public String detectionSource;
        public Integer count;

        /**
         * Converts the source name to DetectionSource with status and calls tryCreateSafely inside
         * status.bind, which is why the boxed count is passed through unchanged.
         */
        public Result<FileModified> tryCreate() {
            StatusObserver status = new StatusObserver();
            DetectionSource detectionSource = ConversionUtils.conv(this.detectionSource, DetectionSource.class, status);
            return status.bind(() -> tryCreateSafely(this.agentTimestamp, detectionSource, this.count));
        }
    }

    public static final class Essence {
        private Date agentTimestamp;
        private DetectionSource detectionSource;
        /**
         * Primitive, so a fresh Essence starts with count 0 rather than null.
         */
        private int count;

        private Essence() {
        }

        private Essence(FileModified original) {
            this.agentTimestamp = original.agentTimestamp;
            this.detectionSource = original.detectionSource;
            this.count = original.count;
        }

        public Essence agentTimestamp(Date value) {
            this.agentTimestamp = value;
            return this;
        }

        public Essence detectionSource(DetectionSource value) {
            this.detectionSource = value;
            return this;
        }

        public Essence count(int value) {
            this.count = value;
            return this;
        }

        /**
         * Returns check failures as a Result, whereas create goes through the throwing public
         * constructor.
         */
        public Result<FileModified> tryCreate() {
            return FileModified.tryCreate(this.agentTimestamp, this.detectionSource, this.count);
        }

        public FileModified create() {
            return new FileModified(this.agentTimestamp, this.detectionSource, this.count);
        }
    }
}
