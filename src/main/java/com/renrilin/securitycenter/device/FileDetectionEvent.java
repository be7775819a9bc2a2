/*
 * Base type for file detection events: each exposes an agent timestamp and a DetectionSource, and
 * each Dto subtype produces a Result.
 */
package com.renrilin.securitycenter.device;

import com.renrilin.domain.primitives.Result;

import java.util.Date;

public abstract class FileDetectionEvent
{
    public abstract Date agentTimestamp();

    public abstract DetectionSource detectionSource();

    public static abstract class Dto
    {
        public abstract Result<? extends FileDetectionEvent> tryCreate();
    }

    public static abstract class Essence
    {
    }
}
