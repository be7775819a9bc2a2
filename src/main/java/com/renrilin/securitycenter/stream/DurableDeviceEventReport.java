/*
 * An immutable report that carries a non-empty list of durable device events, two identifiers and
 * device metadata, with value equality over all four. Every route to an instance runs the same
 * validate$$ rules: the public constructor and each with method throw on invalid input, and the
 * static tryCreate returns a failed Result instead. Essence is a mutable builder, started empty by
 * from() or seeded from a report by with(). Dto holds nested DTO forms, converts them first, and
 * then goes through tryCreate.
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
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

public final class DurableDeviceEventReport extends DeviceReport {
	private final String reportId;
	private final String agentInstanceId;
	private final ImmutableList<DurableDeviceEvent> events;
	private final DeviceMetadata deviceMetadata;

	public DurableDeviceEventReport(
			String reportId,
			String agentInstanceId,
			ImmutableList<DurableDeviceEvent> events,
			DeviceMetadata deviceMetadata) {
		this(reportId, agentInstanceId, events, deviceMetadata, true);
	}

	/**
	 * The flag exists so tryCreate can validate once and then construct without validating again.
	 * Every other path passes true, so invalid input throws from orThrow with the failure wrapped
	 * by mapValidationFailure.
	 */
	private DurableDeviceEventReport(
			String reportId,
			String agentInstanceId,
			ImmutableList<DurableDeviceEvent> events,
			DeviceMetadata deviceMetadata,
			boolean requiresValidation) {
		this.reportId = reportId;
		this.agentInstanceId = agentInstanceId;
		// Validation below checks the stored fields, so it runs on events after select has been
		// applied.
		this.events = Preconditions.select(events);
		this.deviceMetadata = deviceMetadata;
		if (requiresValidation) {
			validate$$(this.reportId, this.agentInstanceId, this.events, this.deviceMetadata)
				.mapFailure(DurableDeviceEventReport::mapValidationFailure)
				.orThrow();
		}
	}

	@Override
	public final String reportId() {
		return reportId;
	}
	
	@Override
	public final String agentInstanceId() {
		return agentInstanceId;
	}
	
	public final ImmutableList<DurableDeviceEvent> events() {
		return events;
	}

	public final DeviceMetadata deviceMetadata() {
		return deviceMetadata;
	}
	
	/**
	 * Each with method goes through the public constructor, so it validates again and throws on a
	 * bad value; for example, withEvents on an empty list throws.
	 */
	public final DurableDeviceEventReport withReportId(String value) {
		return new DurableDeviceEventReport(value, agentInstanceId, events, deviceMetadata);
	}

	public final DurableDeviceEventReport withAgentInstanceId(String value) {
		return new DurableDeviceEventReport(reportId, value, events, deviceMetadata);
	}

	public final DurableDeviceEventReport withEvents(ImmutableList<DurableDeviceEvent> value) {
		return new DurableDeviceEventReport(reportId, agentInstanceId, value, deviceMetadata);
	}

	public final DurableDeviceEventReport withDeviceMetadata(DeviceMetadata value) {
		return new DurableDeviceEventReport(reportId, agentInstanceId, events, value);
	}
	
	/**
	 * Wraps any failure from validate$$ in a bulletin naming this type. Both the throwing path and
	 * tryCreate use it, so their failures read the same.
	 */
	private static Bulletin mapValidationFailure(Bulletin failure) {
		return CoreDomainMessages.valueValidationFailed("DurableDeviceEventReport", failure);
	}
	
	/**
	 * Builds the report only after validate$$ succeeds, then passes false so the constructor does
	 * not repeat the checks.
	 */
	public static Result<DurableDeviceEventReport> tryCreate(String reportId, String agentInstanceId, ImmutableList<DurableDeviceEvent> events, DeviceMetadata deviceMetadata) {
		return validate$$(reportId, agentInstanceId, events, deviceMetadata)
			.then(() -> Result.success(new DurableDeviceEventReport(reportId, agentInstanceId, events, deviceMetadata, false)))
			.mapFailure(DurableDeviceEventReport::mapValidationFailure);
	}

	/**
	 * reportId, agentInstanceId and deviceMetadata must be non-null, and events must also be
	 * non-empty. For example, a report whose other three values are set but whose events list is
	 * empty is rejected.
	 */
	public static final Result<Unit> validate$$(String reportId, String agentInstanceId, ImmutableList<DurableDeviceEvent> events, DeviceMetadata deviceMetadata) {
		return Result.success()
			.aggregate(ParameterValidation.notNull(reportId, "reportId"))
			.aggregate(ParameterValidation.notNull(agentInstanceId, "agentInstanceId"))
			.aggregate(ParameterValidation.notEmpty(events, "events"))
			.aggregate(ParameterValidation.notNull(deviceMetadata, "deviceMetadata"));
	}

	/**
	 * Uses the same four fields that equals compares, so equal reports hash alike.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(reportId, agentInstanceId, events, deviceMetadata);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// Compares exact classes rather than using instanceof.
		if (getClass() != obj.getClass()) {
			return false;
		}
		DurableDeviceEventReport other = (DurableDeviceEventReport) obj;
		return Objects.equal(reportId, other.reportId)
			&& Objects.equal(agentInstanceId, other.agentInstanceId)
			&& Objects.equal(events, other.events)
			&& Objects.equal(deviceMetadata, other.deviceMetadata);
	}

	/**
	 * Values are not checked until tryCreate or create, so any field may sit null or empty while
	 * the builder is filled.
	 */
	public static final class Essence {
		private String reportId;
		private String agentInstanceId;
		private ImmutableList.Builder<DurableDeviceEvent> events;
		private DeviceMetadata deviceMetadata;
		
		private Essence() {
			this.events = ImmutableList.builder();
		}
		
		private Essence(DurableDeviceEventReport original) {
			this.reportId = original.reportId();
			this.agentInstanceId = original.agentInstanceId();
			// The builder is seeded with the original's events, so additions here leave the
			// original report's list unchanged.
			this.events = ImmutableList.<DurableDeviceEvent>builder().addAll(original.events());
			this.deviceMetadata = original.deviceMetadata();
		}
		
		public Essence reportId(String value) {
			this.reportId = value;
			return this;
		}
		
		public Essence agentInstanceId(String value) {
			this.agentInstanceId = value;
			return this;
		}
		
		/**
		 * Replaces the whole builder, so any events added before this call are discarded.
		 */
		public Essence events(DurableDeviceEvent... values) {
			this.events = ImmutableList.<DurableDeviceEvent>builder()
				.addAll(Iterators.forArray(values));
			return this;
		}
		
		public Essence events(Collection<DurableDeviceEvent> values) {
			this.events = ImmutableList.<DurableDeviceEvent>builder().addAll(values);
			return this;
		}
		
		/**
		 * Appends to the current builder instead of replacing it. Calling events(values) after
		 * this call therefore drops what the action added.
		 */
		public Essence events(Consumer<ImmutableList.Builder<DurableDeviceEvent>> action) {
			action.accept(events);
			return this;
		}
		
		public Essence deviceMetadata(DeviceMetadata value) {
			this.deviceMetadata = value;
			return this;
		}
		
		/**
		 * Builds the list at call time. Missing fields give a failed Result, not an exception.
		 */
		public Result<DurableDeviceEventReport> tryCreate() {
			return DurableDeviceEventReport.tryCreate(reportId, agentInstanceId, events.build(), deviceMetadata);
		}
		
		/**
		 * Throws when validation fails, for example when reportId was never set.
		 */
		public DurableDeviceEventReport create() {
			return new DurableDeviceEventReport(reportId, agentInstanceId, events.build(), deviceMetadata, true);
		}
	}
	
	public static Essence from() {
		return new Essence();
	}
	
	public Essence with() {
		return new Essence(this);
	}
	
	public static final class Dto {
		public String reportId;
		public String agentInstanceId;
		public final List<DurableDeviceEvent.Dto> events = new ArrayList<>();
		public DeviceMetadata.Dto deviceMetadata;
		
		public Result<DurableDeviceEventReport> tryCreate() {
			final StatusObserver status = new StatusObserver();
			// Both nested conversions report into one StatusObserver, which is shared with the
			// bind call below.
			final ImmutableList<DurableDeviceEvent> events = ConversionUtils.conv(this.events, DurableDeviceEvent.Dto::tryCreate, status);
			final DeviceMetadata deviceMetadata = ConversionUtils.conv(this.deviceMetadata, DeviceMetadata.Dto::tryCreate, status);
			// The report is created through status.bind on the converted values, so both
			// conversion results and validation go through the same observer.
			return status.bind(() -> DurableDeviceEventReport.tryCreate(reportId, agentInstanceId, events, deviceMetadata));
		}
	}
}
