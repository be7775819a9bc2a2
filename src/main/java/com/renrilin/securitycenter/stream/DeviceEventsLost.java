/*
 * Records that device events were lost as one immutable value with seven fields. It holds
 * service-side context (a service timestamp, cloud, tenant and device identifiers, and the sending
 * address), the agent timestamp and a LostDeviceEventReport. Each construction path runs
 * validate$$: the public constructor, every with method, tryCreate, the Dto and the Essence
 * builder. The constructor paths throw on failure, while tryCreate returns a failed Result and
 * only then builds the instance with checks skipped. Equality and hashing cover all seven fields.
 */
package com.renrilin.securitycenter.stream;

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
 * Indicates that device events have been lost.
 */
public final class DeviceEventsLost extends EndpointAgentEvent {
    private final Date serviceTimestamp;
    private final String cloudUid;
    private final String tenantUid;
    private final String deviceUid;
    private final String sendingIpAddress;
    private final Date agentTimestamp;
    private final LostDeviceEventReport report;

    public DeviceEventsLost(Date serviceTimestamp, String cloudUid, String tenantUid, String deviceUid, String sendingIpAddress, Date agentTimestamp, LostDeviceEventReport report) {
        this(serviceTimestamp, cloudUid, tenantUid, deviceUid, sendingIpAddress, agentTimestamp, report, true);
    }

    /**
     * The flag is false only from tryCreate, which has already validated. Every other caller
     * passes true, so invalid input is tagged with the class name by mapValidationFailure and
     * thrown by orThrow.
     */
    private DeviceEventsLost(Date serviceTimestamp, String cloudUid, String tenantUid, String deviceUid, String sendingIpAddress, Date agentTimestamp, LostDeviceEventReport report, boolean requiresValidation) {
        this.serviceTimestamp = serviceTimestamp;
        this.cloudUid = cloudUid;
        this.tenantUid = tenantUid;
        this.deviceUid = deviceUid;
        this.sendingIpAddress = sendingIpAddress;
        this.agentTimestamp = agentTimestamp;
        this.report = report;

        if (requiresValidation) {
            validate$$(this.serviceTimestamp, this.cloudUid, this.tenantUid, this.deviceUid, this.sendingIpAddress, this.agentTimestamp, this.report)
                .mapFailure(DeviceEventsLost::mapValidationFailure)
                .orThrow();
        }
    }

    /**
     * The date and time when the service received the report.
     */
    @Override
    public final Date serviceTimestamp() {
        return this.serviceTimestamp;
    }

    @Override
    public final String cloudUid() {
        return this.cloudUid;
    }

    @Override
    public final String tenantUid() {
        return this.tenantUid;
    }

    @Override
    public final String deviceUid() {
        return this.deviceUid;
    }

    @Override
    public final String sendingIpAddress() {
        return this.sendingIpAddress;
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
     * The report describing the lost device events.
     */
    public final LostDeviceEventReport report() {
        return this.report;
    }

    /**
     * The date and time when the service received the report.
     */
    public final DeviceEventsLost withServiceTimestamp(Date value) {
        // Each with method rebuilds through the public constructor, so all seven checks run again
        // on the copy, and an invalid new value throws instead of returning a Result.
        return new DeviceEventsLost(value, this.cloudUid, this.tenantUid, this.deviceUid, this.sendingIpAddress, this.agentTimestamp, this.report);
    }

    public final DeviceEventsLost withCloudUid(String value) {
        return new DeviceEventsLost(this.serviceTimestamp, value, this.tenantUid, this.deviceUid, this.sendingIpAddress, this.agentTimestamp, this.report);
    }

    public final DeviceEventsLost withTenantUid(String value) {
        return new DeviceEventsLost(this.serviceTimestamp, this.cloudUid, value, this.deviceUid, this.sendingIpAddress, this.agentTimestamp, this.report);
    }

    public final DeviceEventsLost withDeviceUid(String value) {
        return new DeviceEventsLost(this.serviceTimestamp, this.cloudUid, this.tenantUid, value, this.sendingIpAddress, this.agentTimestamp, this.report);
    }

    public final DeviceEventsLost withSendingIpAddress(String value) {
        // The new address is checked only by containsNoMarkup during the rebuild, unlike the other
        // fields, which go through notNull.
        return new DeviceEventsLost(this.serviceTimestamp, this.cloudUid, this.tenantUid, this.deviceUid, value, this.agentTimestamp, this.report);
    }

    /**
     * The timestamp for when this event occurred in the time zone and without any offset this system's clock records
     * time.
     */
    public final DeviceEventsLost withAgentTimestamp(Date value) {
        return new DeviceEventsLost(this.serviceTimestamp, this.cloudUid, this.tenantUid, this.deviceUid, this.sendingIpAddress, value, this.report);
    }

    /**
     * The report describing the lost device events.
     */
    public final DeviceEventsLost withReport(LostDeviceEventReport value) {
        return new DeviceEventsLost(this.serviceTimestamp, this.cloudUid, this.tenantUid, this.deviceUid, this.sendingIpAddress, this.agentTimestamp, value);
    }

    //==================================================================================================================
    // Validation
    //==================================================================================================================
    private static Bulletin mapValidationFailure(Bulletin failure) {
        // Prefixes the inner failure with the simple class name so the message identifies
        // DeviceEventsLost as the value that failed.
        return CoreDomainMessages.valueValidationFailed(DeviceEventsLost.class.getSimpleName(), failure);
    }

    public static Result<DeviceEventsLost> tryCreate(Date serviceTimestamp, String cloudUid, String tenantUid, String deviceUid, String sendingIpAddress, Date agentTimestamp, LostDeviceEventReport report) {
        // Validation runs before construction, so bad input yields a failed Result rather than an
        // exception. The instance is then built with requiresValidation false to avoid checking
        // twice.
        return validate$$(serviceTimestamp, cloudUid, tenantUid, deviceUid, sendingIpAddress, agentTimestamp, report)
            .then(() -> Result.success(new DeviceEventsLost(serviceTimestamp, cloudUid, tenantUid, deviceUid, sendingIpAddress, agentTimestamp, report, false)))
            .mapFailure(DeviceEventsLost::mapValidationFailure);
    }

    /**
     * sendingIpAddress is the only field validated with containsNoMarkup; the other six use
     * notNull. The string arguments are the field names that label each failure.
     */
    public static final Result<Unit> validate$$(Date serviceTimestamp, String cloudUid, String tenantUid, String deviceUid, String sendingIpAddress, Date agentTimestamp, LostDeviceEventReport report) {
        return Result.success()
            .aggregate(ParameterValidation.notNull(serviceTimestamp, "serviceTimestamp"))
            .aggregate(ParameterValidation.notNull(cloudUid, "cloudUid"))
            .aggregate(ParameterValidation.notNull(tenantUid, "tenantUid"))
            .aggregate(ParameterValidation.notNull(deviceUid, "deviceUid"))
            .aggregate(ParameterValidation.containsNoMarkup(sendingIpAddress, "sendingIpAddress"))
            .aggregate(ParameterValidation.notNull(agentTimestamp, "agentTimestamp"))
            .aggregate(ParameterValidation.notNull(report, "report"));
    }

    //==================================================================================================================
    // Value Object Equality & Hashing
    //==================================================================================================================
    @Override
    public int hashCode() {
        // Guava's Objects.hashCode combines all seven fields in a fixed order, matching the fields
        // compared in equals, so equal instances hash alike.
        return Objects.hashCode(
            this.serviceTimestamp,
            this.cloudUid,
            this.tenantUid,
            this.deviceUid,
            this.sendingIpAddress,
            this.agentTimestamp,
            this.report);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        // Exact class comparison, followed by a null-tolerant comparison of every field through
        // Guava's Objects.equal.
        if (this.getClass() != obj.getClass()) return false;

        final DeviceEventsLost other = (DeviceEventsLost)obj;
        return Objects.equal(this.serviceTimestamp, other.serviceTimestamp) &&
            Objects.equal(this.cloudUid, other.cloudUid) &&
            Objects.equal(this.tenantUid, other.tenantUid) &&
            Objects.equal(this.deviceUid, other.deviceUid) &&
            Objects.equal(this.sendingIpAddress, other.sendingIpAddress) &&
            Objects.equal(this.agentTimestamp, other.agentTimestamp) &&
            Objects.equal(this.report, other.report);
    }

    //==================================================================================================================
    // Data Transfer Object
    //==================================================================================================================
    public static final class Dto extends EndpointAgentEvent.Dto {
        public Date serviceTimestamp;
        public String cloudUid;
        public String tenantUid;
        public String deviceUid;
        public String sendingIpAddress;
        public Date agentTimestamp;
        /**
         * The report is the only nested DTO needing conversion. The other six fields pass straight
         * into tryCreate, where validation catches nulls and markup.
         */
        public LostDeviceEventReport.Dto report;

        public Result<DeviceEventsLost> tryCreate() {
            final StatusObserver status = new StatusObserver();

            // The report DTO is converted through LostDeviceEventReport.Dto::tryCreate, with any
            // problem recorded on status before the outer validation.
            final LostDeviceEventReport report = ConversionUtils.conv(this.report, LostDeviceEventReport.Dto::tryCreate, status);

            // tryCreate runs inside status.bind, so its Result is tied to whatever the report
            // conversion recorded.
            return status.bind(() -> DeviceEventsLost.tryCreate(
                this.serviceTimestamp,
                this.cloudUid,
                this.tenantUid,
                this.deviceUid,
                this.sendingIpAddress,
                this.agentTimestamp,
                report));
        }
    }

    //==================================================================================================================
    // Essence (Builder)
    //==================================================================================================================
    public static DeviceEventsLost.Essence from() {
        return new DeviceEventsLost.Essence();
    }

    public DeviceEventsLost.Essence with() {
        // Seeds a builder with this instance's fields, so callers change only what differs and
        // rebuild.
        return new DeviceEventsLost.Essence(this);
    }

    public static final class Essence {
        private Date serviceTimestamp;
        private String cloudUid;
        private String tenantUid;
        private String deviceUid;
        private String sendingIpAddress;
        private Date agentTimestamp;
        private LostDeviceEventReport report;

        /**
         * All fields start null, so tryCreate fails six notNull checks until those fields are set.
         */
        private Essence() {
        }

        /**
         * Copies every field, including the report reference, so calling create with no setters in
         * between yields an instance equal to the original.
         */
        private Essence(DeviceEventsLost original) {
            this.serviceTimestamp = original.serviceTimestamp;
            this.cloudUid = original.cloudUid;
            this.tenantUid = original.tenantUid;
            this.deviceUid = original.deviceUid;
            this.sendingIpAddress = original.sendingIpAddress;
            this.agentTimestamp = original.agentTimestamp;
            this.report = original.report;
        }

        /**
         * The date and time when the service received the report.
         */
        public DeviceEventsLost.Essence serviceTimestamp(Date value) {
            this.serviceTimestamp = value;
            return this;
        }

        public DeviceEventsLost.Essence cloudUid(String value) {
            this.cloudUid = value;
            return this;
        }

        public DeviceEventsLost.Essence tenantUid(String value) {
            this.tenantUid = value;
            return this;
        }

        public DeviceEventsLost.Essence deviceUid(String value) {
            this.deviceUid = value;
            return this;
        }

        public DeviceEventsLost.Essence sendingIpAddress(String value) {
            this.sendingIpAddress = value;
            return this;
        }

        /**
         * The timestamp for when this event occurred in the time zone and without any offset this system's clock
         * records time.
         */
        public DeviceEventsLost.Essence agentTimestamp(Date value) {
            this.agentTimestamp = value;
            return this;
        }

        /**
         * The report describing the lost device events.
         */
        public DeviceEventsLost.Essence report(LostDeviceEventReport value) {
            this.report = value;
            return this;
        }

        /**
         * Delegates to the static tryCreate, so invalid fields come back as a failed Result
         * instead of an exception.
         */
        public Result<DeviceEventsLost> tryCreate() {
            return DeviceEventsLost.tryCreate(
                this.serviceTimestamp,
                this.cloudUid,
                this.tenantUid,
                this.deviceUid,
                this.sendingIpAddress,
                this.agentTimestamp,
                this.report);
        }

        /**
         * Passes true, so invalid fields throw here, whereas tryCreate reports them as a failed
         * Result.
         */
        public DeviceEventsLost create() {
            return new DeviceEventsLost(
                this.serviceTimestamp,
                this.cloudUid,
                this.tenantUid,
                this.deviceUid,
                this.sendingIpAddress,
                this.agentTimestamp,
                this.report,
                true);
        }
    }
}
