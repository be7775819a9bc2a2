/*
 * Builds clients for the EventStreamSubscriber interface, whose one message,
 * EventsAvailableCommand, is sent over AwsPopTransport under the operation name events-available.
 * builder(endpoint, region) returns a Builder. Its build hook joins the HTTP client's execute
 * method, a shared mapper, the clock-skew function and this one-entry map into a transport wrapped
 * by EventStreamSubscriber.Materializer. The outer class cannot be instantiated and only exposes
 * the factory.
 */
package com.renrilin.securitycenter$;

import com.renrilin.awspop.AbstractAwsPopClientBuilder;
import com.renrilin.awspop.AwsPopDispatchInfo;
import com.renrilin.awspop.AwsPopTransport;
import com.renrilin.domain.serialization.PrimitivesJacksonModule;
import com.renrilin.securitycenter.EventStreamSubscriber;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;

import java.net.URI;
import java.util.function.Function;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;

public final class EventStreamSubscriberAwsClient {
    private EventStreamSubscriberAwsClient() {
    }
    
    public static Builder builder(String endpointUri, String sigV4Region) {
        return new Builder(endpointUri, sigV4Region);
    }
    
    /**
     * The second type argument fixes build's return type to EventStreamSubscriber, which the
     * Materializer satisfies.
     */
    public final static class Builder extends AbstractAwsPopClientBuilder<Builder, EventStreamSubscriber> {
        protected Builder(String endpointUri, String sigV4Region) {
            super(endpointUri, sigV4Region);
        }
        
        @Override
        protected EventStreamSubscriber build(URI endpointUri, CloseableHttpClient httpClient, Function<HttpResponse, Integer> clockSkewCalculator) {
            AwsPopTransport<EventStreamSubscriber.Message> transport = new AwsPopTransport<>(endpointUri, httpClient::execute, DISPATCH_MAP, MAPPER, clockSkewCalculator);
            return new EventStreamSubscriber.Materializer(transport);
        }
        
        /**
         * Static, so all clients built here share one mapper, which adds the security-center
         * module to the primitives setup.
         */
        private final static ObjectMapper MAPPER = PrimitivesJacksonModule.buildMapper(new SecurityCenterJacksonModule());
        
        private final static ImmutableMap<Class<? extends EventStreamSubscriber.Message>, AwsPopDispatchInfo> DISPATCH_MAP;
        
        static {
            ImmutableMap.Builder<Class<? extends EventStreamSubscriber.Message>, AwsPopDispatchInfo> builder = new ImmutableMap.Builder<>();
            builder.put(EventStreamSubscriber.EventsAvailableCommand.class, new AwsPopDispatchInfo("events-available"));
            DISPATCH_MAP = builder.build();
        }
    }
}
