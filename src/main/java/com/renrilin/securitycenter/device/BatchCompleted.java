/*
 * Models an immutable event marking that a batch finished, holding the agent's timestamp and the
 * batch's cutoff timestamp. Validation only requires both dates to be non-null; no ordering
 * between them is checked. Construction either throws through the validating constructor and
 * Essence.create(), or returns a Result through tryCreate, which both the Dto and
 * Essence.tryCreate use. withAgentTimestamp and withBatchCutoffTimestamp return new validated
 * events.
 */
package com.renrilin.securitycenter.device;

import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.ParameterValidation;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.StatusObserver;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.domain.primitives.bulletins.Bulletin;

import java.util.Date;

public final class BatchCompleted extends DeviceEvent {
    private final     Date   agentTimestamp;
    private final     Date   batchCutoffTimestamp;

    @Override
    public final Date  agentTimestamp() { return agentTimestamp; }

    public final Date  batchCutoffTimestamp() { return batchCutoffTimestamp; }

    public BatchCompleted(final Date agentTimestamp, final Date batchCutoffTimestamp) {
        this(agentTimestamp, batchCutoffTimestamp, true);
    }

    /**
     * tryCreate calls this with false after running validate$$ itself, so the checks run once per
     * path; every other path passes true.
     */
    private BatchCompleted(final Date agentTimestamp, final Date batchCutoffTimestamp, final boolean requiresValidation) {
        this.agentTimestamp = agentTimestamp;
        this.batchCutoffTimestamp = batchCutoffTimestamp;

        if (requiresValidation) {
            validate$$(this.agentTimestamp, this.batchCutoffTimestamp).mapFailure(BatchCompleted::mapValidationFailure).orThrow();
        }
    }

    public final BatchCompleted withAgentTimestamp(final Date value) {
        return new BatchCompleted(value, this.batchCutoffTimestamp);
    }

    /**
     * Builds a new event through the public constructor, so a null cutoff throws.
     */
    public final BatchCompleted withBatchCutoffTimestamp(final Date value) {
        return new BatchCompleted(this.agentTimestamp, value);
    }

    private static Bulletin mapValidationFailure(final Bulletin failure) {
        return CoreDomainMessages.valueValidationFailed(BatchCompleted.class.getSimpleName(), failure);
    }

    /**
     * For example, tryCreate(now, null) fails on batchCutoffTimestamp. mapValidationFailure wraps
     * that failure with the name BatchCompleted, and no event is built.
     */
    public static Result<BatchCompleted> tryCreate(final Date agentTimestamp, final Date batchCutoffTimestamp) {
        return validate$$(agentTimestamp, batchCutoffTimestamp)
            .then(() -> Result.success(new BatchCompleted(agentTimestamp, batchCutoffTimestamp, false)))
            .mapFailure(BatchCompleted::mapValidationFailure);
    }

    /**
     * Both notNull checks are evaluated as arguments before aggregation, so a call with two nulls
     * evaluates both.
     */
    public static final Result<Unit> validate$$(final Date agentTimestamp, final Date batchCutoffTimestamp) {
        return Result.success()
                .aggregate(ParameterValidation.notNull(agentTimestamp, "agentTimestamp"))
                .aggregate(ParameterValidation.notNull(batchCutoffTimestamp, "batchCutoffTimestamp"));
    }

    @Override
    public int hashCode() {
        return com.google.common.base.Objects.hashCode(agentTimestamp, batchCutoffTimestamp);
    }

    /**
     * Matches the exact runtime class and both dates by null-safe equality, consistent with
     * hashCode over the same fields.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        final BatchCompleted other = (BatchCompleted) obj;
        return com.google.common.base.Objects.equal(this.agentTimestamp, other.agentTimestamp)
                && com.google.common.base.Objects.equal(this.batchCutoffTimestamp, other.batchCutoffTimestamp);
    }

    public static final class Dto extends DeviceEvent.Dto {
        public Date agentTimestamp;
        public Date batchCutoffTimestamp;

        /**
         * Both fields already have domain types, so nothing is converted; the new observer is only
         * passed through bind with the factory call.
         */
        public Result<BatchCompleted> tryCreate() {
            final StatusObserver status = new StatusObserver();
            return status.bind(() -> BatchCompleted.tryCreate(
                agentTimestamp,
                batchCutoffTimestamp
            ));
        }
    }

    public static Essence from()
    {
        return new Essence();
    }

    public Essence with()
    {
        return new Essence(this);
    }

    /**
     * Mutable and unchecked until tryCreate or create, so fields may be set in any order or left
     * null.
     */
    public static final class Essence {
        private Date agentTimestamp;
        private Date batchCutoffTimestamp;

        public Essence agentTimestamp(final Date value)
        {
            this.agentTimestamp = value;
            return this;
        }

        public Essence batchCutoffTimestamp(final Date value)
        {
            this.batchCutoffTimestamp = value;
            return this;
        }

        public Result<BatchCompleted> tryCreate()
        {
            return BatchCompleted.tryCreate(
                this.agentTimestamp,
                this.batchCutoffTimestamp
            );
        }

        /**
         * Uses the validating constructor, so a missing date throws here.
         */
        public BatchCompleted create()
        {
            return new BatchCompleted(
                this.agentTimestamp,
                this.batchCutoffTimestamp,
                true
            );
        }

        private Essence() { }

        private Essence(BatchCompleted source) {
            this.agentTimestamp = source.agentTimestamp;
            this.batchCutoffTimestamp = source.batchCutoffTimestamp;
        }
    }

}
