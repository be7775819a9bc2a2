/*
 * Builds clients for the device events interface, whose two commands travel over AwsPopTransport.
 * builder(endpoint, region) returns a Builder. Its build hook combines the HTTP client's execute
 * method, the shared mapper, the clock-skew function and the operation-name map into a transport
 * wrapped by DeviceEvents.Materializer. The outer class cannot be instantiated and only exposes
 * the factory.
 */
package com.renrilin.securitycenter$;

import com.renrilin.awspop.AbstractAwsPopClientBuilder;
import com.renrilin.awspop.AwsPopDispatchInfo;
import com.renrilin.awspop.AwsPopTransport;
import com.renrilin.domain.serialization.PrimitivesJacksonModule;
import com.renrilin.securitycenter.DeviceEvents;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;

import java.net.URI;
import java.util.function.Function;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;

public final class DeviceEventsAwsClient {
    private DeviceEventsAwsClient() {
    }
    
    public static Builder builder(String endpointUri, String sigV4Region) {
        return new Builder(endpointUri, sigV4Region);
    }
    
    public final static class Builder extends AbstractAwsPopClientBuilder<Builder, DeviceEvents> {
        protected Builder(String endpointUri, String sigV4Region) {
            super(endpointUri, sigV4Region);
        }
        
        @Override
        protected DeviceEvents build(URI endpointUri, CloseableHttpClient httpClient, Function<HttpResponse, Integer> clockSkewCalculator) {
            AwsPopTransport<DeviceEvents.Message> transport = new AwsPopTransport<>(endpointUri, httpClient::execute, DISPATCH_MAP, MAPPER, clockSkewCalculator);
            return new DeviceEvents.Materializer(transport);
        }
        
        private final static ObjectMapper MAPPER = PrimitivesJacksonModule.buildMapper(new SecurityCenterJacksonModule());
        
        /**
         * Filled in the static block below, after MAPPER's initializer has run, since static
         * initializers run in textual order; both are ready before any build call.
         */
        private final static ImmutableMap<Class<? extends DeviceEvents.Message>, AwsPopDispatchInfo> DISPATCH_MAP;
        
        static {
            ImmutableMap.Builder<Class<? extends DeviceEvents.Message>, AwsPopDispatchInfo> builder = new ImmutableMap.Builder<>();
            builder.put(DeviceEvents.ReportCommand.class, new AwsPopDispatchInfo("report"));
            // Guava's ImmutableMap.Builder rejects a duplicate key at build(), so adding the same
            // class twice would make class initialization fail.
            builder.put(DeviceEvents.ReportLostCommand.class, new AwsPopDispatchInfo("report-lost"));
            DISPATCH_MAP = builder.build();
        }
    }
}
