package com.renrilin.securitycenter.stream;

import com.renrilin.domain.primitives.Result;

/**
 * Base for device reports carrying a report id and agent instance id. Dto.tryCreate yields a
 * Result.
 */
public abstract class DeviceReport
{

	public abstract String reportId();

	/**
	 * The agent instance that sent the report.
	 * 
	 * @return the value
	 */
	public abstract String agentInstanceId();

	public static abstract class Essence
	{
	}

	public static abstract class Dto
	{
		public abstract Result<? extends DeviceReport> tryCreate();
	}
}
