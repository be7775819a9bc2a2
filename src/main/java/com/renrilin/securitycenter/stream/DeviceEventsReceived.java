/*
 * Immutable value holding one received batch of device events: the service and agent timestamps,
 * the cloud, tenant and device identifiers, the sending IP address, and a
 * DurableDeviceEventReport. Instances come from four routes: the public constructor, which
 * validates and throws on failure; the static tryCreate, which returns a Result instead of
 * throwing; the chainable Essence; and the public-field Dto, which first converts its nested
 * report Dto. Every route runs validate$$ on the same seven values, and mapValidationFailure tags
 * any failure with this class's simple name. The with* copies, equals and hashCode all cover those
 * same seven fields.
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

public final class DeviceEventsReceived extends EndpointAgentEvent
{
	private final Date serviceTimestamp;
	private final String cloudUid;
	private final String tenantUid;
	private final String deviceUid;
	private final String sendingIpAddress;
	private final Date agentTimestamp;
	private final DurableDeviceEventReport report;
	
	/**
	 * Creates an instance of DeviceEventsReceived
	 */
	public DeviceEventsReceived(
				Date serviceTimestamp, String cloudUid, String tenantUid, String deviceUid, String sendingIpAddress, Date agentTimestamp, DurableDeviceEventReport report)
	{
		// The public route always passes true, so any invalid argument makes construction fail
		// through orThrow instead of yielding an instance.
		this(serviceTimestamp, cloudUid, tenantUid, deviceUid, sendingIpAddress, agentTimestamp, report, true);
	}

	/**
	 * requiresValidation is false only when tryCreate calls this constructor, because tryCreate
	 * has already run validate$$ on the same arguments and the checks would only repeat.
	 */
	private DeviceEventsReceived(
				Date serviceTimestamp, String cloudUid, String tenantUid, String deviceUid, String sendingIpAddress, Date agentTimestamp, DurableDeviceEventReport report, boolean requiresValidation)
	{
		this.serviceTimestamp = serviceTimestamp;
		this.cloudUid = cloudUid;
		this.tenantUid = tenantUid;
		this.deviceUid = deviceUid;
		this.sendingIpAddress = sendingIpAddress;
		this.agentTimestamp = agentTimestamp;
		this.report = report;
		// Fields are assigned before validation, and validation reads the fields, so the values
		// checked are exactly the values stored.
		if (requiresValidation)
		{
			// The failure is mapped before orThrow, so the raised failure is wrapped with the
			// DeviceEventsReceived name rather than carrying the bare field-level bulletin.
			validate$$(this.serviceTimestamp, this.cloudUid, this.tenantUid, this.deviceUid, this.sendingIpAddress, this.agentTimestamp, this.report)
				.mapFailure(DeviceEventsReceived::mapValidationFailure).orThrow();
		}
	}
	
	@Override
	public final Date serviceTimestamp()
	{
		return serviceTimestamp;
	}
	@Override
	public final String cloudUid()
	{
		return cloudUid;
	}
	@Override
	public final String tenantUid()
	{
		return tenantUid;
	}
	@Override
	public final String deviceUid()
	{
		return deviceUid;
	}
	@Override
	public final String sendingIpAddress()
	{
		return sendingIpAddress;
	}
	@Override
	public final Date agentTimestamp()
	{
		return agentTimestamp;
	}
	public final DurableDeviceEventReport report()
	{
		return report;
	}
	
	/**
	 * Each with* copy goes through the validating public constructor. Replacing a field with an
	 * invalid value, for example a null tenantUid, therefore fails instead of producing an invalid
	 * copy, and the original instance is never modified.
	 */
	public final DeviceEventsReceived withServiceTimestamp(Date value)
	{
		return new DeviceEventsReceived(value, cloudUid, tenantUid, deviceUid, sendingIpAddress, agentTimestamp, report);
	}
	public final DeviceEventsReceived withCloudUid(String value)
	{
		return new DeviceEventsReceived(serviceTimestamp, value, tenantUid, deviceUid, sendingIpAddress, agentTimestamp, report);
	}
	public final DeviceEventsReceived withTenantUid(String value)
	{
		return new DeviceEventsReceived(serviceTimestamp, cloudUid, value, deviceUid, sendingIpAddress, agentTimestamp, report);
	}
	public final DeviceEventsReceived withDeviceUid(String value)
	{
		return new DeviceEventsReceived(serviceTimestamp, cloudUid, tenantUid, value, sendingIpAddress, agentTimestamp, report);
	}
	public final DeviceEventsReceived withSendingIpAddress(String value)
	{
		return new DeviceEventsReceived(serviceTimestamp, cloudUid, tenantUid, deviceUid, value, agentTimestamp, report);
	}
	public final DeviceEventsReceived withAgentTimestamp(Date value)
	{
		return new DeviceEventsReceived(serviceTimestamp, cloudUid, tenantUid, deviceUid, sendingIpAddress, value, report);
	}
	public final DeviceEventsReceived withReport(DurableDeviceEventReport value)
	{
		return new DeviceEventsReceived(serviceTimestamp, cloudUid, tenantUid, deviceUid, sendingIpAddress, agentTimestamp, value);
	}

	/**
	 * Wraps a field-level failure in CoreDomainMessages.valueValidationFailed, keyed by the simple
	 * name "DeviceEventsReceived". The constructor and tryCreate both use it, so either path
	 * reports the same failure shape.
	 */
	private static Bulletin mapValidationFailure(Bulletin failure)
	{
		return CoreDomainMessages.valueValidationFailed(DeviceEventsReceived.class.getSimpleName(), failure);
	}
	
	/**
	 * Non-throwing factory: it validates first and builds the instance only on success, passing
	 * false so the constructor skips the second check. On failure the Result carries the mapped
	 * bulletin.
	 */
	public static Result<DeviceEventsReceived> tryCreate(
				Date serviceTimestamp, String cloudUid, String tenantUid, String deviceUid, String sendingIpAddress, Date agentTimestamp, DurableDeviceEventReport report)
	{
		return validate$$(serviceTimestamp, cloudUid, tenantUid, deviceUid, sendingIpAddress, agentTimestamp, report).then(() ->
			Result.success(new DeviceEventsReceived(serviceTimestamp, cloudUid, tenantUid, deviceUid, sendingIpAddress, agentTimestamp, report, false)))
			.mapFailure(DeviceEventsReceived::mapValidationFailure);
	}
	
	/**
	 * Public, so callers can check values without building an instance. Each check is chained with
	 * aggregate onto an initial success. Six fields use notNull, while sendingIpAddress is checked
	 * with containsNoMarkup instead.
	 */
	public static final Result<Unit> validate$$(
				Date serviceTimestamp, String cloudUid, String tenantUid, String deviceUid, String sendingIpAddress, Date agentTimestamp, DurableDeviceEventReport report)
	{
		return Result.success()
				.aggregate(ParameterValidation.notNull(serviceTimestamp, "serviceTimestamp"))
				.aggregate(ParameterValidation.notNull(cloudUid, "cloudUid"))
				.aggregate(ParameterValidation.notNull(tenantUid, "tenantUid"))
				.aggregate(ParameterValidation.notNull(deviceUid, "deviceUid"))
				.aggregate(ParameterValidation.containsNoMarkup(sendingIpAddress, "sendingIpAddress"))
				.aggregate(ParameterValidation.notNull(agentTimestamp, "agentTimestamp"))
				.aggregate(ParameterValidation.notNull(report, "report"));
	}
	
	/**
	 * Hashes the same seven fields that equals compares, so equal instances produce equal hashes.
	 */
	@Override
	public int hashCode()
	{
		return Objects.hashCode(serviceTimestamp, cloudUid, tenantUid, deviceUid, sendingIpAddress, agentTimestamp, report);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		// Exact class comparison; because the class is final, only another DeviceEventsReceived
		// can pass.
		if (getClass() != obj.getClass())
			return false;
		DeviceEventsReceived other = (DeviceEventsReceived) obj;
		return Objects.equal(serviceTimestamp, other.serviceTimestamp)
			&& Objects.equal(cloudUid, other.cloudUid)
			&& Objects.equal(tenantUid, other.tenantUid)
			&& Objects.equal(deviceUid, other.deviceUid)
			&& Objects.equal(sendingIpAddress, other.sendingIpAddress)
			&& Objects.equal(agentTimestamp, other.agentTimestamp)
			&& Objects.equal(report, other.report);
	}

	/**
	 * Returns a new, empty essence for building an instance.
	 */
	public static DeviceEventsReceived.Essence from()
	{
		return new DeviceEventsReceived.Essence();
	}
	/**
	 * Returns an essence initialized from this instance.
	 */
	public DeviceEventsReceived.Essence with()
	{
		return new DeviceEventsReceived.Essence(this);	}

	/**
	 * This is a DTO type for use in composite DTOs, etc.
	 * <br/><br/>
	 * <b>Instances of this type are mutable and all fields are public!!  It should be used only to transport state to new instances.</b>
	 */
	public static final class Dto extends EndpointAgentEvent.Dto
	{
		
		public Date serviceTimestamp;
		public String cloudUid;
		public String tenantUid;
		public String deviceUid;
		public String sendingIpAddress;
		public Date agentTimestamp;
		public DurableDeviceEventReport.Dto report;

		/**
		 * Converts the nested report Dto through ConversionUtils.conv and records that outcome in
		 * status. status.bind then wraps the outer tryCreate, so the returned Result comes from
		 * both the nested conversion and the field validation.
		 */
		public Result<DeviceEventsReceived> tryCreate()
		{
			StatusObserver status = new StatusObserver();
			DurableDeviceEventReport report = ConversionUtils.conv(this.report, DurableDeviceEventReport.Dto::tryCreate, status);
			return status.bind(() ->
				DeviceEventsReceived.tryCreate(serviceTimestamp, cloudUid, tenantUid, deviceUid, sendingIpAddress, agentTimestamp, report));
		}
	}

	/**
	 * This is an essence type for use in constructing instances from new and others.
	 * <br/><br/>
	 * <b>Instances of this type are mutable.</b>
	 */
	public static final class Essence
	{
		
		private Date serviceTimestamp;
		private String cloudUid;
		private String tenantUid;
		private String deviceUid;
		private String sendingIpAddress;
		private Date agentTimestamp;
		private DurableDeviceEventReport report;

		private Essence()
		{
		}

		/**
		 * Copies an existing instance's current values, so later setter calls change only the
		 * fields they name.
		 */
		private Essence(DeviceEventsReceived original)
		{
			this.serviceTimestamp = original.serviceTimestamp;
			this.cloudUid = original.cloudUid;
			this.tenantUid = original.tenantUid;
			this.deviceUid = original.deviceUid;
			this.sendingIpAddress = original.sendingIpAddress;
			this.agentTimestamp = original.agentTimestamp;
			this.report = original.report;
		}
		
		public DeviceEventsReceived.Essence serviceTimestamp(Date value)
		{
			this.serviceTimestamp = value;
			return this;
		}
		public DeviceEventsReceived.Essence cloudUid(String value)
		{
			this.cloudUid = value;
			return this;
		}
		public DeviceEventsReceived.Essence tenantUid(String value)
		{
			this.tenantUid = value;
			return this;
		}
		public DeviceEventsReceived.Essence deviceUid(String value)
		{
			this.deviceUid = value;
			return this;
		}
		public DeviceEventsReceived.Essence sendingIpAddress(String value)
		{
			this.sendingIpAddress = value;
			return this;
		}
		public DeviceEventsReceived.Essence agentTimestamp(Date value)
		{
			this.agentTimestamp = value;
			return this;
		}
		public DeviceEventsReceived.Essence report(DurableDeviceEventReport value)
		{
			this.report = value;
			return this;
		}

		public Result<DeviceEventsReceived> tryCreate()
		{
			return DeviceEventsReceived.tryCreate(serviceTimestamp, cloudUid, tenantUid, deviceUid, sendingIpAddress, agentTimestamp, report);
		}

		/**
		 * Unlike tryCreate, create passes true to the constructor, so invalid fields make it throw
		 * rather than return a failed Result.
		 */
		public DeviceEventsReceived create()
		{
			return new DeviceEventsReceived(serviceTimestamp, cloudUid, tenantUid, deviceUid, sendingIpAddress, agentTimestamp, report, true);
		}
	}

}
