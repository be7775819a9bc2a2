/*
 * Shared base for device events: each exposes an agent timestamp, and each Dto subtype produces a
 * Result.
 */
package com.renrilin.securitycenter.device;

import com.renrilin.domain.primitives.Result;

import java.util.Date;

public abstract class DeviceEvent {
    public abstract Date agentTimestamp();

    public static abstract class Dto {
        public abstract Result<? extends DeviceEvent> tryCreate();
    }

    public static abstract class Essence {
    }
}
