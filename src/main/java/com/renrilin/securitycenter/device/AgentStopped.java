/*
 * Models an immutable record that an agent instance stopped, holding the agent's timestamp, an
 * instance identifier and an AgentStopReason. Every path runs validate$$, which only requires the
 * three values to be non-null. The public constructor and Essence.create() throw via orThrow on
 * failure, while the static tryCreate returns a failed Result. The Dto takes the reason as text
 * and converts it to the enum before going through tryCreate. Essence collects values in any order
 * before building, and the with* methods return new validated events.
 */
package com.renrilin.securitycenter.device;

import com.renrilin.domain.core.ConversionUtils;
import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.ParameterValidation;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.StatusObserver;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.domain.primitives.bulletins.Bulletin;

import java.util.Date;

public final class AgentStopped extends DeviceEvent {
    private final     Date                                                                     agentTimestamp;
    private final     String                                                                   instanceId;
    private final     AgentStopReason                                                          reason;

    @Override
    public final Date  agentTimestamp() { return agentTimestamp; }

    public final String    instanceId() { return instanceId; }

    public final AgentStopReason    reason() { return reason; }

    public AgentStopped(final Date agentTimestamp, final String instanceId, final AgentStopReason reason) {
        this(agentTimestamp, instanceId, reason, true);
    }

    /**
     * Assigns the fields first, then validates the stored values when requiresValidation is true.
     * tryCreate passes false because it has already validated the same arguments.
     */
    private AgentStopped(final Date agentTimestamp, final String instanceId, final AgentStopReason reason, final boolean requiresValidation) {
        this.agentTimestamp = agentTimestamp;
        this.instanceId = instanceId;
        this.reason = reason;

        if (requiresValidation) {
            validate$$(this.agentTimestamp, this.instanceId, this.reason).mapFailure(AgentStopped::mapValidationFailure).orThrow();
        }
    }

    public final AgentStopped withAgentTimestamp(final Date value) {
        return new AgentStopped(value, this.instanceId, this.reason);
    }

    public final AgentStopped withInstanceId(final String value) {
        return new AgentStopped(this.agentTimestamp, value, this.reason);
    }

    /**
     * Rebuilds through the public constructor, so withReason(null) throws instead of producing an
     * event without a reason.
     */
    public final AgentStopped withReason(final AgentStopReason value) {
        return new AgentStopped(this.agentTimestamp, this.instanceId, value);
    }

    /**
     * Gives each failure the class name AgentStopped as context, so one message identifies the
     * rejected event type.
     */
    private static Bulletin mapValidationFailure(final Bulletin failure) {
        return CoreDomainMessages.valueValidationFailed(AgentStopped.class.getSimpleName(), failure);
    }

    /**
     * The constructor in the lambda runs only after validation succeeds. With a null reason, the
     * Result fails with a message wrapped by mapValidationFailure, and no event is built.
     */
    public static Result<AgentStopped> tryCreate(final Date agentTimestamp, final String instanceId, final AgentStopReason reason) {
        return validate$$(agentTimestamp, instanceId, reason)
            .then(() -> Result.success(new AgentStopped(agentTimestamp, instanceId, reason, false)))
            .mapFailure(AgentStopped::mapValidationFailure);
    }

    /**
     * Reason is an enum, so it gets no text check, only the null check. All three notNull calls
     * are evaluated as arguments before being aggregated.
     */
    public static final Result<Unit> validate$$(final Date agentTimestamp, final String instanceId, final AgentStopReason reason) {
        return Result.success()
                .aggregate(ParameterValidation.notNull(agentTimestamp, "agentTimestamp"))
                .aggregate(ParameterValidation.notNull(instanceId, "instanceId"))
                .aggregate(ParameterValidation.notNull(reason, "reason"));
    }

    @Override
    public int hashCode() {
        return com.google.common.base.Objects.hashCode(agentTimestamp, instanceId, reason);
    }

    /**
     * Requires the exact runtime class and null-safe comparison of the same three fields that
     * hashCode uses, so equal events hash alike.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        final AgentStopped other = (AgentStopped) obj;
        return com.google.common.base.Objects.equal(this.agentTimestamp, other.agentTimestamp)
                && com.google.common.base.Objects.equal(this.instanceId, other.instanceId)
                && com.google.common.base.Objects.equal(this.reason, other.reason);
    }

    public static final class Dto extends DeviceEvent.Dto {
        public Date agentTimestamp;
        public String instanceId;
        /**
         * Kept as a string so serialized input can name the reason; tryCreate turns it into an
         * AgentStopReason.
         */
        public String reason;

        /**
         * The conversion runs first and writes into status. bind then wraps the factory call using
         * that same observer, so conversion problems belong to this result.
         */
        public Result<AgentStopped> tryCreate() {
            final StatusObserver status = new StatusObserver();
            final AgentStopReason reason = ConversionUtils.conv(this.reason, AgentStopReason.class, status);
            return status.bind(() -> AgentStopped.tryCreate(
                agentTimestamp,
                instanceId,
                reason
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

    public static final class Essence {
        private Date agentTimestamp;
        private String instanceId;
        private AgentStopReason reason;

        public Essence agentTimestamp(final Date value)
        {
            this.agentTimestamp = value;
            return this;
        }

        public Essence instanceId(final String value)
        {
            this.instanceId = value;
            return this;
        }

        public Essence reason(final AgentStopReason value)
        {
            this.reason = value;
            return this;
        }

        public Result<AgentStopped> tryCreate()
        {
            return AgentStopped.tryCreate(
                this.agentTimestamp,
                this.instanceId,
                this.reason
            );
        }

        /**
         * Goes through the validating constructor, so unset fields throw rather than returning a
         * failed Result.
         */
        public AgentStopped create()
        {
            return new AgentStopped(
                this.agentTimestamp,
                this.instanceId,
                this.reason,
                true
            );
        }

        private Essence() { }

        private Essence(AgentStopped source) {
            this.agentTimestamp = source.agentTimestamp;
            this.instanceId = source.instanceId;
            this.reason = source.reason;
        }
    }

}
