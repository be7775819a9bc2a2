/*
 * Defines the device-event reporting API and the two command messages that carry its calls.
 * Materializer implements both interface methods by building a ReportCommand or ReportLostCommand
 * with tryCreate, then chaining send$$ on the injected dispatcher with Unit as the expected result
 * type. Each command is an immutable value of three fields. Every public construction path checks
 * that all three fields are non-null; only the private constructor used by factories that have
 * just validated skips the check. Dto turns loosely typed input, including a nested report DTO,
 * into a command, and Essence is a mutable builder that ends in either tryCreate or create.
 */
package com.renrilin.securitycenter;

import com.renrilin.domain.core.ApiDispatcher;
import com.renrilin.domain.core.ApiMaterializer;
import com.renrilin.domain.core.ConversionUtils;
import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.core.ResultType;
import com.renrilin.domain.primitives.ParameterValidation;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.StatusObserver;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.domain.primitives.bulletins.Bulletin;
import com.renrilin.securitycenter.stream.DeviceEventReport;
import com.renrilin.securitycenter.stream.LostDeviceEventReport;
import com.google.common.base.Objects;

import java.util.Date;

import javax.inject.Inject;

public interface DeviceEvents extends AutoCloseable {
    /**
     * In Materializer the arguments pass through ReportCommand.tryCreate, which requires
     * reportingDeviceUid, agentTimestamp and report all to be non-null.
     */
    Result<Unit> report(String reportingDeviceUid,
                        Date agentTimestamp,
                        DeviceEventReport report);

    /**
     * Same contract as report, but for a LostDeviceEventReport carried by ReportLostCommand, whose
     * validation failures are labelled ReportLostDeviceEvents.
     */
    Result<Unit> reportLost(String reportingDeviceUid,
                            Date agentTimestamp,
                            LostDeviceEventReport report);


    /**
     * Marker for the commands this API sends; Materializer's dispatcher is typed on it, so both
     * command classes implement it to be sendable.
     */
    interface Message {}

    /**
     * Turns each call into a command message and hands it to the dispatcher given at construction;
     * it declares no fields of its own beyond what ApiMaterializer holds.
     */
    class Materializer extends ApiMaterializer<Message> implements DeviceEvents {
        /**
         * The dispatcher supplied by injection is passed straight to the ApiMaterializer
         * superclass.
         */
        @Inject
        public Materializer(ApiDispatcher<Message> dispatcher) {
            super(dispatcher);
        }

        @Override
        public Result<Unit> report(String reportingDeviceUid,
                                   Date agentTimestamp,
                                   DeviceEventReport report) {
            // Validation runs first inside tryCreate, and send$$ is chained onto that Result with
            // bind, asking for Unit, which matches the ResultType annotation on ReportCommand.
            return ReportCommand.tryCreate(reportingDeviceUid,
                                           agentTimestamp,
                                           report)
                    .bind(message -> send$$(message, Unit.class));
        }

        @Override
        public Result<Unit> reportLost(String reportingDeviceUid,
                                       Date agentTimestamp,
                                       LostDeviceEventReport report) {
            // Mirrors report, but builds a ReportLostCommand so the lost-device variant travels as
            // its own message type.
            return ReportLostCommand.tryCreate(reportingDeviceUid,
                                               agentTimestamp,
                                               report)
                    .bind(message -> send$$(message, Unit.class));
        }
    }


    /**
     * The Unit.class here is the same result type the Materializer passes to send$$ for this
     * command.
     */
    @ResultType(Unit.class)
    final class ReportCommand implements Message {
        /**
         * Fields are final and set once in the private constructor; the with methods and Essence
         * always produce a new instance rather than altering this one.
         */
        private final String reportingDeviceUid;
        private final Date agentTimestamp;
        private final DeviceEventReport report;

        public ReportCommand(String reportingDeviceUid,
                             Date agentTimestamp,
                             DeviceEventReport report) {
            // Public construction always validates: new ReportCommand(null, date, report) fails
            // the reportingDeviceUid check, the failure is relabelled through
            // mapValidationFailure$$ and handed to orThrow rather than returned.
            this(reportingDeviceUid, agentTimestamp, report, true);
        }

        // Factory methods that have already validated the values skip the check here.
        private ReportCommand(String reportingDeviceUid,
                              Date agentTimestamp,
                              DeviceEventReport report,
                              boolean requiresValidation$$) {
            this.reportingDeviceUid = reportingDeviceUid;
            this.agentTimestamp = agentTimestamp;
            this.report = report;
            // Fields are assigned before the check, so validate$$ sees exactly the values that
            // were stored.
            if (requiresValidation$$) {
                validate$$(this.reportingDeviceUid, this.agentTimestamp, this.report)
                        .mapFailure(ReportCommand::mapValidationFailure$$)
                        .orThrow();
            }
        }

        public final String reportingDeviceUid() {
            return reportingDeviceUid;
        }

        public final Date agentTimestamp() {
            return agentTimestamp;
        }

        public final DeviceEventReport report() {
            return report;
        }

        /**
         * Copies go through the public constructor, so withReportingDeviceUid(null) re-runs
         * validation and fails the same way a direct construction would.
         */
        public final ReportCommand withReportingDeviceUid(String value) {
            return new ReportCommand(value, agentTimestamp, report);
        }

        public final ReportCommand withAgentTimestamp(Date value) {
            return new ReportCommand(reportingDeviceUid, value, report);
        }

        public final ReportCommand withReport(DeviceEventReport value) {
            return new ReportCommand(reportingDeviceUid, agentTimestamp, value);
        }

        /**
         * Wraps a field-level failure under the ReportDeviceEvents label so the caller can tell
         * which message rejected the input.
         */
        private static Bulletin mapValidationFailure$$(Bulletin failure) {
            return CoreDomainMessages.valueValidationFailed("ReportDeviceEvents", failure);
        }

        /**
         * Non-throwing counterpart of the public constructor; the lambda given to then builds the
         * command with requiresValidation false, because validate$$ has just checked the same
         * three values, and mapFailure relabels any failure.
         */
        public static Result<ReportCommand> tryCreate(String reportingDeviceUid,
                                                      Date agentTimestamp,
                                                      DeviceEventReport report) {
            return validate$$(reportingDeviceUid, agentTimestamp, report)
                    .then(() -> Result.success(new ReportCommand(reportingDeviceUid, agentTimestamp, report, false)))
                    .mapFailure(ReportCommand::mapValidationFailure$$);
        }

        /**
         * Each notNull check is built as an argument before aggregate is called, so all three
         * fields are checked on every call and the returned Result carries their combined outcome.
         */
        public static final Result<Unit> validate$$(String reportingDeviceUid,
                                                    Date agentTimestamp,
                                                    DeviceEventReport report) {
            return Result.success()
                         .aggregate(ParameterValidation.notNull(reportingDeviceUid, "reportingDeviceUid"))
                         .aggregate(ParameterValidation.notNull(agentTimestamp, "agentTimestamp"))
                         .aggregate(ParameterValidation.notNull(report, "report"));
        }

        /**
         * Uses the same three fields as equals; a new field has to be added to both, or equal
         * commands could hash differently.
         */
        @Override
        public int hashCode() {
            return Objects.hashCode(reportingDeviceUid, agentTimestamp, report);
        }

        @Override
        public boolean equals(Object obj) {
            // The class is final, so the getClass comparison matches only other ReportCommand
            // instances.
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            ReportCommand other = (ReportCommand) obj;
            // Objects.equal tolerates nulls, although every public path into this class rejects
            // null fields.
            return Objects.equal(reportingDeviceUid, other.reportingDeviceUid)
                    && Objects.equal(agentTimestamp, other.agentTimestamp)
                    && Objects.equal(report, other.report);
        }

        /**
         * Starts an empty builder whose fields stay null until set.
         */
        public static Essence from() {
            return new Essence();
        }

        /**
         * Starts a builder prefilled with this command's values, so several fields can change with
         * one validation at the end.
         */
        public Essence with() {
            return new Essence(this);
        }


        /**
         * Mutable input shape with public fields; nothing is checked until tryCreate, and the
         * nested report stays in DTO form until then.
         */
        public static final class Dto {
            public String reportingDeviceUid;
            public Date agentTimestamp;
            public DeviceEventReport.Dto report;

            public Result<ReportCommand> tryCreate() {
                StatusObserver status$$ = new StatusObserver();
                // The nested report DTO is converted first through ConversionUtils.conv, which is
                // handed the shared status$$, and only afterwards is the command itself created
                // inside status$$.bind.
                DeviceEventReport report = ConversionUtils.conv(this.report,
                                                                DeviceEventReport.Dto::tryCreate,
                                                                status$$);
                return status$$.bind(() -> ReportCommand.tryCreate(reportingDeviceUid, agentTimestamp, report));
            }
        }


        /**
         * Mutable builder whose setters return this for chaining; the instance keeps its values
         * after create or tryCreate, so reusing it carries the earlier fields forward.
         */
        public static final class Essence {
            private String reportingDeviceUid;
            private Date agentTimestamp;
            private DeviceEventReport report;

            private Essence() {}

            /**
             * Copies references, so the builder shares the same Date and report objects with the
             * original command.
             */
            private Essence(ReportCommand original) {
                reportingDeviceUid = original.reportingDeviceUid;
                agentTimestamp = original.agentTimestamp;
                report = original.report;
            }

            public Essence reportingDeviceUid(String value) {
                reportingDeviceUid = value;
                return this;
            }

            public Essence agentTimestamp(Date value) {
                agentTimestamp = value;
                return this;
            }

            public Essence report(DeviceEventReport value) {
                report = value;
                return this;
            }

            /**
             * Result path: a missing field yields a failure labelled ReportDeviceEvents instead of
             * an exception.
             */
            public Result<ReportCommand> tryCreate() {
                return ReportCommand.tryCreate(reportingDeviceUid, agentTimestamp, report);
            }

            /**
             * Throwing path: passes true so the constructor validates; from().create() with
             * nothing set fails because every field is still null.
             */
            public ReportCommand create() {
                return new ReportCommand(reportingDeviceUid, agentTimestamp, report, true);
            }
        }
    }


    /**
     * Same shape and rules as ReportCommand, but carrying a LostDeviceEventReport and labelling
     * failures ReportLostDeviceEvents; the two classes are kept in step, so a change to one
     * usually needs the matching change in the other.
     */
    @ResultType(Unit.class)
    final class ReportLostCommand implements Message {
        private final String reportingDeviceUid;
        private final Date agentTimestamp;
        private final LostDeviceEventReport report;

        public ReportLostCommand(String reportingDeviceUid,
                                 Date agentTimestamp,
                                 LostDeviceEventReport report) {
            // Always validates; a null report, for example, fails the report check and is handed
            // to orThrow under the ReportLostDeviceEvents label.
            this(reportingDeviceUid, agentTimestamp, report, true);
        }

        // Factory methods that have already validated the values skip the check here.
        private ReportLostCommand(String reportingDeviceUid,
                                  Date agentTimestamp,
                                  LostDeviceEventReport report,
                                  boolean requiresValidation$$) {
            this.reportingDeviceUid = reportingDeviceUid;
            this.agentTimestamp = agentTimestamp;
            this.report = report;
            if (requiresValidation$$) {
                validate$$(this.reportingDeviceUid, this.agentTimestamp, this.report)
                        .mapFailure(ReportLostCommand::mapValidationFailure$$)
                        .orThrow();
            }
        }

        public final String reportingDeviceUid() {
            return reportingDeviceUid;
        }

        public final Date agentTimestamp() {
            return agentTimestamp;
        }

        public final LostDeviceEventReport report() {
            return report;
        }

        /**
         * Each with method goes through the public constructor, so every copy is validated again.
         */
        public final ReportLostCommand withReportingDeviceUid(String value) {
            return new ReportLostCommand(value, agentTimestamp, report);
        }

        public final ReportLostCommand withAgentTimestamp(Date value) {
            return new ReportLostCommand(reportingDeviceUid, value, report);
        }

        public final ReportLostCommand withReport(LostDeviceEventReport value) {
            return new ReportLostCommand(reportingDeviceUid, agentTimestamp, value);
        }

        private static Bulletin mapValidationFailure$$(Bulletin failure) {
            return CoreDomainMessages.valueValidationFailed("ReportLostDeviceEvents", failure);
        }

        public static Result<ReportLostCommand> tryCreate(String reportingDeviceUid,
                                                          Date agentTimestamp,
                                                          LostDeviceEventReport report) {
            // The lambda passes false because validate$$ has just checked the same values;
            // mapFailure relabels any failure for this message type.
            return validate$$(reportingDeviceUid, agentTimestamp, report)
                    .then(() -> Result.success(new ReportLostCommand(reportingDeviceUid, agentTimestamp, report, false)))
                    .mapFailure(ReportLostCommand::mapValidationFailure$$);
        }

        /**
         * The same three not-null checks as ReportCommand, each evaluated before aggregation.
         */
        public static final Result<Unit> validate$$(String reportingDeviceUid,
                                                    Date agentTimestamp,
                                                    LostDeviceEventReport report) {
            return Result.success()
                         .aggregate(ParameterValidation.notNull(reportingDeviceUid, "reportingDeviceUid"))
                         .aggregate(ParameterValidation.notNull(agentTimestamp, "agentTimestamp"))
                         .aggregate(ParameterValidation.notNull(report, "report"));
        }

        /**
         * Hashes the same three fields that equals compares.
         */
        @Override
        public int hashCode() {
            return Objects.hashCode(reportingDeviceUid, agentTimestamp, report);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            ReportLostCommand other = (ReportLostCommand) obj;
            return Objects.equal(reportingDeviceUid, other.reportingDeviceUid)
                    && Objects.equal(agentTimestamp, other.agentTimestamp)
                    && Objects.equal(report, other.report);
        }

        public static Essence from() {
            return new Essence();
        }

        public Essence with() {
            return new Essence(this);
        }


        public static final class Dto {
            public String reportingDeviceUid;
            public Date agentTimestamp;
            public LostDeviceEventReport.Dto report;

            /**
             * Converts the nested LostDeviceEventReport.Dto first with the shared status$$, then
             * creates the command inside status$$.bind.
             */
            public Result<ReportLostCommand> tryCreate() {
                StatusObserver status$$ = new StatusObserver();
                LostDeviceEventReport report = ConversionUtils.conv(this.report,
                                                                    LostDeviceEventReport.Dto::tryCreate,
                                                                    status$$);
                return status$$.bind(() -> ReportLostCommand.tryCreate(reportingDeviceUid, agentTimestamp, report));
            }
        }


        /**
         * Mutable builder; values persist across create and tryCreate calls on the same instance.
         */
        public static final class Essence {
            private String reportingDeviceUid;
            private Date agentTimestamp;
            private LostDeviceEventReport report;

            private Essence() {}

            private Essence(ReportLostCommand original) {
                reportingDeviceUid = original.reportingDeviceUid;
                agentTimestamp = original.agentTimestamp;
                report = original.report;
            }

            public Essence reportingDeviceUid(String value) {
                reportingDeviceUid = value;
                return this;
            }

            public Essence agentTimestamp(Date value) {
                agentTimestamp = value;
                return this;
            }

            public Essence report(LostDeviceEventReport value) {
                report = value;
                return this;
            }

            public Result<ReportLostCommand> tryCreate() {
                return ReportLostCommand.tryCreate(reportingDeviceUid, agentTimestamp, report);
            }

            /**
             * Passes true so a builder with any field unset fails validation in the constructor.
             */
            public ReportLostCommand create() {
                return new ReportLostCommand(reportingDeviceUid, agentTimestamp, report, true);
            }
        }
    }
}
