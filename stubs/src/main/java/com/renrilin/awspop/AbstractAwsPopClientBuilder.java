package com.renrilin.awspop;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.time.Clock;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.utils.DateUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpCoreContext;
import org.apache.http.util.EntityUtils;

import software.amazon.awssdk.http.SdkHttpMethod;
import software.amazon.awssdk.http.SdkHttpRequest;
import software.amazon.awssdk.http.auth.aws.signer.AwsV4HttpSigner;
import software.amazon.awssdk.http.auth.spi.signer.HttpSigner;
import software.amazon.awssdk.identity.spi.AwsCredentialsIdentity;

/**
 * Stand-in for the maker's client library, which can't be had; written from its callers.
 *
 * build() makes the HTTP client that a subclass's client sends through. Every request is signed
 * with AWS Signature Version 4 for the "execute-api" service in the given region, with the
 * credentials in the environment variables AWS_ACCESS_KEY_ID and AWS_SECRET_ACCESS_KEY, and at the
 * local time corrected by the clock skew last seen in a response's Date header.
 */
public abstract class AbstractAwsPopClientBuilder<B extends AbstractAwsPopClientBuilder<B, C>, C> {
    private final String endpointUri;
    private final String sigV4Region;

    protected AbstractAwsPopClientBuilder(final String endpointUri, final String sigV4Region) {
        this.endpointUri = endpointUri;
        this.sigV4Region = sigV4Region;
    }

    protected abstract C build(URI endpointUri, CloseableHttpClient httpClient, Function<HttpResponse, Integer> clockSkewCalculator);

    public C build() {
        final AtomicInteger clockSkewSeconds = new AtomicInteger();
        final CloseableHttpClient httpClient = HttpClients.custom()
                .addInterceptorLast((HttpRequest request, HttpContext context) -> sign(request, context, clockSkewSeconds.get()))
                .build();
        return build(URI.create(endpointUri), httpClient, response -> {
            final Header date = response.getFirstHeader("Date");
            final Date serverTime = date == null ? null : DateUtils.parseDate(date.getValue());
            if (serverTime != null) {
                clockSkewSeconds.set((int) ((serverTime.getTime() - System.currentTimeMillis()) / 1000));
            }
            return clockSkewSeconds.get();
        });
    }

    private void sign(final HttpRequest request, final HttpContext context, final int clockSkewSeconds) throws HttpException, IOException {
        final String accessKeyId = System.getenv("AWS_ACCESS_KEY_ID");
        final String secretAccessKey = System.getenv("AWS_SECRET_ACCESS_KEY");
        if (accessKeyId == null || secretAccessKey == null) {
            throw new HttpException("AWS_ACCESS_KEY_ID and AWS_SECRET_ACCESS_KEY must be set to sign requests");
        }
        final HttpHost target = (HttpHost) context.getAttribute(HttpCoreContext.HTTP_TARGET_HOST);
        final URI uri = URI.create(request.getRequestLine().getUri());
        final SdkHttpRequest.Builder unsigned = SdkHttpRequest.builder()
                .method(SdkHttpMethod.fromValue(request.getRequestLine().getMethod()))
                .uri(URI.create(target.toURI() + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())));
        for (final Header header : request.getAllHeaders()) {
            unsigned.appendHeader(header.getName(), header.getValue());
        }
        final byte[] body = request instanceof HttpEntityEnclosingRequest && ((HttpEntityEnclosingRequest) request).getEntity() != null
                ? EntityUtils.toByteArray(((HttpEntityEnclosingRequest) request).getEntity())
                : new byte[0];
        final SdkHttpRequest signed = AwsV4HttpSigner.create().sign(r -> r
                .identity(AwsCredentialsIdentity.create(accessKeyId, secretAccessKey))
                .request(unsigned.build())
                .payload(() -> new ByteArrayInputStream(body))
                .putProperty(AwsV4HttpSigner.SERVICE_SIGNING_NAME, "execute-api")
                .putProperty(AwsV4HttpSigner.REGION_NAME, sigV4Region)
                .putProperty(HttpSigner.SIGNING_CLOCK, Clock.offset(Clock.systemUTC(), Duration.ofSeconds(clockSkewSeconds))))
                .request();
        for (final Map.Entry<String, List<String>> header : signed.headers().entrySet()) {
            if (!request.containsHeader(header.getKey())) {
                request.setHeader(header.getKey(), header.getValue().get(0));
            }
        }
    }
}
