/*
 * Defines the timestamps and identifiers that every endpoint agent event exposes, layered on top
 * of StreamEvent.
 */
package com.renrilin.securitycenter.stream;

import com.renrilin.domain.primitives.Result;

import java.util.Date;

public abstract class EndpointAgentEvent extends StreamEvent {

	@Override
	public abstract Date serviceTimestamp();
	public abstract String cloudUid();
	public abstract String tenantUid();
	public abstract String deviceUid();
	public abstract String sendingIpAddress();
	public abstract Date agentTimestamp();

	/**
	 * Narrows tryCreate so its Result carries an EndpointAgentEvent subtype.
	 */
	public abstract static class Dto extends StreamEvent.Dto {
		public abstract Result<? extends EndpointAgentEvent> tryCreate();
	}

	public abstract static class Essence {}
}
