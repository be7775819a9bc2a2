package com.renrilin.domain.serialization;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.google.common.collect.ImmutableList;
import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.ParameterValidation;
import com.renrilin.domain.primitives.bulletins.Bulletin;

/**
 * Stand-in for the maker's framework, which can't be had; written from its callers.
 *
 * The JSON form of the framework's own types, in the same mix-in style as the product's module:
 * every Bulletin carries its "type$" id and its details. Unit is an enum and needs no mapping.
 */
public final class PrimitivesJacksonModule extends Module {

	/**
	 * A mapper that reads Guava's collections and knows the framework's types and those of the
	 * given modules.
	 */
	public static ObjectMapper buildMapper(final Module... modules) {
		final ObjectMapper mapper = new ObjectMapper();
		mapper.registerModule(new GuavaModule());
		mapper.registerModule(new PrimitivesJacksonModule());
		mapper.registerModules(modules);
		return mapper;
	}

	@Override
	public String getModuleName() {
		return "com.renrilin.domain.Primitives";
	}

	@Override
	public Version version() {
		return Version.unknownVersion();
	}

	@Override
	public void setupModule(SetupContext context) {
		context.setMixInAnnotations(Bulletin.class, BulletinMixin.class);
		context.setMixInAnnotations(Bulletin.Combined.class, CombinedMixin.class);
		context.registerSubtypes(Bulletin.Combined.class);
		context.setMixInAnnotations(ParameterValidation.InvalidParameter.class, InvalidParameterMixin.class);
		context.registerSubtypes(ParameterValidation.InvalidParameter.class);
		context.setMixInAnnotations(CoreDomainMessages.ValueValidationFailed.class, ValueValidationFailedMixin.class);
		context.registerSubtypes(CoreDomainMessages.ValueValidationFailed.class);
		context.setMixInAnnotations(CoreDomainMessages.NotImplemented.class, NotImplementedMixin.class);
		context.registerSubtypes(CoreDomainMessages.NotImplemented.class);
		context.setMixInAnnotations(CoreDomainMessages.UnknownEnumValue.class, UnknownEnumValueMixin.class);
		context.registerSubtypes(CoreDomainMessages.UnknownEnumValue.class);
		context.setMixInAnnotations(CoreDomainMessages.DispatchFailed.class, DispatchFailedMixin.class);
		context.registerSubtypes(CoreDomainMessages.DispatchFailed.class);
	}

	@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		property = "type$"
	)
	private static abstract class BulletinMixin {

		@JsonProperty("details") public abstract ImmutableList<Bulletin> details();
	}

	@JsonTypeName("Bulletin.Combined")
	private static abstract class CombinedMixin {

		@JsonCreator
	public CombinedMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details
	) {

		}
	}

	@JsonTypeName("ParameterValidation.InvalidParameter")
	private static abstract class InvalidParameterMixin {

		@JsonProperty("parameter") public abstract String parameter();

		@JsonProperty("rule") public abstract String rule();

		@JsonCreator
	public InvalidParameterMixin(
		@JsonProperty("parameter") String parameter,
		@JsonProperty("rule") String rule
	) {

		}
	}

	@JsonTypeName("CoreDomainMessages.ValueValidationFailed")
	private static abstract class ValueValidationFailedMixin {

		@JsonProperty("valueName") public abstract String valueName();

		@JsonCreator
	public ValueValidationFailedMixin(
		@JsonProperty("details") ImmutableList<Bulletin> details,
		@JsonProperty("valueName") String valueName
	) {

		}
	}

	@JsonTypeName("CoreDomainMessages.NotImplemented")
	private static abstract class NotImplementedMixin {

		@JsonProperty("operation") public abstract String operation();

		@JsonCreator
	public NotImplementedMixin(
		@JsonProperty("operation") String operation
	) {

		}
	}

	@JsonTypeName("CoreDomainMessages.UnknownEnumValue")
	private static abstract class UnknownEnumValueMixin {

		@JsonProperty("enumType") public abstract String enumType();

		@JsonProperty("value") public abstract String value();

		@JsonCreator
	public UnknownEnumValueMixin(
		@JsonProperty("enumType") String enumType,
		@JsonProperty("value") String value
	) {

		}
	}

	@JsonTypeName("CoreDomainMessages.DispatchFailed")
	private static abstract class DispatchFailedMixin {

		@JsonProperty("reason") public abstract String reason();

		@JsonCreator
	public DispatchFailedMixin(
		@JsonProperty("reason") String reason
	) {

		}
	}
}
