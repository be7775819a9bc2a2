/*
 * Immutable snapshot of a device's reported identity: the agent timestamp, the OS host name, the
 * domain name and an immutable list of private IP addresses. Instances are built like the other
 * values here: a validating constructor or a Result-returning tryCreate, both checked by
 * validate$$, plus a public-field Dto and a chainable Essence. The Essence keeps the address list
 * in an ImmutableList.Builder, so the list is frozen only when create or tryCreate calls build.
 */
package com.renrilin.securitycenter.stream;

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
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

public final class DeviceMetadata
{
	private final Date agentTimestamp;
	private final String osHostName;
	private final String domainName;
	private final ImmutableList<String> privateIpAddresses;
	
	/**
	 * Creates an instance of DeviceMetadata
	 */
	public DeviceMetadata(
				Date agentTimestamp, String osHostName, String domainName, ImmutableList<String> privateIpAddresses)
	{
		this(agentTimestamp, osHostName, domainName, privateIpAddresses, true);
	}

	private DeviceMetadata(
				Date agentTimestamp, String osHostName, String domainName, ImmutableList<String> privateIpAddresses, boolean requiresValidation)
	{
		this.agentTimestamp = agentTimestamp;
		this.osHostName = osHostName;
		this.domainName = domainName;
		// The list goes through Preconditions.select and is stored before validation, so
		// validate$$ below checks the stored value rather than the raw argument.
		this.privateIpAddresses = Preconditions.select(privateIpAddresses);
		if (requiresValidation)
		{
			validate$$(this.agentTimestamp, this.osHostName, this.domainName, this.privateIpAddresses)
				.mapFailure(DeviceMetadata::mapValidationFailure).orThrow();
		}
	}
	
	public final Date agentTimestamp()
	{
		return agentTimestamp;
	}
	public final String osHostName()
	{
		return osHostName;
	}
	public final String domainName()
	{
		return domainName;
	}
	public final ImmutableList<String> privateIpAddresses()
	{
		return privateIpAddresses;
	}
	
	public final DeviceMetadata withAgentTimestamp(Date value)
	{
		return new DeviceMetadata(value, osHostName, domainName, privateIpAddresses);
	}
	public final DeviceMetadata withOsHostName(String value)
	{
		return new DeviceMetadata(agentTimestamp, value, domainName, privateIpAddresses);
	}
	public final DeviceMetadata withDomainName(String value)
	{
		return new DeviceMetadata(agentTimestamp, osHostName, value, privateIpAddresses);
	}
	/**
	 * Like the other with* copies, this goes through the validating public constructor, so the new
	 * list is checked before a copy is returned.
	 */
	public final DeviceMetadata withPrivateIpAddresses(ImmutableList<String> value)
	{
		return new DeviceMetadata(agentTimestamp, osHostName, domainName, value);
	}

	private static Bulletin mapValidationFailure(Bulletin failure)
	{
		return CoreDomainMessages.valueValidationFailed(DeviceMetadata.class.getSimpleName(), failure);
	}
	
	public static Result<DeviceMetadata> tryCreate(
				Date agentTimestamp, String osHostName, String domainName, ImmutableList<String> privateIpAddresses)
	{
		return validate$$(agentTimestamp, osHostName, domainName, privateIpAddresses).then(() ->
			Result.success(new DeviceMetadata(agentTimestamp, osHostName, domainName, privateIpAddresses, false)))
			.mapFailure(DeviceMetadata::mapValidationFailure);
	}
	
	/**
	 * Only agentTimestamp and privateIpAddresses pass through notNull, while the host and domain
	 * names are checked with containsNoMarkup alone. The individual addresses inside the list are
	 * not checked here.
	 */
	public static final Result<Unit> validate$$(
				Date agentTimestamp, String osHostName, String domainName, ImmutableList<String> privateIpAddresses)
	{
		return Result.success()
				.aggregate(ParameterValidation.notNull(agentTimestamp, "agentTimestamp"))
				.aggregate(ParameterValidation.containsNoMarkup(osHostName, "osHostName"))
				.aggregate(ParameterValidation.containsNoMarkup(domainName, "domainName"))
				.aggregate(ParameterValidation.notNull(privateIpAddresses, "privateIpAddresses"));
	}
	
	@Override
	public int hashCode()
	{
		return Objects.hashCode(agentTimestamp, osHostName, domainName, privateIpAddresses);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DeviceMetadata other = (DeviceMetadata) obj;
		return Objects.equal(agentTimestamp, other.agentTimestamp)
			&& Objects.equal(osHostName, other.osHostName)
			&& Objects.equal(domainName, other.domainName)
			&& Objects.equal(privateIpAddresses, other.privateIpAddresses);
	}

	/**
	 * Returns a new, empty essence for building an instance.
	 */
	public static DeviceMetadata.Essence from()
	{
		return new DeviceMetadata.Essence();
	}
	/**
	 * Returns an essence initialized from this instance.
	 */
	public DeviceMetadata.Essence with()
	{
		return new DeviceMetadata.Essence(this);	}

	/**
	 * This is a DTO type for use in composite DTOs, etc.
	 * <br/><br/>
	 * <b>Instances of this type are mutable and all fields are public!!  It should be used only to transport state to new instances.</b>
	 */
	public static final class Dto
	{
		
		public Date agentTimestamp;
		public String osHostName;
		public String domainName;
		/**
		 * The list is final and created up front, so callers fill it rather than replace it.
		 * tryCreate copies it with ImmutableList.copyOf, which throws NullPointerException on a
		 * null element, and later edits to this list do not reach the built instance.
		 */
		public final List<String> privateIpAddresses = new ArrayList<>();

		public Result<DeviceMetadata> tryCreate()
		{
			StatusObserver status = new StatusObserver();
			// With no nested Dto to convert, status records nothing before bind, and the Result
			// comes from DeviceMetadata.tryCreate alone.
			return status.bind(() ->
				DeviceMetadata.tryCreate(agentTimestamp, osHostName, domainName, ImmutableList.copyOf(privateIpAddresses)));
		}
	}

	/**
	 * This is an essence type for use in constructing instances from new and others.
	 * <br/><br/>
	 * <b>Instances of this type are mutable.</b>
	 */
	public static final class Essence
	{
		
		private Date agentTimestamp;
		private String osHostName;
		private String domainName;
		/**
		 * Held as a builder rather than a list so that the Consumer overload can append in place.
		 * It is turned into a list only by create or tryCreate.
		 */
		private ImmutableList.Builder<String> privateIpAddresses;

		private Essence()
		{
			this.privateIpAddresses = ImmutableList.builder();
		}

		private Essence(DeviceMetadata original)
		{
			this.agentTimestamp = original.agentTimestamp;
			this.osHostName = original.osHostName;
			this.domainName = original.domainName;
			// Seeds a fresh builder with the original's addresses, so additions through this
			// essence never touch the original instance's list.
			this.privateIpAddresses = ImmutableList.<String>builder().addAll(original.privateIpAddresses);
		}
		
		public DeviceMetadata.Essence agentTimestamp(Date value)
		{
			this.agentTimestamp = value;
			return this;
		}
		public DeviceMetadata.Essence osHostName(String value)
		{
			this.osHostName = value;
			return this;
		}
		public DeviceMetadata.Essence domainName(String value)
		{
			this.domainName = value;
			return this;
		}
		/**
		 * The varargs and Collection overloads replace the builder and discard earlier addresses,
		 * while the Consumer overload appends to the current builder. For example,
		 * privateIpAddresses("a", "b") followed by privateIpAddresses(b -> b.add("c")) gives [a,
		 * b, c], but a later privateIpAddresses("d") leaves only [d].
		 */
		public DeviceMetadata.Essence privateIpAddresses(String... values)
		{
			this.privateIpAddresses = ImmutableList.<String>builder().addAll(Iterators.forArray(values));
			return this;
		}
		public DeviceMetadata.Essence privateIpAddresses(Collection<String> values)
		{
			this.privateIpAddresses = ImmutableList.<String>builder().addAll(values);
			return this;
		}
		public DeviceMetadata.Essence privateIpAddresses(Consumer<ImmutableList.Builder<String>> action)
		{
			action.accept(this.privateIpAddresses);
			return this;
		}

		/**
		 * A Guava builder can be built more than once; each build snapshots the current contents,
		 * so the essence can keep being edited after an instance is created.
		 */
		public Result<DeviceMetadata> tryCreate()
		{
			return DeviceMetadata.tryCreate(agentTimestamp, osHostName, domainName, privateIpAddresses.build());
		}

		public DeviceMetadata create()
		{
			return new DeviceMetadata(agentTimestamp, osHostName, domainName, privateIpAddresses.build(), true);
		}
	}

}
