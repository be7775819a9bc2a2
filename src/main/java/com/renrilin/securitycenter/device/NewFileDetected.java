/*
 * Holds one file detection event as an immutable value made of an agent timestamp and a detection
 * source, each checked with notNull. There are three ways to build an instance. The public
 * constructor and Essence.create validate and throw on failure. tryCreate validates first, returns
 * a failed Result instead, and then builds the instance with checks skipped. The Dto converts a
 * string source before calling tryCreate. Every with method rebuilds through the public
 * constructor, so each route runs the same validate$$ checks.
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

public final class NewFileDetected extends FileDetectionEvent {
    private final Date agentTimestamp;
    private final DetectionSource detectionSource;

    public NewFileDetected(Date agentTimestamp, DetectionSource detectionSource) {
        this(agentTimestamp, detectionSource, true);
    }

    /**
     * requiresValidation is false only when tryCreate has already run validate$$, which avoids a
     * second check. Every other path tags the failure with the class name before orThrow raises
     * it.
     */
    private NewFileDetected(Date agentTimestamp, DetectionSource detectionSource, boolean requiresValidation) {
        this.agentTimestamp = agentTimestamp;
        this.detectionSource = detectionSource;

        if (requiresValidation) {
            validate$$(this.agentTimestamp, this.detectionSource)
                .mapFailure(NewFileDetected::mapValidationFailure)
                .orThrow();
        }
    }

    /**
     * The timestamp for when this event occurred in the time zone and without any offset this system's clock records
     * time.
     */
    @Override
    public final Date agentTimestamp() {
        return this.agentTimestamp;
    }

    /**
     * Detection source for the file.
     */
    @Override
    public final DetectionSource detectionSource() {
        return this.detectionSource;
    }

    /**
     * The timestamp for when this event occurred in the time zone and without any offset this system's clock records
     * time.
     */
    public final NewFileDetected withAgentTimestamp(Date value) {
        // Goes through the public constructor, so a null value throws here rather than giving a
        // failed Result.
        return new NewFileDetected(value, this.detectionSource);
    }

    /**
     * Detection source for the file.
     */
    public final NewFileDetected withDetectionSource(DetectionSource value) {
        return new NewFileDetected(this.agentTimestamp, value);
    }

    //==================================================================================================================
    // Validation
    //==================================================================================================================
    private static Bulletin mapValidationFailure(Bulletin failure) {
        // Wraps the inner failure with the simple class name so the message names NewFileDetected
        // as the value that failed.
        return CoreDomainMessages.valueValidationFailed(NewFileDetected.class.getSimpleName(), failure);
    }

    public static Result<NewFileDetected> tryCreate(Date agentTimestamp, DetectionSource detectionSource) {
        // Validation comes first, so bad input yields a failed Result without an exception. The
        // instance is then built with requiresValidation false.
        return validate$$(agentTimestamp, detectionSource)
            .then(() -> Result.success(new NewFileDetected(agentTimestamp, detectionSource, false)))
            .mapFailure(NewFileDetected::mapValidationFailure);
    }

    /**
     * Chains one notNull check per field onto an initial success. The string arguments are the
     * field names used to label each failure.
     */
    public static final Result<Unit> validate$$(Date agentTimestamp, DetectionSource detectionSource) {
        return Result.success()
            .aggregate(ParameterValidation.notNull(agentTimestamp, "agentTimestamp"))
            .aggregate(ParameterValidation.notNull(detectionSource, "detectionSource"));
    }

    //==================================================================================================================
    // Value Object Equality & Hashing
    //==================================================================================================================
    @Override
    public int hashCode() {
        return Objects.hashCode(
            this.agentTimestamp,
            this.detectionSource);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        // Exact class comparison; both fields are then compared with Guava's null-tolerant
        // Objects.equal.
        if (this.getClass() != obj.getClass()) return false;

        final NewFileDetected other = (NewFileDetected)obj;
        return Objects.equal(this.agentTimestamp, other.agentTimestamp) &&
            Objects.equal(this.detectionSource, other.detectionSource);
    }

    //==================================================================================================================
    // Data Transfer Object
    //==================================================================================================================
    public static final class Dto extends FileDetectionEvent.Dto {
        public Date agentTimestamp;
        public String detectionSource;

        public Result<NewFileDetected> tryCreate() {
            final StatusObserver status = new StatusObserver();

            // The source arrives as a string and is converted to DetectionSource, with any
            // conversion problem recorded on status. agentTimestamp is passed on unconverted.
            final DetectionSource detectionSource = ConversionUtils.conv(this.detectionSource, DetectionSource.class, status);

            // tryCreate runs inside status.bind, so its Result is tied to whatever the conversion
            // recorded.
            return status.bind(() -> NewFileDetected.tryCreate(
                this.agentTimestamp,
                detectionSource));
        }
    }

    //==================================================================================================================
    // Essence (Builder)
    //==================================================================================================================
    public static NewFileDetected.Essence from() {
        // Both fields start null, so create throws and tryCreate fails until both are set.
        return new NewFileDetected.Essence();
    }

    public NewFileDetected.Essence with() {
        return new NewFileDetected.Essence(this);
    }

    public static final class Essence {
        private Date agentTimestamp;
        private DetectionSource detectionSource;

        private Essence() {
        }

        private Essence(NewFileDetected original) {
            this.agentTimestamp = original.agentTimestamp;
            this.detectionSource = original.detectionSource;
        }

        /**
         * The timestamp for when this event occurred in the time zone and without any offset this system's clock records
         * time.
         */
        public NewFileDetected.Essence agentTimestamp(Date value) {
            this.agentTimestamp = value;
            return this;
        }

        /**
         * Detection source for the file.
         */
        public NewFileDetected.Essence detectionSource(DetectionSource value) {
            this.detectionSource = value;
            return this;
        }

        public Result<NewFileDetected> tryCreate() {
            return NewFileDetected.tryCreate(
                this.agentTimestamp,
                this.detectionSource);
        }

        /**
         * Throws on invalid fields, whereas tryCreate reports them as a failed Result.
         */
        public NewFileDetected create() {
            return new NewFileDetected(
                this.agentTimestamp,
                this.detectionSource,
                true);
        }
    }
}
