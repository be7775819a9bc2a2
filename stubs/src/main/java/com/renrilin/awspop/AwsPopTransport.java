package com.renrilin.awspop;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.renrilin.domain.core.ApiDispatcher;
import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.bulletins.Bulletin;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * Stand-in for the maker's client library, which can't be had; written from its callers.
 *
 * Sends each message as JSON in a POST to the endpoint's path + "/" + its operation name. A 2xx
 * reply's body is the result; any other reply's body is the failure Bulletin. I/O and parse
 * errors come back as failed Results.
 */
public final class AwsPopTransport<M> implements ApiDispatcher<M> {
    private final URI endpoint;
    private final RequestExecutor executor;
    private final ImmutableMap<Class<? extends M>, AwsPopDispatchInfo> dispatchMap;
    private final ObjectMapper mapper;
    private final Function<HttpResponse, Integer> clockSkewCalculator;

    /**
     * Sends one request, as an HTTP client's execute does.
     */
    @FunctionalInterface
    public interface RequestExecutor {
        CloseableHttpResponse execute(HttpUriRequest request) throws IOException;
    }

    public AwsPopTransport(final URI endpoint, final RequestExecutor executor, final ImmutableMap<Class<? extends M>, AwsPopDispatchInfo> dispatchMap, final ObjectMapper mapper, final Function<HttpResponse, Integer> clockSkewCalculator) {
        this.endpoint = endpoint;
        this.executor = executor;
        this.dispatchMap = dispatchMap;
        this.mapper = mapper;
        this.clockSkewCalculator = clockSkewCalculator;
    }

    @Override
    public <R> Result<R> dispatch(final M message, final Class<R> resultType) {
        final AwsPopDispatchInfo info = dispatchMap.get(message.getClass());
        if (info == null) {
            return Result.failure(new CoreDomainMessages.DispatchFailed("no operation for " + message.getClass().getName()));
        }
        final String path = endpoint.getRawPath().replaceAll("/+$", "") + "/" + info.operationName();
        try {
            final HttpPost post = new HttpPost(endpoint.resolve(path));
            post.setEntity(new StringEntity(mapper.writeValueAsString(message), ContentType.APPLICATION_JSON));
            try (CloseableHttpResponse response = executor.execute(post)) {
                clockSkewCalculator.apply(response);
                final String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                final int status = response.getStatusLine().getStatusCode();
                if (status / 100 == 2) {
                    return Result.success(mapper.readValue(body, resultType));
                }
                return Result.failure(mapper.readValue(body, Bulletin.class));
            }
        } catch (IOException e) {
            return Result.failure(new CoreDomainMessages.DispatchFailed(info.operationName() + ": " + (e.getCause() != null ? e.getCause() : e)));
        }
    }
}
