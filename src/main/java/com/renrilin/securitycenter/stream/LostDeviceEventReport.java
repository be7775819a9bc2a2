/*
 * An immutable report that records lost device events: the loss reasons, the agent timestamps of
 * the first and last lost event, and a count, with value equality over all six fields.
 * Construction follows one rule set in validate$$. The public constructor and each with method
 * throw on invalid input, while tryCreate and tryCreateSafely return a failed Result. Essence is a
 * mutable builder, started empty by from() or seeded by with(). Dto converts string reasons to
 * enum constants and uses tryCreateSafely, because its count may be null.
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
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterators;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public final class LostDeviceEventReport extends DeviceReport {
	private final String reportId;
	private final String agentInstanceId;
	private final ImmutableSet<EventLossReason> reasons;
	private final Date firstEventAgentTimestamp;
	private final Date lastEventAgentTimestamp;
	/**
	 * A primitive, so a built report always has a count; zero is the default when Essence never
	 * sets one.
	 */
	private final int count;

	public LostDeviceEventReport(
			String reportId,
			String agentInstanceId,
			ImmutableSet<EventLossReason> reasons,
			Date firstEventAgentTimestamp,
			Date lastEventAgentTimestamp,
			int count) {
		this(reportId, agentInstanceId, reasons, firstEventAgentTimestamp, lastEventAgentTimestamp, count, true);
	}

	/**
	 * Passing false is kept for the two try methods, which have already run validate$$.
	 */
	private LostDeviceEventReport(
			String reportId,
			String agentInstanceId,
			ImmutableSet<EventLossReason> reasons,
			Date firstEventAgentTimestamp,
			Date lastEventAgentTimestamp,
			int count,
			boolean requiresValidation) {
		this.reportId = reportId;
		this.agentInstanceId = agentInstanceId;
		this.reasons = Preconditions.select(reasons);
		this.firstEventAgentTimestamp = firstEventAgentTimestamp;
		this.lastEventAgentTimestamp = lastEventAgentTimestamp;
		this.count = count;
		if (requiresValidation) {
			// Runs the same checks as the try methods, on the stored fields. A failure is wrapped
			// with this type's name and thrown by orThrow.
			validate$$(
					this.reportId,
					this.agentInstanceId,
					this.reasons,
					this.firstEventAgentTimestamp,
					this.lastEventAgentTimestamp,
					this.count)
				.mapFailure(LostDeviceEventReport::mapValidationFailure)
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
	
	public final ImmutableSet<EventLossReason> reasons() {
		return reasons;
	}

	public final Date firstEventAgentTimestamp() {
		return firstEventAgentTimestamp;
	}

	public final Date lastEventAgentTimestamp() {
		return lastEventAgentTimestamp;
	}

	public final int count() {
		return count;
	}
	
	/**
	 * Each with method goes through the public constructor, so it validates again and throws if
	 * the new value is null.
	 */
	public final LostDeviceEventReport withReportId(String value) {
		return new LostDeviceEventReport(value, agentInstanceId, reasons, firstEventAgentTimestamp, lastEventAgentTimestamp, count);
	}

	public final LostDeviceEventReport withAgentInstanceId(String value) {
		return new LostDeviceEventReport(reportId, value, reasons, firstEventAgentTimestamp, lastEventAgentTimestamp, count);
	}

	public final LostDeviceEventReport withReasons(ImmutableSet<EventLossReason> value) {
		return new LostDeviceEventReport(reportId, agentInstanceId, value, firstEventAgentTimestamp, lastEventAgentTimestamp, count);
	}

	public final LostDeviceEventReport withFirstEventAgentTimestamp(Date value) {
		return new LostDeviceEventReport(reportId, agentInstanceId, reasons, value, lastEventAgentTimestamp, count);
	}

	public final LostDeviceEventReport withLastEventAgentTimestamp(Date value) {
		return new LostDeviceEventReport(reportId, agentInstanceId, reasons, firstEventAgentTimestamp, value, count);
	}

	public final LostDeviceEventReport withCount(int value) {
		return new LostDeviceEventReport(reportId, agentInstanceId, reasons, firstEventAgentTimestamp, lastEventAgentTimestamp, value);
	}
	
	private static Bulletin mapValidationFailure(Bulletin failure) {
		return CoreDomainMessages.valueValidationFailed("LostDeviceEventReport", failure);
	}
	
	/**
	 * count is an Integer here so a null count from Dto can reach notNull; an int passed in is
	 * boxed and so always passes that check. reasons only has to be non-null, so an empty set is
	 * accepted. Neither the order of the two timestamps nor the range of count is checked, so a
	 * count of zero or below passes.
	 */
	public static final Result<Unit> validate$$(
			String reportId,
			String agentInstanceId,
			ImmutableSet<EventLossReason> reasons,
			Date firstEventAgentTimestamp,
			Date lastEventAgentTimestamp,
			Integer count) {
		return Result.success()
			.aggregate(ParameterValidation.notNull(reportId, "reportId"))
			.aggregate(ParameterValidation.notNull(agentInstanceId, "agentInstanceId"))
			.aggregate(ParameterValidation.notNull(reasons, "reasons"))
			.aggregate(ParameterValidation.notNull(firstEventAgentTimestamp, "firstEventAgentTimestamp"))
			.aggregate(ParameterValidation.notNull(lastEventAgentTimestamp, "lastEventAgentTimestamp"))
			.aggregate(ParameterValidation.notNull(count, "count"));
	}
	
	/**
	 * Takes an int, so a null Integer argument would throw NullPointerException while unboxing,
	 * before validate$$ runs.
	 */
	public static Result<LostDeviceEventReport> tryCreate(
			String reportId,
			String agentInstanceId,
			ImmutableSet<EventLossReason> reasons,
			Date firstEventAgentTimestamp,
			Date lastEventAgentTimestamp,
			int count) {
		return validate$$(reportId, agentInstanceId, reasons, firstEventAgentTimestamp, lastEventAgentTimestamp, count)
			.then(() -> Result.success(new LostDeviceEventReport(
					reportId,
					agentInstanceId,
					reasons,
					firstEventAgentTimestamp,
					lastEventAgentTimestamp,
					count,
					false)))
			.mapFailure(LostDeviceEventReport::mapValidationFailure);
	}
	
	/**
	 * Matches tryCreate, except that count stays boxed until the constructor call inside the
	 * lambda. A null count therefore reaches validate$$ as null, rather than failing while being
	 * unboxed at the call.
	 */
	public static Result<LostDeviceEventReport> tryCreateSafely(
			String reportId,
			String agentInstanceId,
			ImmutableSet<EventLossReason> reasons,
			Date firstEventAgentTimestamp,
			Date lastEventAgentTimestamp,
			Integer count) {
		return validate$$(reportId, agentInstanceId, reasons, firstEventAgentTimestamp, lastEventAgentTimestamp, count)
			.then(() -> Result.success(new LostDeviceEventReport(
					reportId,
					agentInstanceId,
					reasons,
					firstEventAgentTimestamp,
					lastEventAgentTimestamp,
					count,
					false)))
			.mapFailure(LostDeviceEventReport::mapValidationFailure);
	}

	/**
	 * Hashes the same six fields that equals compares, with count boxed.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(reportId, agentInstanceId, reasons, firstEventAgentTimestamp, lastEventAgentTimestamp, count);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		LostDeviceEventReport other = (LostDeviceEventReport) obj;
		// Autoboxes both counts, so they compare by value.
		return Objects.equal(reportId, other.reportId)
			&& Objects.equal(agentInstanceId, other.agentInstanceId)
			&& Objects.equal(reasons, other.reasons)
			&& Objects.equal(firstEventAgentTimestamp, other.firstEventAgentTimestamp)
			&& Objects.equal(lastEventAgentTimestamp, other.lastEventAgentTimestamp)
			&& Objects.equal(count, other.count);
	}
	
	/**
	 * Nothing is checked until tryCreate or create; reportId, agentInstanceId and both timestamps
	 * start null, and count starts at zero.
	 */
	public static final class Essence {
		private String reportId;
		private String agentInstanceId;
		private ImmutableSet.Builder<EventLossReason> reasons;
		private Date firstEventAgentTimestamp;
		private Date lastEventAgentTimestamp;
		private int count;
		
		private Essence() {
			this.reasons = ImmutableSet.builder();
		}
		
		private Essence(LostDeviceEventReport original) {
			this.reportId = original.reportId();
			this.agentInstanceId = original.agentInstanceId();
			// Copies the original's reasons into a fresh builder, so changes here leave the
			// original report's set unchanged.
			this.reasons = ImmutableSet.<EventLossReason>builder().addAll(original.reasons());
			this.firstEventAgentTimestamp = original.firstEventAgentTimestamp();
			this.lastEventAgentTimestamp = original.lastEventAgentTimestamp();
			this.count = original.count();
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
		 * Replaces the builder, dropping earlier reasons. Because the builder is a set, a
		 * duplicate such as REJECTED twice keeps one entry.
		 */
		public Essence reasons(EventLossReason... values) {
			this.reasons = ImmutableSet.<EventLossReason>builder()
				.addAll(Iterators.forArray(values));
			return this;
		}
		
		public Essence reasons(Collection<EventLossReason> values) {
			this.reasons = ImmutableSet.<EventLossReason>builder().addAll(values);
			return this;
		}
		
		/**
		 * Adds to the existing builder, so the result combines with reasons already set.
		 */
		public Essence reasons(Consumer<ImmutableSet.Builder<EventLossReason>> action) {
			action.accept(reasons);
			return this;
		}
		
		public Essence firstEventAgentTimestamp(Date value) {
			this.firstEventAgentTimestamp = value;
			return this;
		}
		
		public Essence lastEventAgentTimestamp(Date value) {
			this.lastEventAgentTimestamp = value;
			return this;
		}
		
		public Essence count(int value) {
			this.count = value;
			return this;
		}
		
		/**
		 * Failures such as an unset timestamp come back as a failed Result rather than an
		 * exception.
		 */
		public Result<LostDeviceEventReport> tryCreate() {
			return LostDeviceEventReport.tryCreate(
					reportId,
					agentInstanceId,
					reasons.build(),
					firstEventAgentTimestamp,
					lastEventAgentTimestamp,
					count);
		}
		
		/**
		 * Throws when validation fails; for example, from().create() throws because reportId is
		 * null.
		 */
		public LostDeviceEventReport create() {
			return new LostDeviceEventReport(
					reportId,
					agentInstanceId,
					reasons.build(),
					firstEventAgentTimestamp,
					lastEventAgentTimestamp,
					count,
					true);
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
		/**
		 * Reasons arrive as strings and become EventLossReason constants only in tryCreate.
		 */
		public final Set<String> reasons = new HashSet<>();
		public Date firstEventAgentTimestamp;
		public Date lastEventAgentTimestamp;
		/**
		 * Boxed, so an absent count stays null instead of defaulting to zero.
		 */
		public Integer count;
		
		public Result<LostDeviceEventReport> tryCreate() {
			final StatusObserver status = new StatusObserver();
			// Each string is converted using the EventLossReason class, and the outcome is
			// recorded on status.
			final ImmutableSet<EventLossReason> reasons = ConversionUtils.conv(this.reasons, EventLossReason.class, status);
			// Uses tryCreateSafely because count is an Integer that may be null.
			return status.bind(() -> tryCreateSafely(
					reportId,
					agentInstanceId,
					reasons,
					firstEventAgentTimestamp,
					lastEventAgentTimestamp,
					count));
		}
	}
}
