/*
 * Bundles a report id, an agent instance id, a non-empty list of device events and device metadata
 * into one immutable value. validate$$ runs on each construction path. The public constructor runs
 * it eagerly and throws, while tryCreate runs it first, returns a failed Result, and only then
 * builds the instance without repeating the checks. The Dto converts each nested event DTO and the
 * metadata DTO, reporting to one StatusObserver, before calling tryCreate. The Essence builder
 * keeps events in an ImmutableList.Builder, so they can be replaced wholesale or appended to
 * before build.
 */
package com.renrilin.securitycenter.stream;

import com.renrilin.domain.core.ConversionUtils;
import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.ParameterValidation;
import com.renrilin.domain.primitives.Preconditions;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.StatusObserver;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.domain.primitives.bulletins.Bulletin;
import com.renrilin.securitycenter.device.DeviceEvent;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

/**
 * Instances of this type convey device events reported by an endpoint agent, together with the device's metadata.
 */
public final class DeviceEventReport extends DeviceReport {
    private final String reportId;
    private final String agentInstanceId;
    private final ImmutableList<DeviceEvent> events;
    private final DeviceMetadata deviceMetadata;

    public DeviceEventReport(String reportId, String agentInstanceId, ImmutableList<DeviceEvent> events, DeviceMetadata deviceMetadata) {
        this(reportId, agentInstanceId, events, deviceMetadata, true);
    }

    /**
     * The flag is false only from tryCreate, which has already validated. Every other caller
     * passes true, so invalid input is tagged with the class name and thrown.
     */
    private DeviceEventReport(String reportId, String agentInstanceId, ImmutableList<DeviceEvent> events, DeviceMetadata deviceMetadata, boolean requiresValidation) {
        this.reportId = reportId;
        this.agentInstanceId = agentInstanceId;
        // events passes through Preconditions.select before being stored, and the validation below
        // reads the stored field, not the raw argument.
        this.events = Preconditions.select(events);
        this.deviceMetadata = deviceMetadata;

        if (requiresValidation) {
            validate$$(this.reportId, this.agentInstanceId, this.events, this.deviceMetadata)
                .mapFailure(DeviceEventReport::mapValidationFailure)
                .orThrow();
        }
    }

    /**
     * Identifies this report.
     */
    @Override
    public final String reportId() {
        return this.reportId;
    }

    /**
     * An identifier assigned by the endpoint agent to a specific instance of the agent.
     */
    @Override
    public final String agentInstanceId() {
        return this.agentInstanceId;
    }

    /**
     * The device events carried by this report.
     */
    public final ImmutableList<DeviceEvent> events() {
        // The stored ImmutableList is returned as is; callers cannot change it.
        return this.events;
    }

    /**
     * Provides information about the reporting device.
     */
    public final DeviceMetadata deviceMetadata() {
        return this.deviceMetadata;
    }

    /**
     * Identifies this report.
     */
    public final DeviceEventReport withReportId(String value) {
        return new DeviceEventReport(value, this.agentInstanceId, this.events, this.deviceMetadata);
    }

    /**
     * An identifier assigned by the endpoint agent to a specific instance of the agent.
     */
    public final DeviceEventReport withAgentInstanceId(String value) {
        return new DeviceEventReport(this.reportId, value, this.events, this.deviceMetadata);
    }

    /**
     * The device events carried by this report.
     */
    public final DeviceEventReport withEvents(ImmutableList<DeviceEvent> value) {
        // An empty list fails the notEmpty check, so the constructor throws.
        return new DeviceEventReport(this.reportId, this.agentInstanceId, value, this.deviceMetadata);
    }

    /**
     * Provides information about the reporting device.
     */
    public final DeviceEventReport withDeviceMetadata(DeviceMetadata value) {
        return new DeviceEventReport(this.reportId, this.agentInstanceId, this.events, value);
    }

    //==================================================================================================================
    // Validation
    //==================================================================================================================
    private static Bulletin mapValidationFailure(Bulletin failure) {
        return CoreDomainMessages.valueValidationFailed(DeviceEventReport.class.getSimpleName(), failure);
    }

    public static Result<DeviceEventReport> tryCreate(String reportId, String agentInstanceId, ImmutableList<DeviceEvent> events, DeviceMetadata deviceMetadata) {
        return validate$$(reportId, agentInstanceId, events, deviceMetadata)
            .then(() -> Result.success(new DeviceEventReport(reportId, agentInstanceId, events, deviceMetadata, false)))
            .mapFailure(DeviceEventReport::mapValidationFailure);
    }

    /**
     * events is the only parameter checked with notEmpty instead of notNull, so a report must
     * carry at least one event. For example, from() followed by create() with no events added
     * fails here.
     */
    public static final Result<Unit> validate$$(String reportId, String agentInstanceId, ImmutableList<DeviceEvent> events, DeviceMetadata deviceMetadata) {
        return Result.success()
            .aggregate(ParameterValidation.notNull(reportId, "reportId"))
            .aggregate(ParameterValidation.notNull(agentInstanceId, "agentInstanceId"))
            .aggregate(ParameterValidation.notEmpty(events, "events"))
            .aggregate(ParameterValidation.notNull(deviceMetadata, "deviceMetadata"));
    }

    //==================================================================================================================
    // Value Object Equality & Hashing
    //==================================================================================================================
    @Override
    public int hashCode() {
        // Guava combines all four fields, and list hashing follows element order, so the same
        // events in a different order usually hash differently.
        return Objects.hashCode(
            this.reportId,
            this.agentInstanceId,
            this.events,
            this.deviceMetadata);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (this.getClass() != obj.getClass()) return false;

        final DeviceEventReport other = (DeviceEventReport)obj;
        // Lists compare element by element in order, so two reports whose events are the same but
        // reordered are not equal.
        return Objects.equal(this.reportId, other.reportId) &&
            Objects.equal(this.agentInstanceId, other.agentInstanceId) &&
            Objects.equal(this.events, other.events) &&
            Objects.equal(this.deviceMetadata, other.deviceMetadata);
    }

    //==================================================================================================================
    // Data Transfer Object
    //==================================================================================================================
    public static final class Dto {
        public String reportId;
        public String agentInstanceId;
        /**
         * Final and initialised to an empty list, so it is never null; callers add to it rather
         * than assigning a new list.
         */
        public final List<DeviceEvent.Dto> events = new ArrayList<>();
        public DeviceMetadata.Dto deviceMetadata;

        public Result<DeviceEventReport> tryCreate() {
            final StatusObserver status = new StatusObserver();

            // Each event DTO goes through DeviceEvent.Dto::tryCreate and the metadata through its
            // own tryCreate. Both report to the same status, so nested problems are gathered
            // before the report itself is validated.
            final ImmutableList<DeviceEvent> events = ConversionUtils.conv(this.events, DeviceEvent.Dto::tryCreate, status);
            final DeviceMetadata deviceMetadata = ConversionUtils.conv(this.deviceMetadata, DeviceMetadata.Dto::tryCreate, status);

            return status.bind(() -> DeviceEventReport.tryCreate(
                this.reportId,
                this.agentInstanceId,
                events,
                deviceMetadata));
        }
    }

    //==================================================================================================================
    // Essence (Builder)
    //==================================================================================================================
    public static DeviceEventReport.Essence from() {
        return new DeviceEventReport.Essence();
    }

    public DeviceEventReport.Essence with() {
        return new DeviceEventReport.Essence(this);
    }

    public static final class Essence {
        private String reportId;
        private String agentInstanceId;
        /**
         * Kept as a builder rather than a list so the Consumer overload can append to it. build is
         * called afresh in tryCreate and create.
         */
        private ImmutableList.Builder<DeviceEvent> events;
        private DeviceMetadata deviceMetadata;

        private Essence() {
            // Starts empty, so a report built without adding events fails the notEmpty check.
            this.events = ImmutableList.builder();
        }

        private Essence(DeviceEventReport original) {
            this.reportId = original.reportId;
            this.agentInstanceId = original.agentInstanceId;
            // Copies the original events into a new builder, so later additions leave the original
            // report's list untouched.
            this.events = ImmutableList.<DeviceEvent>builder().addAll(original.events);
            this.deviceMetadata = original.deviceMetadata;
        }

        /**
         * Identifies this report.
         */
        public DeviceEventReport.Essence reportId(String value) {
            this.reportId = value;
            return this;
        }

        /**
         * An identifier assigned by the endpoint agent to a specific instance of the agent.
         */
        public DeviceEventReport.Essence agentInstanceId(String value) {
            this.agentInstanceId = value;
            return this;
        }

        public DeviceEventReport.Essence events(DeviceEvent... values) {
            // Replaces any events added so far with a fresh builder holding only these values. For
            // example, events(a) then events(b) leaves only b.
            this.events = ImmutableList.<DeviceEvent>builder().addAll(Iterators.forArray(values));
            return this;
        }

        public DeviceEventReport.Essence events(Collection<DeviceEvent> values) {
            this.events = ImmutableList.<DeviceEvent>builder().addAll(values);
            return this;
        }

        /**
         * Unlike the other two overloads, this hands the current builder to the action, so
         * whatever it adds is appended to the events already present.
         */
        public DeviceEventReport.Essence events(Consumer<ImmutableList.Builder<DeviceEvent>> action) {
            action.accept(this.events);
            return this;
        }

        /**
         * Provides information about the reporting device.
         */
        public DeviceEventReport.Essence deviceMetadata(DeviceMetadata value) {
            this.deviceMetadata = value;
            return this;
        }

        /**
         * Building does not consume the builder, so the Essence can be changed and built again
         * afterwards.
         */
        public Result<DeviceEventReport> tryCreate() {
            return DeviceEventReport.tryCreate(
                this.reportId,
                this.agentInstanceId,
                this.events.build(),
                this.deviceMetadata);
        }

        /**
         * Throws on invalid fields, whereas tryCreate returns a failed Result.
         */
        public DeviceEventReport create() {
            return new DeviceEventReport(
                this.reportId,
                this.agentInstanceId,
                this.events.build(),
                this.deviceMetadata,
                true);
        }
    }
}
