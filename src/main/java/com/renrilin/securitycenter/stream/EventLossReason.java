package com.renrilin.securitycenter.stream;

/**
 * Why device events went missing. A report may carry several.
 */
public enum EventLossReason {
	/** Could not identify the reason events were lost. */
	UNKNOWN,
	/** An agent terminated abruptly losing some events. */
	AGENT_CRASH,
	/** Events were rejected by the service. */
	REJECTED,
	DISCARDED
}
