/*
 * Builds clients for the EventStream interface, whose subscribe, unsubscribe, advance and
 * subscription-events messages are sent over AwsPopTransport. builder(endpoint, region) returns a
 * Builder. Its build hook joins the HTTP client's execute method, a shared mapper, the clock-skew
 * function and the operation-name map into one transport, which EventStream.Materializer wraps and
 * returns. The outer class only hosts the factory; its private constructor blocks instances.
 */
package com.renrilin.securitycenter$;

import com.renrilin.awspop.AbstractAwsPopClientBuilder;
import com.renrilin.awspop.AwsPopDispatchInfo;
import com.renrilin.awspop.AwsPopTransport;
import com.renrilin.domain.serialization.PrimitivesJacksonModule;
import com.renrilin.securitycenter.EventStream;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;

import java.net.URI;
import java.util.function.Function;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;

public final class EventStreamAwsClient {
    private EventStreamAwsClient() {
    }
    
    public static Builder builder(String endpointUri, String sigV4Region) {
        return new Builder(endpointUri, sigV4Region);
    }
    
    public final static class Builder extends AbstractAwsPopClientBuilder<Builder, EventStream> {
        protected Builder(String endpointUri, String sigV4Region) {
            super(endpointUri, sigV4Region);
        }
        
        @Override
        protected EventStream build(URI endpointUri, CloseableHttpClient httpClient, Function<HttpResponse, Integer> clockSkewCalculator) {
            // Each build creates a new transport, while the mapper and the map it receives are
            // static and shared by all of them.
            AwsPopTransport<EventStream.Message> transport = new AwsPopTransport<>(endpointUri, httpClient::execute, DISPATCH_MAP, MAPPER, clockSkewCalculator);
            return new EventStream.Materializer(transport);
        }
        
        private final static ObjectMapper MAPPER = PrimitivesJacksonModule.buildMapper(new SecurityCenterJacksonModule());
        
        private final static ImmutableMap<Class<? extends EventStream.Message>, AwsPopDispatchInfo> DISPATCH_MAP;
        
        static {
            // Four entries, one per EventStream message class; Guava throws at build() on a
            // duplicate key, which would fail class initialization.
            ImmutableMap.Builder<Class<? extends EventStream.Message>, AwsPopDispatchInfo> builder = new ImmutableMap.Builder<>();
            builder.put(EventStream.SubscribeCommand.class, new AwsPopDispatchInfo("subscribe"));
            builder.put(EventStream.UnsubscribeCommand.class, new AwsPopDispatchInfo("unsubscribe"));
            builder.put(EventStream.AdvanceCommand.class, new AwsPopDispatchInfo("advance"));
            builder.put(EventStream.SubscriptionEventsQuery.class, new AwsPopDispatchInfo("subscription-events"));
            DISPATCH_MAP = builder.build();
        }
    }
}
