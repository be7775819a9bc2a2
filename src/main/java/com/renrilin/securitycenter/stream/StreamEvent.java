/*
 * Base type for stream events: each one exposes a service timestamp and has an abstract Dto that
 * creates it.
 */
package com.renrilin.securitycenter.stream;

import com.renrilin.domain.primitives.Result;

import java.util.Date;

public abstract class StreamEvent {

	public abstract Date serviceTimestamp();

	public abstract static class Dto {
		public abstract Result<? extends StreamEvent> tryCreate();
	}

	public abstract static class Essence {}
}
