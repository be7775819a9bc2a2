/*
 * Builds clients for the device-authority events interface that send its messages through
 * AwsPopTransport. A caller gets a Builder from builder(endpoint, region). The Builder's build
 * hook wires the given HTTP client, a shared Jackson mapper and a map from each message class to
 * its operation name into one transport, then wraps it in DeviceAuthorityEvents.Materializer. The
 * outer class only hosts the factory method; its private constructor keeps it from being
 * instantiated.
 */
package com.renrilin.securitycenter$;

import com.renrilin.awspop.AbstractAwsPopClientBuilder;
import com.renrilin.awspop.AwsPopDispatchInfo;
import com.renrilin.awspop.AwsPopTransport;
import com.renrilin.domain.serialization.PrimitivesJacksonModule;
import com.renrilin.securitycenter.DeviceAuthorityEvents;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;

import java.net.URI;
import java.util.function.Function;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;

public final class DeviceAuthorityEventsAwsClient {
    private DeviceAuthorityEventsAwsClient() {
    }
    
    public static Builder builder(String endpointUri, String sigV4Region) {
        return new Builder(endpointUri, sigV4Region);
    }
    
    public final static class Builder extends AbstractAwsPopClientBuilder<Builder, DeviceAuthorityEvents> {
        protected Builder(String endpointUri, String sigV4Region) {
            super(endpointUri, sigV4Region);
        }
        
        @Override
        protected DeviceAuthorityEvents build(URI endpointUri, CloseableHttpClient httpClient, Function<HttpResponse, Integer> clockSkewCalculator) {
            // httpClient::execute passes the client's execute method as the transport's request
            // function; the clock-skew function is passed through unchanged.
            AwsPopTransport<DeviceAuthorityEvents.Message> transport = new AwsPopTransport<>(endpointUri, httpClient::execute, DISPATCH_MAP, MAPPER, clockSkewCalculator);
            return new DeviceAuthorityEvents.Materializer(transport);
        }
        
        /**
         * Static, so every client this Builder class builds shares one mapper, with the
         * security-center module added to the primitives setup.
         */
        private final static ObjectMapper MAPPER = PrimitivesJacksonModule.buildMapper(new SecurityCenterJacksonModule());
        
        private final static ImmutableMap<Class<? extends DeviceAuthorityEvents.Message>, AwsPopDispatchInfo> DISPATCH_MAP;
        
        static {
            ImmutableMap.Builder<Class<? extends DeviceAuthorityEvents.Message>, AwsPopDispatchInfo> builder = new ImmutableMap.Builder<>();
            builder.put(DeviceAuthorityEvents.ReportDeviceAuthoritySnapshotsCommand.class, new AwsPopDispatchInfo("report-device-authority-snapshots"));
            DISPATCH_MAP = builder.build();
        }
    }
}
