/*
 * Registers Jackson mixins so the security-center commands, events, reports, snapshots and error
 * messages can be written to and read from JSON without Jackson annotations on those classes.
 * setupModule pairs each target class with a private abstract mixin below, and Jackson copies the
 * mixin's annotations onto the target. @JsonProperty on accessors and creator parameters fixes the
 * field names. @JsonTypeInfo on base types adds a "type$" discriminator whose value comes from
 * each concrete type's @JsonTypeName, and registerSubtypes makes those names resolvable when
 * reading. The module has to be registered on an ObjectMapper before that mapper handles any of
 * these types.
 */
package com.renrilin.securitycenter$;

import com.renrilin.bulletins.SecurityCenterMessages;
import com.renrilin.domain.primitives.bulletins.Bulletin;
import com.renrilin.securitycenter.DeviceAuthorityEvents;
import com.renrilin.securitycenter.DeviceAuthoritySnapshot;
import com.renrilin.securitycenter.DeviceAuthoritySnapshotsReceived;
import com.renrilin.securitycenter.DeviceEvents;
import com.renrilin.securitycenter.DeviceOrgSnapshot;
import com.renrilin.securitycenter.DeviceSnapshot;
import com.renrilin.securitycenter.DeviceUserSnapshot;
import com.renrilin.securitycenter.EventQueryResponse;
import com.renrilin.securitycenter.EventStream;
import com.renrilin.securitycenter.EventStreamNotificationTarget;
import com.renrilin.securitycenter.EventStreamPosition;
import com.renrilin.securitycenter.EventStreamSubscriber;
import com.renrilin.securitycenter.NotificationUrl;
import com.renrilin.securitycenter.RetrievedStreamEvent;
import com.renrilin.securitycenter.SubscriptionResponse;
import com.renrilin.securitycenter.device.AgentStarted;
import com.renrilin.securitycenter.device.AgentStopReason;
import com.renrilin.securitycenter.device.AgentStopped;
import com.renrilin.securitycenter.device.BatchCompleted;
import com.renrilin.securitycenter.device.DetectionSource;
import com.renrilin.securitycenter.device.DeviceEvent;
import com.renrilin.securitycenter.device.FileDeleted;
import com.renrilin.securitycenter.device.FileDetectionEvent;
import com.renrilin.securitycenter.device.FileInspected;
import com.renrilin.securitycenter.device.FileMetadata;
import com.renrilin.securitycenter.device.FileModified;
import com.renrilin.securitycenter.device.FileType;
import com.renrilin.securitycenter.device.NewFileDetected;
import com.renrilin.securitycenter.stream.DeviceEventReport;
import com.renrilin.securitycenter.stream.DeviceEventsLost;
import com.renrilin.securitycenter.stream.DeviceEventsReceived;
import com.renrilin.securitycenter.stream.DeviceMetadata;
import com.renrilin.securitycenter.stream.DeviceReport;
import com.renrilin.securitycenter.stream.DurableDeviceEvent;
import com.renrilin.securitycenter.stream.DurableDeviceEventReport;
import com.renrilin.securitycenter.stream.EventLossReason;
import com.renrilin.securitycenter.stream.LostDeviceEventReport;
import com.renrilin.securitycenter.stream.StreamEvent;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.core.util.VersionUtil;
import com.fasterxml.jackson.databind.Module;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Date;

/**
 * Holds no fields, so one instance carries no state between registrations and can be passed to
 * more than one mapper.
 */
public final class SecurityCenterJacksonModule extends Module {

	/**
	 * A fixed string that Jackson reports as this module's name; it is written out literally
	 * rather than derived from the class or package, so moving the class leaves it unchanged.
	 */
	@Override
	public String getModuleName() {
		return "com.renrilin.securitycenter.SecurityCenter";
	}

	/**
	 * VersionUtil.versionFor looks for version information packaged alongside this class and falls
	 * back to Jackson's unknown version when none is found.
	 */
	@Override
	public Version version() {
		return VersionUtil.versionFor(SecurityCenterJacksonModule.class);
	}

	@Override
	public void setupModule(SetupContext context) {
		// DeviceAuthorityEvents: the Message base gets the "type$" discriminator, and the
		// snapshot-report command gets its name and fields.
		context.setMixInAnnotations(DeviceAuthorityEvents.Message.class, DeviceAuthorityEventsMessageMixin.class);
		context.setMixInAnnotations(DeviceAuthorityEvents.ReportDeviceAuthoritySnapshotsCommand.class, ReportDeviceAuthoritySnapshotsCommandMixin.class);
		// Writing takes the type name from the mixin on the concrete class, but reading needs this
		// registration. Without it, a "type$" of REPORT_DEVICE_AUTHORITY_SNAPSHOTS cannot be
		// mapped back to a class and deserialization fails with an unknown type id.
		context.registerSubtypes(DeviceAuthorityEvents.ReportDeviceAuthoritySnapshotsCommand.class);
		// DeviceEvents: the Message base plus the REPORT and REPORT_LOST commands, each of which
		// carries a report object.
		context.setMixInAnnotations(DeviceEvents.Message.class, DeviceEventsMessageMixin.class);
		context.setMixInAnnotations(DeviceEvents.ReportCommand.class, ReportCommandMixin.class);
		context.registerSubtypes(DeviceEvents.ReportCommand.class);
		context.setMixInAnnotations(DeviceEvents.ReportLostCommand.class, ReportLostCommandMixin.class);
		context.registerSubtypes(DeviceEvents.ReportLostCommand.class);
		// EventStream: the Message base plus the subscribe, unsubscribe, advance and
		// subscription-events requests.
		context.setMixInAnnotations(EventStream.Message.class, EventStreamMessageMixin.class);
		context.setMixInAnnotations(EventStream.SubscribeCommand.class, SubscribeCommandMixin.class);
		context.registerSubtypes(EventStream.SubscribeCommand.class);
		context.setMixInAnnotations(EventStream.UnsubscribeCommand.class, UnsubscribeCommandMixin.class);
		context.registerSubtypes(EventStream.UnsubscribeCommand.class);
		context.setMixInAnnotations(EventStream.AdvanceCommand.class, AdvanceCommandMixin.class);
		context.registerSubtypes(EventStream.AdvanceCommand.class);
		context.setMixInAnnotations(EventStream.SubscriptionEventsQuery.class, SubscriptionEventsQueryMixin.class);
		context.registerSubtypes(EventStream.SubscriptionEventsQuery.class);
		// Values exchanged around subscriptions and queries. Only NotificationUrl is named and
		// registered, because it is written where the declared type is the discriminated
		// EventStreamNotificationTarget.
		context.setMixInAnnotations(SubscriptionResponse.class, SubscriptionResponseMixin.class);
		context.setMixInAnnotations(EventStreamNotificationTarget.class, EventStreamNotificationTargetMixin.class);
		context.setMixInAnnotations(NotificationUrl.class, NotificationUrlMixin.class);
		context.registerSubtypes(NotificationUrl.class);
		context.setMixInAnnotations(EventQueryResponse.class, EventQueryResponseMixin.class);
		context.setMixInAnnotations(RetrievedStreamEvent.class, RetrievedStreamEventMixin.class);
		context.setMixInAnnotations(EventStreamPosition.class, EventStreamPositionMixin.class);
		// The snapshots-received record is named and registered. The four snapshot value types are
		// only mixed in, so they appear as plain nested objects.
		context.setMixInAnnotations(DeviceAuthoritySnapshotsReceived.class, DeviceAuthoritySnapshotsReceivedMixin.class);
		context.registerSubtypes(DeviceAuthoritySnapshotsReceived.class);
		context.setMixInAnnotations(DeviceAuthoritySnapshot.class, DeviceAuthoritySnapshotMixin.class);
		context.setMixInAnnotations(DeviceOrgSnapshot.class, DeviceOrgSnapshotMixin.class);
		context.setMixInAnnotations(DeviceUserSnapshot.class, DeviceUserSnapshotMixin.class);
		context.setMixInAnnotations(DeviceSnapshot.class, DeviceSnapshotMixin.class);
		// EventStreamSubscriber: the Message base plus its single EVENTS_AVAILABLE command.
		context.setMixInAnnotations(EventStreamSubscriber.Message.class, EventStreamSubscriberMessageMixin.class);
		context.setMixInAnnotations(EventStreamSubscriber.EventsAvailableCommand.class, EventsAvailableCommandMixin.class);
		context.registerSubtypes(EventStreamSubscriber.EventsAvailableCommand.class);
		// Per-file and agent lifecycle events, together with the two discriminated bases that the
		// reports and inspections declare, FileDetectionEvent and DeviceEvent.
		context.setMixInAnnotations(FileInspected.class, FileInspectedMixin.class);
		context.registerSubtypes(FileInspected.class);
		context.setMixInAnnotations(FileMetadata.class, FileMetadataMixin.class);
		context.setMixInAnnotations(FileDetectionEvent.class, FileDetectionEventMixin.class);
		context.setMixInAnnotations(NewFileDetected.class, NewFileDetectedMixin.class);
		context.registerSubtypes(NewFileDetected.class);
		context.setMixInAnnotations(AgentStopped.class, AgentStoppedMixin.class);
		context.registerSubtypes(AgentStopped.class);
		context.setMixInAnnotations(FileModified.class, FileModifiedMixin.class);
		context.registerSubtypes(FileModified.class);
		context.setMixInAnnotations(DeviceEvent.class, DeviceEventMixin.class);
		context.setMixInAnnotations(AgentStarted.class, AgentStartedMixin.class);
		context.registerSubtypes(AgentStarted.class);
		context.setMixInAnnotations(BatchCompleted.class, BatchCompletedMixin.class);
		context.registerSubtypes(BatchCompleted.class);
		context.setMixInAnnotations(FileDeleted.class, FileDeletedMixin.class);
		context.registerSubtypes(FileDeleted.class);
		// Stream-side records: device reports, the lost and received envelopes that wrap them,
		// durable events, device metadata and the StreamEvent base.
		context.setMixInAnnotations(DeviceReport.class, DeviceReportMixin.class);
		context.setMixInAnnotations(DeviceEventsLost.class, DeviceEventsLostMixin.class);
		context.registerSubtypes(DeviceEventsLost.class);
		context.setMixInAnnotations(LostDeviceEventReport.class, LostDeviceEventReportMixin.class);
		context.registerSubtypes(LostDeviceEventReport.class);
		context.setMixInAnnotations(DeviceEventsReceived.class, DeviceEventsReceivedMixin.class);
		context.registerSubtypes(DeviceEventsReceived.class);
		context.setMixInAnnotations(DeviceEventReport.class, DeviceEventReportMixin.class);
		context.registerSubtypes(DeviceEventReport.class);
		context.setMixInAnnotations(DurableDeviceEventReport.class, DurableDeviceEventReportMixin.class);
		context.registerSubtypes(DurableDeviceEventReport.class);
		context.setMixInAnnotations(DurableDeviceEvent.class, DurableDeviceEventMixin.class);
		context.setMixInAnnotations(DeviceMetadata.class, DeviceMetadataMixin.class);
		context.setMixInAnnotations(StreamEvent.class, StreamEventMixin.class);
		// Error messages. Each one is registered under a name of the form
		// "SecurityCenterMessages.<ClassName>", so the prefix and the class's simple name must
		// stay in step with the @JsonTypeName strings below.
		context.setMixInAnnotations(SecurityCenterMessages.EventIndexWriteError.class, EventIndexWriteErrorMixin.class);
		context.registerSubtypes(SecurityCenterMessages.EventIndexWriteError.class);
		context.setMixInAnnotations(SecurityCenterMessages.EventAlreadySent.class, EventAlreadySentMixin.class);
		context.registerSubtypes(SecurityCenterMessages.EventAlreadySent.class);
		context.setMixInAnnotations(SecurityCenterMessages.RequestParseError.class, RequestParseErrorMixin.class);
		context.registerSubtypes(SecurityCenterMessages.RequestParseError.class);
		context.setMixInAnnotations(SecurityCenterMessages.InvalidClientData.class, InvalidClientDataMixin.class);
		context.registerSubtypes(SecurityCenterMessages.InvalidClientData.class);
		context.setMixInAnnotations(SecurityCenterMessages.ContextParseError.class, ContextParseErrorMixin.class);
		context.registerSubtypes(SecurityCenterMessages.ContextParseError.class);
		context.setMixInAnnotations(SecurityCenterMessages.ResultParseError.class, ResultParseErrorMixin.class);
		context.registerSubtypes(SecurityCenterMessages.ResultParseError.class);
		context.setMixInAnnotations(SecurityCenterMessages.InvalidServerData.class, InvalidServerDataMixin.class);
		context.registerSubtypes(SecurityCenterMessages.InvalidServerData.class);
		context.setMixInAnnotations(SecurityCenterMessages.RequestIoException.class, RequestIoExceptionMixin.class);
		context.registerSubtypes(SecurityCenterMessages.RequestIoException.class);
		context.setMixInAnnotations(SecurityCenterMessages.ResponseIoException.class, ResponseIoExceptionMixin.class);
		context.registerSubtypes(SecurityCenterMessages.ResponseIoException.class);
		context.setMixInAnnotations(SecurityCenterMessages.S3ReadError.class, S3ReadErrorMixin.class);
		context.registerSubtypes(SecurityCenterMessages.S3ReadError.class);
		context.setMixInAnnotations(SecurityCenterMessages.S3WriteError.class, S3WriteErrorMixin.class);
		context.registerSubtypes(SecurityCenterMessages.S3WriteError.class);
		context.setMixInAnnotations(SecurityCenterMessages.S3StreamEventTooBig.class, S3StreamEventTooBigMixin.class);
		context.registerSubtypes(SecurityCenterMessages.S3StreamEventTooBig.class);
		context.setMixInAnnotations(SecurityCenterMessages.S3NoBucketError.class, S3NoBucketErrorMixin.class);
		context.registerSubtypes(SecurityCenterMessages.S3NoBucketError.class);
		context.setMixInAnnotations(SecurityCenterMessages.S3InvalidEvent.class, S3InvalidEventMixin.class);
		context.registerSubtypes(SecurityCenterMessages.S3InvalidEvent.class);
		context.setMixInAnnotations(SecurityCenterMessages.S3FailedKeyReads.class, S3FailedKeyReadsMixin.class);
		context.registerSubtypes(SecurityCenterMessages.S3FailedKeyReads.class);
		context.setMixInAnnotations(SecurityCenterMessages.S3FailedDeleteVersion.class, S3FailedDeleteVersionMixin.class);
		context.registerSubtypes(SecurityCenterMessages.S3FailedDeleteVersion.class);
		context.setMixInAnnotations(SecurityCenterMessages.S3FailedCompression.class, S3FailedCompressionMixin.class);
		context.registerSubtypes(SecurityCenterMessages.S3FailedCompression.class);
		context.setMixInAnnotations(SecurityCenterMessages.S3IoException.class, S3IoExceptionMixin.class);
		context.registerSubtypes(SecurityCenterMessages.S3IoException.class);
		context.setMixInAnnotations(SecurityCenterMessages.PostgresClassNotFound.class, PostgresClassNotFoundMixin.class);
		context.registerSubtypes(SecurityCenterMessages.PostgresClassNotFound.class);
		context.setMixInAnnotations(SecurityCenterMessages.PostgreSqlError.class, PostgreSqlErrorMixin.class);
		context.registerSubtypes(SecurityCenterMessages.PostgreSqlError.class);
		context.setMixInAnnotations(SecurityCenterMessages.SubscriberDidNotExist.class, SubscriberDidNotExistMixin.class);
		context.registerSubtypes(SecurityCenterMessages.SubscriberDidNotExist.class);
		context.setMixInAnnotations(SecurityCenterMessages.EventIndexDidNotExist.class, EventIndexDidNotExistMixin.class);
		context.registerSubtypes(SecurityCenterMessages.EventIndexDidNotExist.class);
		context.setMixInAnnotations(SecurityCenterMessages.EventIndexNotAdded.class, EventIndexNotAddedMixin.class);
		context.registerSubtypes(SecurityCenterMessages.EventIndexNotAdded.class);
		context.setMixInAnnotations(SecurityCenterMessages.ParsingError.class, ParsingErrorMixin.class);
		context.registerSubtypes(SecurityCenterMessages.ParsingError.class);
		context.setMixInAnnotations(SecurityCenterMessages.InvalidCallerToken.class, InvalidCallerTokenMixin.class);
		context.registerSubtypes(SecurityCenterMessages.InvalidCallerToken.class);
		context.setMixInAnnotations(SecurityCenterMessages.CallerTokenNotPresent.class, CallerTokenNotPresentMixin.class);
		context.registerSubtypes(SecurityCenterMessages.CallerTokenNotPresent.class);
		context.setMixInAnnotations(SecurityCenterMessages.UnexpectedException.class, UnexpectedExceptionMixin.class);
		context.registerSubtypes(SecurityCenterMessages.UnexpectedException.class);
	}

	/**
	 * The first of the error-message mixins. The type id is the literal
	 * "SecurityCenterMessages.CallerTokenNotPresent", and each following error mixin repeats this
	 * shape with its own id: one "details" list, plus an extra field only where one is declared.
	 */
	@JsonTypeName("SecurityCenterMessages.CallerTokenNotPresent")
	private static abstract class CallerTokenNotPresentMixin {

		/**
		 * An accessor named details() is not a bean-style getter, so Jackson would not find it
		 * unaided. This annotation is copied onto the target method with the same name and no
		 * parameters, and that is what writes the list under "details". If the target method is
		 * renamed, the annotation no longer attaches and the property is not written.
		 */
		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();

		@JsonCreator
	public CallerTokenNotPresentMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details
	) {

		}
	}

	@JsonTypeName("SecurityCenterMessages.ContextParseError")
	private static abstract class ContextParseErrorMixin {

		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();

		@JsonCreator
	public ContextParseErrorMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details
	) {

		}
	}

	@JsonTypeName("SecurityCenterMessages.EventAlreadySent")
	private static abstract class EventAlreadySentMixin {

		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();

		@JsonCreator
	public EventAlreadySentMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details
	) {

		}
	}

	@JsonTypeName("SecurityCenterMessages.EventIndexDidNotExist")
	private static abstract class EventIndexDidNotExistMixin {

		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();

		@JsonCreator
	public EventIndexDidNotExistMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details
	) {

		}
	}

	@JsonTypeName("SecurityCenterMessages.EventIndexNotAdded")
	private static abstract class EventIndexNotAddedMixin {

		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();

		@JsonCreator
	public EventIndexNotAddedMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details
	) {

		}
	}

	@JsonTypeName("SecurityCenterMessages.EventIndexWriteError")
	private static abstract class EventIndexWriteErrorMixin {

		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();

		@JsonCreator
	public EventIndexWriteErrorMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details
	) {

		}
	}

	/**
	 * Adds a "callerToken" string beside "details". The creator lists details first and then
	 * callerToken, so the target constructor must declare (ImmutableList, String) in that order
	 * for the annotations to attach.
	 */
	@JsonTypeName("SecurityCenterMessages.InvalidCallerToken")
	private static abstract class InvalidCallerTokenMixin {

		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();

		@JsonProperty("callerToken") public abstract String callerToken();

		@JsonCreator
	public InvalidCallerTokenMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details,
		@JsonProperty("callerToken") String callerToken
	) {

		}
	}

	@JsonTypeName("SecurityCenterMessages.InvalidClientData")
	private static abstract class InvalidClientDataMixin {

		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();

		@JsonCreator
	public InvalidClientDataMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details
	) {

		}
	}

	@JsonTypeName("SecurityCenterMessages.InvalidServerData")
	private static abstract class InvalidServerDataMixin {

		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();

		@JsonCreator
	public InvalidServerDataMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details
	) {

		}
	}

	@JsonTypeName("SecurityCenterMessages.ParsingError")
	private static abstract class ParsingErrorMixin {

		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();

		@JsonCreator
	public ParsingErrorMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details
	) {

		}
	}

	@JsonTypeName("SecurityCenterMessages.PostgresClassNotFound")
	private static abstract class PostgresClassNotFoundMixin {

		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();

		@JsonCreator
	public PostgresClassNotFoundMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details
	) {

		}
	}

	@JsonTypeName("SecurityCenterMessages.PostgreSqlError")
	private static abstract class PostgreSqlErrorMixin {

		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();

		@JsonCreator
	public PostgreSqlErrorMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details
	) {

		}
	}

	@JsonTypeName("SecurityCenterMessages.RequestIoException")
	private static abstract class RequestIoExceptionMixin {

		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();

		@JsonCreator
	public RequestIoExceptionMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details
	) {

		}
	}

	/**
	 * Carries a "reason" string after "details". As with the other two-field errors, both the
	 * accessor names and the constructor's parameter order have to keep matching the target.
	 */
	@JsonTypeName("SecurityCenterMessages.RequestParseError")
	private static abstract class RequestParseErrorMixin {

		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();

		@JsonProperty("reason") public abstract String reason();

		@JsonCreator
	public RequestParseErrorMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details,
		@JsonProperty("reason") String reason
	) {

		}
	}

	@JsonTypeName("SecurityCenterMessages.ResponseIoException")
	private static abstract class ResponseIoExceptionMixin {

		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();

		@JsonCreator
	public ResponseIoExceptionMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details
	) {

		}
	}

	@JsonTypeName("SecurityCenterMessages.ResultParseError")
	private static abstract class ResultParseErrorMixin {

		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();

		@JsonCreator
	public ResultParseErrorMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details
	) {

		}
	}

	@JsonTypeName("SecurityCenterMessages.S3FailedCompression")
	private static abstract class S3FailedCompressionMixin {

		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();

		@JsonCreator
	public S3FailedCompressionMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details
	) {

		}
	}

	@JsonTypeName("SecurityCenterMessages.S3FailedDeleteVersion")
	private static abstract class S3FailedDeleteVersionMixin {

		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();

		@JsonCreator
	public S3FailedDeleteVersionMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details
	) {

		}
	}

	@JsonTypeName("SecurityCenterMessages.S3FailedKeyReads")
	private static abstract class S3FailedKeyReadsMixin {

		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();

		@JsonCreator
	public S3FailedKeyReadsMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details
	) {

		}
	}

	@JsonTypeName("SecurityCenterMessages.S3InvalidEvent")
	private static abstract class S3InvalidEventMixin {

		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();

		@JsonCreator
	public S3InvalidEventMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details
	) {

		}
	}

	@JsonTypeName("SecurityCenterMessages.S3IoException")
	private static abstract class S3IoExceptionMixin {

		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();

		@JsonCreator
	public S3IoExceptionMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details
	) {

		}
	}

	@JsonTypeName("SecurityCenterMessages.S3NoBucketError")
	private static abstract class S3NoBucketErrorMixin {

		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();

		@JsonCreator
	public S3NoBucketErrorMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details
	) {

		}
	}

	@JsonTypeName("SecurityCenterMessages.S3ReadError")
	private static abstract class S3ReadErrorMixin {

		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();

		@JsonCreator
	public S3ReadErrorMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details
	) {

		}
	}

	@JsonTypeName("SecurityCenterMessages.S3StreamEventTooBig")
	private static abstract class S3StreamEventTooBigMixin {

		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();

		@JsonCreator
	public S3StreamEventTooBigMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details
	) {

		}
	}

	@JsonTypeName("SecurityCenterMessages.S3WriteError")
	private static abstract class S3WriteErrorMixin {

		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();

		@JsonCreator
	public S3WriteErrorMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details
	) {

		}
	}

	@JsonTypeName("SecurityCenterMessages.SubscriberDidNotExist")
	private static abstract class SubscriberDidNotExistMixin {

		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();

		@JsonCreator
	public SubscriberDidNotExistMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details
	) {

		}
	}

	@JsonTypeName("SecurityCenterMessages.UnexpectedException")
	private static abstract class UnexpectedExceptionMixin {

		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();

		@JsonCreator
	public UnexpectedExceptionMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details
	) {

		}
	}

	/**
	 * Agent lifecycle event named "AGENT_STARTED". agentTimestamp is a java.util.Date, so whether
	 * it appears as a number or a string depends on the mapper's date settings, not on anything
	 * declared here.
	 */
	@JsonTypeName("AGENT_STARTED")
	private static abstract class AgentStartedMixin {

		@JsonProperty("agentTimestamp") public abstract Date agentTimestamp();

		@JsonProperty("instanceId") public abstract String instanceId();

		/**
		 * Binds the target's version() accessor to the "version" field. It is unrelated to this
		 * module's own version() method, which belongs to a different class and returns a Jackson
		 * Version.
		 */
		@JsonProperty("version") public abstract String version();

		@JsonCreator
	public AgentStartedMixin(
		@JsonProperty("agentTimestamp") Date agentTimestamp,
		@JsonProperty("instanceId") String instanceId,
		@JsonProperty("version") String version
	) {

		}
	}

	/**
	 * Same first two fields as AGENT_STARTED, but the third is "reason", an AgentStopReason,
	 * written in whatever form that type's own mapping gives it.
	 */
	@JsonTypeName("AGENT_STOPPED")
	private static abstract class AgentStoppedMixin {

		@JsonProperty("agentTimestamp") public abstract Date agentTimestamp();

		@JsonProperty("instanceId") public abstract String instanceId();

		@JsonProperty("reason") public abstract AgentStopReason reason();

		@JsonCreator
	public AgentStoppedMixin(
		@JsonProperty("agentTimestamp") Date agentTimestamp,
		@JsonProperty("instanceId") String instanceId,
		@JsonProperty("reason") AgentStopReason reason
	) {

		}
	}

	/**
	 * Base-type mixin that writes the concrete class's registered name into a "type$" property,
	 * using Jackson's default as-property inclusion. When reading a value declared as this base, a
	 * "type$" that Jackson cannot resolve to a known subtype, such as those registered in
	 * setupModule, makes deserialization fail.
	 */
	@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		property = "type$"
	)
	private static abstract class DeviceAuthorityEventsMessageMixin {
	}

	/**
	 * Named "REPORT_DEVICE_AUTHORITY_SNAPSHOTS". It carries the source timestamp, a cloudUid and a
	 * list of snapshots, and each list element is read through DeviceAuthoritySnapshotMixin, which
	 * adds no type id.
	 */
	@JsonTypeName("REPORT_DEVICE_AUTHORITY_SNAPSHOTS")
	private static abstract class ReportDeviceAuthoritySnapshotsCommandMixin {

		@JsonProperty("sourceTimestamp") public abstract Date sourceTimestamp();

		@JsonProperty("cloudUid") public abstract String cloudUid();

		@JsonProperty("snapshots") public abstract ImmutableList<DeviceAuthoritySnapshot> snapshots();

		@JsonCreator
	public ReportDeviceAuthoritySnapshotsCommandMixin(
		@JsonProperty("sourceTimestamp") Date sourceTimestamp,
		@JsonProperty("cloudUid") String cloudUid,
		@JsonProperty("snapshots") ImmutableList<DeviceAuthoritySnapshot> snapshots
	) {

		}
	}

	/**
	 * Composes three nested value objects under one tenant. For example, tenant t1 with org o1,
	 * user u1 named user1 and an active device d1 is written as
	 * {"tenantUid":"t1","org":{"uid":"o1"},"user":{"uid":"u1","username":"user1","modificationTimestamp":...},"device":{"uid":"d1","active":true,"modificationTimestamp":...}}.
	 */
	private static abstract class DeviceAuthoritySnapshotMixin {

		@JsonProperty("tenantUid") public abstract String tenantUid();

		@JsonProperty("org") public abstract DeviceOrgSnapshot org();

		@JsonProperty("user") public abstract DeviceUserSnapshot user();

		@JsonProperty("device") public abstract DeviceSnapshot device();

		@JsonCreator
	public DeviceAuthoritySnapshotMixin(
		@JsonProperty("tenantUid") String tenantUid,
		@JsonProperty("org") DeviceOrgSnapshot org,
		@JsonProperty("user") DeviceUserSnapshot user,
		@JsonProperty("device") DeviceSnapshot device
	) {

		}
	}

	/**
	 * Holds the same fields as the report command plus a leading serviceTimestamp. The creator
	 * takes serviceTimestamp before sourceTimestamp; both are Dates, so swapping them in the
	 * target constructor would still match the mixin but bind each value to the other field.
	 */
	@JsonTypeName("DEVICE_AUTHORITY_SNAPSHOTS_RECEIVED")
	private static abstract class DeviceAuthoritySnapshotsReceivedMixin {

		@JsonProperty("serviceTimestamp") public abstract Date serviceTimestamp();

		@JsonProperty("sourceTimestamp") public abstract Date sourceTimestamp();

		@JsonProperty("cloudUid") public abstract String cloudUid();

		@JsonProperty("snapshots") public abstract ImmutableList<DeviceAuthoritySnapshot> snapshots();

		@JsonCreator
	public DeviceAuthoritySnapshotsReceivedMixin(
		@JsonProperty("serviceTimestamp") Date serviceTimestamp,
		@JsonProperty("sourceTimestamp") Date sourceTimestamp,
		@JsonProperty("cloudUid") String cloudUid,
		@JsonProperty("snapshots") ImmutableList<DeviceAuthoritySnapshot> snapshots
	) {

		}
	}

	/**
	 * Named "BATCH_COMPLETED", with two Date fields: the agent's own timestamp and the batch
	 * cutoff timestamp.
	 */
	@JsonTypeName("BATCH_COMPLETED")
	private static abstract class BatchCompletedMixin {

		@JsonProperty("agentTimestamp") public abstract Date agentTimestamp();

		@JsonProperty("batchCutoffTimestamp") public abstract Date batchCutoffTimestamp();

		@JsonCreator
	public BatchCompletedMixin(
		@JsonProperty("agentTimestamp") Date agentTimestamp,
		@JsonProperty("batchCutoffTimestamp") Date batchCutoffTimestamp
	) {

		}
	}

	/**
	 * Discriminated base for device events. DeviceEventReport.events and
	 * DurableDeviceEvent.reportedEvent are declared with this type, so each such event object
	 * carries "type$" and is read back by that name, for example "FILE_DELETED".
	 */
	@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		property = "type$"
	)
	private static abstract class DeviceEventMixin {
	}

	/**
	 * Discriminated base for DeviceEvents messages. Its registered command names in setupModule
	 * are REPORT and REPORT_LOST.
	 */
	@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		property = "type$"
	)
	private static abstract class DeviceEventsMessageMixin {
	}

	/**
	 * The "report" field is declared as DeviceEventReport, whose mixin names it
	 * "DEVICE_EVENT_REPORT" but adds no type info of its own. Whether "type$" appears inside
	 * "report" therefore depends on type info inherited from DeviceEventReport's supertypes.
	 */
	@JsonTypeName("REPORT")
	private static abstract class ReportCommandMixin {

		@JsonProperty("reportingDeviceUid") public abstract String reportingDeviceUid();

		@JsonProperty("agentTimestamp") public abstract Date agentTimestamp();

		@JsonProperty("report") public abstract DeviceEventReport report();

		@JsonCreator
	public ReportCommandMixin(
		@JsonProperty("reportingDeviceUid") String reportingDeviceUid,
		@JsonProperty("agentTimestamp") Date agentTimestamp,
		@JsonProperty("report") DeviceEventReport report
	) {

		}
	}

	/**
	 * Mirrors REPORT, but "report" is declared as LostDeviceEventReport, so the nested object has
	 * the lost-report fields instead of an event list.
	 */
	@JsonTypeName("REPORT_LOST")
	private static abstract class ReportLostCommandMixin {

		@JsonProperty("reportingDeviceUid") public abstract String reportingDeviceUid();

		@JsonProperty("agentTimestamp") public abstract Date agentTimestamp();

		@JsonProperty("report") public abstract LostDeviceEventReport report();

		@JsonCreator
	public ReportLostCommandMixin(
		@JsonProperty("reportingDeviceUid") String reportingDeviceUid,
		@JsonProperty("agentTimestamp") Date agentTimestamp,
		@JsonProperty("report") LostDeviceEventReport report
	) {

		}
	}

	/**
	 * FILE_DELETED and NEW_FILE_DETECTED declare exactly the same two fields. Where they sit under
	 * a "type$" base, that discriminator is the only thing in the JSON that tells them apart.
	 */
	@JsonTypeName("FILE_DELETED")
	private static abstract class FileDeletedMixin {

		@JsonProperty("agentTimestamp") public abstract Date agentTimestamp();

		@JsonProperty("detectionSource") public abstract DetectionSource detectionSource();

		@JsonCreator
	public FileDeletedMixin(
		@JsonProperty("agentTimestamp") Date agentTimestamp,
		@JsonProperty("detectionSource") DetectionSource detectionSource
	) {

		}
	}

	/**
	 * Discriminated base for the elements of FileInspected's "detections" list, so each element
	 * there must carry a resolvable "type$".
	 */
	@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		property = "type$"
	)
	private static abstract class FileDetectionEventMixin {
	}

	/**
	 * Named "FILE_INSPECTED". It combines location, a polymorphic detection list and nested
	 * FileMetadata. An empty detections list is written as [] rather than omitted, because only
	 * the flag below is marked NON_NULL.
	 */
	@JsonTypeName("FILE_INSPECTED")
	private static abstract class FileInspectedMixin {

		@JsonProperty("agentTimestamp") public abstract Date agentTimestamp();

		@JsonProperty("filePath") public abstract String filePath();

		@JsonProperty("fileName") public abstract String fileName();

		@JsonProperty("detections") public abstract ImmutableList<FileDetectionEvent> detections();

		@JsonProperty("metadata") public abstract FileMetadata metadata();

		/**
		 * A three-state Boolean: true and false are written, while null omits the key entirely. On
		 * read, a missing key reaches the constructor as null rather than false.
		 */
		@JsonProperty("updatedSinceLastDetectionEvent") @JsonInclude( JsonInclude.Include.NON_NULL ) public abstract Boolean updatedSinceLastDetectionEvent();

		@JsonCreator
	public FileInspectedMixin(
		@JsonProperty("agentTimestamp") Date agentTimestamp,
		@JsonProperty("filePath") String filePath,
		@JsonProperty("fileName") String fileName,
		@JsonProperty("detections") ImmutableList<FileDetectionEvent> detections,
		@JsonProperty("metadata") FileMetadata metadata,
		@JsonProperty("updatedSinceLastDetectionEvent") Boolean updatedSinceLastDetectionEvent
	) {

		}
	}

	/**
	 * Only "type" is written under default inclusion whatever its value. The other six fields are
	 * dropped when null. For example, type set, length 42 and everything else null produces
	 * {"type":...,"length":42}. Length is a Long, so a length of 0 is still written as 0, since
	 * NON_NULL only drops null.
	 */
	private static abstract class FileMetadataMixin {

		@JsonProperty("type") public abstract FileType type();

		@JsonProperty("owner") @JsonInclude( JsonInclude.Include.NON_NULL ) public abstract String owner();

		@JsonProperty("length") @JsonInclude( JsonInclude.Include.NON_NULL ) public abstract Long length();

		@JsonProperty("md5Checksum") @JsonInclude( JsonInclude.Include.NON_NULL ) public abstract String md5Checksum();

		@JsonProperty("creationTimestamp") @JsonInclude( JsonInclude.Include.NON_NULL ) public abstract Date creationTimestamp();

		@JsonProperty("modificationTimestamp") @JsonInclude( JsonInclude.Include.NON_NULL ) public abstract Date modificationTimestamp();

		@JsonProperty("contentModificationTimestamp") @JsonInclude( JsonInclude.Include.NON_NULL ) public abstract Date contentModificationTimestamp();

		/**
		 * Seven parameters in a fixed order: type, owner, length, checksum, then the three
		 * timestamps in creation, modification, content-modification order. The target constructor
		 * must match that order.
		 */
		@JsonCreator
	public FileMetadataMixin(
		@JsonProperty("type") FileType type,
		@JsonProperty("owner") String owner,
		@JsonProperty("length") Long length,
		@JsonProperty("md5Checksum") String md5Checksum,
		@JsonProperty("creationTimestamp") Date creationTimestamp,
		@JsonProperty("modificationTimestamp") Date modificationTimestamp,
		@JsonProperty("contentModificationTimestamp") Date contentModificationTimestamp
	) {

		}
	}

	/**
	 * count is a primitive int, so it is always written, and with Jackson's default settings a
	 * missing "count" is read as 0 rather than failing.
	 */
	@JsonTypeName("FILE_MODIFIED")
	private static abstract class FileModifiedMixin {

		@JsonProperty("agentTimestamp") public abstract Date agentTimestamp();

		@JsonProperty("detectionSource") public abstract DetectionSource detectionSource();

		@JsonProperty("count") public abstract int count();

		@JsonCreator
	public FileModifiedMixin(
		@JsonProperty("agentTimestamp") Date agentTimestamp,
		@JsonProperty("detectionSource") DetectionSource detectionSource,
		@JsonProperty("count") int count
	) {

		}
	}

	/**
	 * Named "NEW_FILE_DETECTED". Its fields match FILE_DELETED, as noted there.
	 */
	@JsonTypeName("NEW_FILE_DETECTED")
	private static abstract class NewFileDetectedMixin {

		@JsonProperty("agentTimestamp") public abstract Date agentTimestamp();

		@JsonProperty("detectionSource") public abstract DetectionSource detectionSource();

		@JsonCreator
	public NewFileDetectedMixin(
		@JsonProperty("agentTimestamp") Date agentTimestamp,
		@JsonProperty("detectionSource") DetectionSource detectionSource
	) {

		}
	}

	private static abstract class DeviceOrgSnapshotMixin {

		@JsonProperty("uid") public abstract String uid();

		@JsonCreator
	public DeviceOrgSnapshotMixin(
		@JsonProperty("uid") String uid
	) {

		}
	}

	/**
	 * active is a primitive boolean, so under Jackson's defaults a JSON object without "active" is
	 * read as false.
	 */
	private static abstract class DeviceSnapshotMixin {

		@JsonProperty("uid") public abstract String uid();

		@JsonProperty("active") public abstract boolean active();

		@JsonProperty("modificationTimestamp") public abstract Date modificationTimestamp();

		@JsonCreator
	public DeviceSnapshotMixin(
		@JsonProperty("uid") String uid,
		@JsonProperty("active") boolean active,
		@JsonProperty("modificationTimestamp") Date modificationTimestamp
	) {

		}
	}

	/**
	 * User snapshot with uid, username and a modification timestamp. All three are written even
	 * when null under default inclusion.
	 */
	private static abstract class DeviceUserSnapshotMixin {

		@JsonProperty("uid") public abstract String uid();

		@JsonProperty("username") public abstract String username();

		@JsonProperty("modificationTimestamp") public abstract Date modificationTimestamp();

		@JsonCreator
	public DeviceUserSnapshotMixin(
		@JsonProperty("uid") String uid,
		@JsonProperty("username") String username,
		@JsonProperty("modificationTimestamp") Date modificationTimestamp
	) {

		}
	}

	/**
	 * Page returned by an event query. Each retrieved event pairs a position with a polymorphic
	 * StreamEvent, and lastPosition is a separate EventStreamPosition, for example
	 * {"retrievedEvents":[{"position":{"key":"k1"},"event":{"type$":...}}],"lastPosition":{"key":"k1"}}.
	 */
	private static abstract class EventQueryResponseMixin {

		@JsonProperty("retrievedEvents") public abstract ImmutableList<RetrievedStreamEvent> retrievedEvents();

		@JsonProperty("lastPosition") public abstract EventStreamPosition lastPosition();

		@JsonCreator
	public EventQueryResponseMixin(
		@JsonProperty("retrievedEvents") ImmutableList<RetrievedStreamEvent> retrievedEvents,
		@JsonProperty("lastPosition") EventStreamPosition lastPosition
	) {

		}
	}

	/**
	 * Discriminated base for EventStream messages. Its registered names are SUBSCRIBE,
	 * UNSUBSCRIBE, ADVANCE and SUBSCRIPTION_EVENTS.
	 */
	@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		property = "type$"
	)
	private static abstract class EventStreamMessageMixin {
	}

	/**
	 * notifyListener is a Boolean marked NON_NULL, so leaving it null omits the key and reading a
	 * request without it yields null, not false.
	 */
	@JsonTypeName("ADVANCE")
	private static abstract class AdvanceCommandMixin {

		@JsonProperty("subscriptionId") public abstract String subscriptionId();

		@JsonProperty("position") public abstract EventStreamPosition position();

		@JsonProperty("notifyListener") @JsonInclude( JsonInclude.Include.NON_NULL ) public abstract Boolean notifyListener();

		@JsonCreator
	public AdvanceCommandMixin(
		@JsonProperty("subscriptionId") String subscriptionId,
		@JsonProperty("position") EventStreamPosition position,
		@JsonProperty("notifyListener") Boolean notifyListener
	) {

		}
	}

	/**
	 * SubscribeCommand's "listener" is declared with this type, so the listener object has to
	 * carry a resolvable "type$". For example, a NotificationUrl listener is written as
	 * {"type$":"NOTIFICATION_URL","url":...}.
	 */
	@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		property = "type$"
	)
	private static abstract class EventStreamNotificationTargetMixin {
	}

	/**
	 * A position is an object with a single "key" string. It is used for AdvanceCommand.position,
	 * SubscribeCommand.since, RetrievedStreamEvent.position and EventQueryResponse.lastPosition.
	 */
	private static abstract class EventStreamPositionMixin {

		@JsonProperty("key") public abstract String key();

		@JsonCreator
	public EventStreamPositionMixin(
		@JsonProperty("key") String key
	) {

		}
	}

	/**
	 * stream and since are omitted when null, while listener is always written. A subscribe
	 * request without "since" reaches the constructor with null for that argument.
	 */
	@JsonTypeName("SUBSCRIBE")
	private static abstract class SubscribeCommandMixin {

		@JsonProperty("stream") @JsonInclude( JsonInclude.Include.NON_NULL ) public abstract String stream();

		@JsonProperty("since") @JsonInclude( JsonInclude.Include.NON_NULL ) public abstract EventStreamPosition since();

		@JsonProperty("listener") public abstract EventStreamNotificationTarget listener();

		@JsonCreator
	public SubscribeCommandMixin(
		@JsonProperty("stream") String stream,
		@JsonProperty("since") EventStreamPosition since,
		@JsonProperty("listener") EventStreamNotificationTarget listener
	) {

		}
	}

	/**
	 * Discriminated base for EventStreamSubscriber messages. Its one registered name is
	 * EVENTS_AVAILABLE.
	 */
	@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		property = "type$"
	)
	private static abstract class EventStreamSubscriberMessageMixin {
	}

	/**
	 * Named "EVENTS_AVAILABLE" and carries only the subscription id.
	 */
	@JsonTypeName("EVENTS_AVAILABLE")
	private static abstract class EventsAvailableCommandMixin {

		@JsonProperty("subscriptionId") public abstract String subscriptionId();

		@JsonCreator
	public EventsAvailableCommandMixin(
		@JsonProperty("subscriptionId") String subscriptionId
	) {

		}
	}

	/**
	 * count is a primitive int, so under Jackson's defaults a query with no "count" is read as 0.
	 */
	@JsonTypeName("SUBSCRIPTION_EVENTS")
	private static abstract class SubscriptionEventsQueryMixin {

		@JsonProperty("subscriptionId") public abstract String subscriptionId();

		@JsonProperty("count") public abstract int count();

		@JsonCreator
	public SubscriptionEventsQueryMixin(
		@JsonProperty("subscriptionId") String subscriptionId,
		@JsonProperty("count") int count
	) {

		}
	}

	/**
	 * Named "UNSUBSCRIBE" and, like EVENTS_AVAILABLE, carries only "subscriptionId".
	 */
	@JsonTypeName("UNSUBSCRIBE")
	private static abstract class UnsubscribeCommandMixin {

		@JsonProperty("subscriptionId") public abstract String subscriptionId();

		@JsonCreator
	public UnsubscribeCommandMixin(
		@JsonProperty("subscriptionId") String subscriptionId
	) {

		}
	}

	/**
	 * Named "NOTIFICATION_URL". The "url" string is passed to the target constructor as read;
	 * nothing in this mixin checks its form.
	 */
	@JsonTypeName("NOTIFICATION_URL")
	private static abstract class NotificationUrlMixin {

		@JsonProperty("url") public abstract String url();

		@JsonCreator
	public NotificationUrlMixin(
		@JsonProperty("url") String url
	) {

		}
	}

	/**
	 * "event" is declared as StreamEvent, which carries "type$", so each retrieved event is read
	 * back as the concrete class that its registered name maps to.
	 */
	private static abstract class RetrievedStreamEventMixin {

		@JsonProperty("position") public abstract EventStreamPosition position();

		@JsonProperty("event") public abstract StreamEvent event();

		@JsonCreator
	public RetrievedStreamEventMixin(
		@JsonProperty("position") EventStreamPosition position,
		@JsonProperty("event") StreamEvent event
	) {

		}
	}

	/**
	 * The same seven-field envelope as DEVICE_EVENTS_RECEIVED, differing only in the type of
	 * "report". sendingIpAddress is the only field dropped when null; the other six are written
	 * even when null.
	 */
	@JsonTypeName("DEVICE_EVENTS_LOST")
	private static abstract class DeviceEventsLostMixin {

		@JsonProperty("serviceTimestamp") public abstract Date serviceTimestamp();

		@JsonProperty("cloudUid") public abstract String cloudUid();

		@JsonProperty("tenantUid") public abstract String tenantUid();

		@JsonProperty("deviceUid") public abstract String deviceUid();

		@JsonProperty("sendingIpAddress") @JsonInclude( JsonInclude.Include.NON_NULL ) public abstract String sendingIpAddress();

		@JsonProperty("agentTimestamp") public abstract Date agentTimestamp();

		@JsonProperty("report") public abstract LostDeviceEventReport report();

		/**
		 * The parameter order (service timestamp, cloud, tenant, device, address, agent timestamp,
		 * report) must match the target constructor. Three adjacent String ids and two Dates mean
		 * that a reordering there would still match the mixin but bind values to the wrong fields.
		 */
		@JsonCreator
	public DeviceEventsLostMixin(
		@JsonProperty("serviceTimestamp") Date serviceTimestamp,
		@JsonProperty("cloudUid") String cloudUid,
		@JsonProperty("tenantUid") String tenantUid,
		@JsonProperty("deviceUid") String deviceUid,
		@JsonProperty("sendingIpAddress") String sendingIpAddress,
		@JsonProperty("agentTimestamp") Date agentTimestamp,
		@JsonProperty("report") LostDeviceEventReport report
	) {

		}
	}

	/**
	 * Wraps a DurableDeviceEventReport, whose events each carry an eventId, instead of the
	 * lost-report summary used by DEVICE_EVENTS_LOST.
	 */
	@JsonTypeName("DEVICE_EVENTS_RECEIVED")
	private static abstract class DeviceEventsReceivedMixin {

		@JsonProperty("serviceTimestamp") public abstract Date serviceTimestamp();

		@JsonProperty("cloudUid") public abstract String cloudUid();

		@JsonProperty("tenantUid") public abstract String tenantUid();

		@JsonProperty("deviceUid") public abstract String deviceUid();

		@JsonProperty("sendingIpAddress") @JsonInclude( JsonInclude.Include.NON_NULL ) public abstract String sendingIpAddress();

		@JsonProperty("agentTimestamp") public abstract Date agentTimestamp();

		@JsonProperty("report") public abstract DurableDeviceEventReport report();

		@JsonCreator
	public DeviceEventsReceivedMixin(
		@JsonProperty("serviceTimestamp") Date serviceTimestamp,
		@JsonProperty("cloudUid") String cloudUid,
		@JsonProperty("tenantUid") String tenantUid,
		@JsonProperty("deviceUid") String deviceUid,
		@JsonProperty("sendingIpAddress") String sendingIpAddress,
		@JsonProperty("agentTimestamp") Date agentTimestamp,
		@JsonProperty("report") DurableDeviceEventReport report
	) {

		}
	}

	/**
	 * Named "DEVICE_EVENT_REPORT". The "events" list holds DeviceEvent values, so each element
	 * carries its own "type$", for example
	 * [{"type$":"AGENT_STARTED",...},{"type$":"FILE_DELETED",...}].
	 */
	@JsonTypeName("DEVICE_EVENT_REPORT")
	private static abstract class DeviceEventReportMixin {

		@JsonProperty("reportId") public abstract String reportId();

		@JsonProperty("agentInstanceId") public abstract String agentInstanceId();

		@JsonProperty("events") public abstract ImmutableList<DeviceEvent> events();

		@JsonProperty("deviceMetadata") public abstract DeviceMetadata deviceMetadata();

		@JsonCreator
	public DeviceEventReportMixin(
		@JsonProperty("reportId") String reportId,
		@JsonProperty("agentInstanceId") String agentInstanceId,
		@JsonProperty("events") ImmutableList<DeviceEvent> events,
		@JsonProperty("deviceMetadata") DeviceMetadata deviceMetadata
	) {

		}
	}

	/**
	 * osHostName and domainName are dropped when null, while agentTimestamp and privateIpAddresses
	 * are always written, so an empty address list appears as [].
	 */
	private static abstract class DeviceMetadataMixin {

		@JsonProperty("agentTimestamp") public abstract Date agentTimestamp();

		@JsonProperty("osHostName") @JsonInclude( JsonInclude.Include.NON_NULL ) public abstract String osHostName();

		@JsonProperty("domainName") @JsonInclude( JsonInclude.Include.NON_NULL ) public abstract String domainName();

		@JsonProperty("privateIpAddresses") public abstract ImmutableList<String> privateIpAddresses();

		@JsonCreator
	public DeviceMetadataMixin(
		@JsonProperty("agentTimestamp") Date agentTimestamp,
		@JsonProperty("osHostName") String osHostName,
		@JsonProperty("domainName") String domainName,
		@JsonProperty("privateIpAddresses") ImmutableList<String> privateIpAddresses
	) {

		}
	}

	/**
	 * Discriminated base: values declared as DeviceReport are written with "type$". The report
	 * names registered in setupModule are DEVICE_EVENT_REPORT, DURABLE_DEVICE_EVENT_REPORT and
	 * LOST_DEVICE_EVENT_REPORT.
	 */
	@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		property = "type$"
	)
	private static abstract class DeviceReportMixin {
	}

	/**
	 * Pairs an eventId with the reported DeviceEvent, which carries its own "type$" inside
	 * "reportedEvent".
	 */
	private static abstract class DurableDeviceEventMixin {

		@JsonProperty("eventId") public abstract String eventId();

		@JsonProperty("reportedEvent") public abstract DeviceEvent reportedEvent();

		@JsonCreator
	public DurableDeviceEventMixin(
		@JsonProperty("eventId") String eventId,
		@JsonProperty("reportedEvent") DeviceEvent reportedEvent
	) {

		}
	}

	/**
	 * The same four fields as DEVICE_EVENT_REPORT, but each element of "events" is a
	 * DurableDeviceEvent wrapper rather than a bare DeviceEvent.
	 */
	@JsonTypeName("DURABLE_DEVICE_EVENT_REPORT")
	private static abstract class DurableDeviceEventReportMixin {

		@JsonProperty("reportId") public abstract String reportId();

		@JsonProperty("agentInstanceId") public abstract String agentInstanceId();

		@JsonProperty("events") public abstract ImmutableList<DurableDeviceEvent> events();

		@JsonProperty("deviceMetadata") public abstract DeviceMetadata deviceMetadata();

		@JsonCreator
	public DurableDeviceEventReportMixin(
		@JsonProperty("reportId") String reportId,
		@JsonProperty("agentInstanceId") String agentInstanceId,
		@JsonProperty("events") ImmutableList<DurableDeviceEvent> events,
		@JsonProperty("deviceMetadata") DeviceMetadata deviceMetadata
	) {

		}
	}

	/**
	 * Summarises lost events by reason, time range and count instead of listing them.
	 */
	@JsonTypeName("LOST_DEVICE_EVENT_REPORT")
	private static abstract class LostDeviceEventReportMixin {

		@JsonProperty("reportId") public abstract String reportId();

		@JsonProperty("agentInstanceId") public abstract String agentInstanceId();

		/**
		 * Read into an ImmutableSet, so a JSON array that repeats an equal reason keeps just one
		 * copy, and re-serializing writes it once.
		 */
		@JsonProperty("reasons") public abstract ImmutableSet<EventLossReason> reasons();

		@JsonProperty("firstEventAgentTimestamp") public abstract Date firstEventAgentTimestamp();

		@JsonProperty("lastEventAgentTimestamp") public abstract Date lastEventAgentTimestamp();

		/**
		 * Primitive int, so under Jackson's defaults a missing "count" is read as 0.
		 */
		@JsonProperty("count") public abstract int count();

		@JsonCreator
	public LostDeviceEventReportMixin(
		@JsonProperty("reportId") String reportId,
		@JsonProperty("agentInstanceId") String agentInstanceId,
		@JsonProperty("reasons") ImmutableSet<EventLossReason> reasons,
		@JsonProperty("firstEventAgentTimestamp") Date firstEventAgentTimestamp,
		@JsonProperty("lastEventAgentTimestamp") Date lastEventAgentTimestamp,
		@JsonProperty("count") int count
	) {

		}
	}

	/**
	 * Discriminated base for stream events. RetrievedStreamEvent.event is declared with this type,
	 * so the "type$" it adds is what lets a query response rebuild each concrete event.
	 */
	@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		property = "type$"
	)
	private static abstract class StreamEventMixin {
	}

	/**
	 * The subscription response is an object with a single "id" string.
	 */
	private static abstract class SubscriptionResponseMixin {

		@JsonProperty("id") public abstract String id();

		@JsonCreator
	public SubscriptionResponseMixin(
		@JsonProperty("id") String id
	) {

		}
	}
}
