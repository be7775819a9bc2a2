/*
 * Immutable pairing of an event identifier with the DeviceEvent it wraps, where both must be
 * non-null. It is built the same ways as the other values in this package: a validating
 * constructor that throws, a Result-returning tryCreate that validates once and skips the repeat
 * check, a public-field Dto that first converts a nested DeviceEvent.Dto, and an Essence builder.
 * Validation failures are wrapped with this class's simple name by mapValidationFailure.
 */
package com.renrilin.securitycenter.stream;

import com.renrilin.domain.core.ConversionUtils;
import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.ParameterValidation;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.StatusObserver;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.domain.primitives.bulletins.Bulletin;
import com.renrilin.securitycenter.device.DeviceEvent;
import com.google.common.base.Objects;

public final class DurableDeviceEvent
{
	private final String eventId;
	private final DeviceEvent reportedEvent;
	
	/**
	 * Creates an instance of DurableDeviceEvent
	 */
	public DurableDeviceEvent(
				String eventId, DeviceEvent reportedEvent)
	{
		this(eventId, reportedEvent, true);
	}

	/**
	 * requiresValidation is false only from tryCreate, which has already validated the same two
	 * values.
	 */
	private DurableDeviceEvent(
				String eventId, DeviceEvent reportedEvent, boolean requiresValidation)
	{
		this.eventId = eventId;
		this.reportedEvent = reportedEvent;
		if (requiresValidation)
		{
			validate$$(this.eventId, this.reportedEvent)
				.mapFailure(DurableDeviceEvent::mapValidationFailure).orThrow();
		}
	}
	
	public final String eventId()
	{
		return eventId;
	}
	public final DeviceEvent reportedEvent()
	{
		return reportedEvent;
	}
	
	/**
	 * Both with* copies use the validating constructor, so a null replacement fails instead of
	 * returning a copy, and the original stays unchanged.
	 */
	public final DurableDeviceEvent withEventId(String value)
	{
		return new DurableDeviceEvent(value, reportedEvent);
	}
	public final DurableDeviceEvent withReportedEvent(DeviceEvent value)
	{
		return new DurableDeviceEvent(eventId, value);
	}

	private static Bulletin mapValidationFailure(Bulletin failure)
	{
		// Tags a field-level failure with the simple name "DurableDeviceEvent", so the constructor
		// and tryCreate report failures in the same form.
		return CoreDomainMessages.valueValidationFailed(DurableDeviceEvent.class.getSimpleName(), failure);
	}
	
	public static Result<DurableDeviceEvent> tryCreate(
				String eventId, DeviceEvent reportedEvent)
	{
		return validate$$(eventId, reportedEvent).then(() ->
			Result.success(new DurableDeviceEvent(eventId, reportedEvent, false)))
			.mapFailure(DurableDeviceEvent::mapValidationFailure);
	}
	
	/**
	 * Both checks are chained with aggregate onto an initial success. eventId must only be
	 * non-null; no format rule is applied to it.
	 */
	public static final Result<Unit> validate$$(
				String eventId, DeviceEvent reportedEvent)
	{
		return Result.success()
				.aggregate(ParameterValidation.notNull(eventId, "eventId"))
				.aggregate(ParameterValidation.notNull(reportedEvent, "reportedEvent"));
	}
	
	@Override
	public int hashCode()
	{
		return Objects.hashCode(eventId, reportedEvent);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DurableDeviceEvent other = (DurableDeviceEvent) obj;
		return Objects.equal(eventId, other.eventId)
			&& Objects.equal(reportedEvent, other.reportedEvent);
	}

	/**
	 * Returns a new, empty essence for building an instance.
	 */
	public static DurableDeviceEvent.Essence from()
	{
		return new DurableDeviceEvent.Essence();
	}
	/**
	 * Returns an essence initialized from this instance.
	 */
	public DurableDeviceEvent.Essence with()
	{
		return new DurableDeviceEvent.Essence(this);	}

	/**
	 * This is a DTO type for use in composite DTOs, etc.
	 * <br/><br/>
	 * <b>Instances of this type are mutable and all fields are public!!  It should be used only to transport state to new instances.</b>
	 */
	public static final class Dto
	{
		
		public String eventId;
		public DeviceEvent.Dto reportedEvent;

		public Result<DurableDeviceEvent> tryCreate()
		{
			StatusObserver status = new StatusObserver();
			// The reportedEvent Dto is converted first and its outcome recorded in status.
			// status.bind then wraps tryCreate, so the Result reflects both the nested conversion
			// and the field checks.
			DeviceEvent reportedEvent = ConversionUtils.conv(this.reportedEvent, DeviceEvent.Dto::tryCreate, status);
			return status.bind(() ->
				DurableDeviceEvent.tryCreate(eventId, reportedEvent));
		}
	}

	/**
	 * This is an essence type for use in constructing instances from new and others.
	 * <br/><br/>
	 * <b>Instances of this type are mutable.</b>
	 */
	public static final class Essence
	{
		
		private String eventId;
		private DeviceEvent reportedEvent;

		private Essence()
		{
		}

		/**
		 * Starts from an existing instance's values, so only the fields whose setters are called
		 * will differ.
		 */
		private Essence(DurableDeviceEvent original)
		{
			this.eventId = original.eventId;
			this.reportedEvent = original.reportedEvent;
		}
		
		public DurableDeviceEvent.Essence eventId(String value)
		{
			this.eventId = value;
			return this;
		}
		public DurableDeviceEvent.Essence reportedEvent(DeviceEvent value)
		{
			this.reportedEvent = value;
			return this;
		}

		public Result<DurableDeviceEvent> tryCreate()
		{
			return DurableDeviceEvent.tryCreate(eventId, reportedEvent);
		}

		/**
		 * Throws on invalid fields, whereas tryCreate above returns a failed Result for the same
		 * input.
		 */
		public DurableDeviceEvent create()
		{
			return new DurableDeviceEvent(eventId, reportedEvent, true);
		}
	}

}
