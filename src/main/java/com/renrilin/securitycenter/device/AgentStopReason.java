/*
 * Reasons an AgentStopped event can give for the agent stopping.
 */
package com.renrilin.securitycenter.device;

public enum AgentStopReason {
    UNKNOWN,
    DEVICE_SHUTDOWN
}
