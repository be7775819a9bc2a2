package com.renrilin.awspop;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrilin.domain.core.ApiDispatcher;
import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.core.ResultType;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.bulletins.Bulletin;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;

/**
 * Stand-in for the host that runs the security center's service, which can't be had. It does
 * NOT check the requests' signatures.
 *
 * Serves one ApiDispatcher, such as an AutoDispatcher subclass, over HTTP on 127.0.0.1: each
 * POSTed message is read with the mapper, dispatched with the reply type of its @ResultType, and
 * answered as AwsPopTransport expects: 200 with the result, or 400 with the failure Bulletin.
 */
public final class AwsPopServiceHost<M> implements AutoCloseable {
    private final ApiDispatcher<M> dispatcher;
    private final Class<M> messageType;
    private final ObjectMapper mapper;
    private final HttpServer server;

    /**
     * Starts listening on a free port of 127.0.0.1.
     */
    public AwsPopServiceHost(final ApiDispatcher<M> dispatcher, final Class<M> messageType, final ObjectMapper mapper) throws IOException {
        this.dispatcher = dispatcher;
        this.messageType = messageType;
        this.mapper = mapper;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * The address to hand to a client builder.
     */
    public URI endpoint() {
        return URI.create("http://127.0.0.1:" + server.getAddress().getPort());
    }

    private void handle(final HttpExchange exchange) throws IOException {
        Result<?> result;
        try {
            final M message = mapper.readValue(exchange.getRequestBody(), messageType);
            result = dispatcher.dispatch(message, message.getClass().getAnnotation(ResultType.class).value());
        } catch (IOException e) {
            result = Result.failure(new CoreDomainMessages.DispatchFailed("unreadable request: " + e.getMessage()));
        }
        final byte[] body = result.isSuccess()
                ? mapper.writeValueAsBytes(result.orThrow())
                : mapper.writerFor(Bulletin.class).writeValueAsBytes(result.failure());
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(result.isSuccess() ? 200 : 400, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
