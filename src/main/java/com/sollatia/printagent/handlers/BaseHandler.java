/*
 * Shared template for the agent's HTTP endpoints. handle delegates to the subclass's
 * processRequest and turns any exception that escapes it into a 500 JSON error. The helpers read
 * the request body as UTF-8 and write Gson-serialized JSON replies with a JSON content type. Each
 * reply sends headers and then the body, so a subclass should answer each exchange exactly once,
 * through sendResponse or sendError.
 */
package com.sollatia.printagent.handlers;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base de los handlers HTTP: lectura del body y respuestas JSON
 */
public abstract class BaseHandler implements HttpHandler {

    /**
     * One Gson per handler instance. It serializes fields directly, so PrintResponse objects and
     * maps become plain JSON objects.
     */
    protected final Gson gson = new Gson();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            processRequest(exchange);
        } catch (Exception e) {
            System.err.println("Error procesando solicitud: " + e.getMessage());
            // This reaches the client only if the failing handler had not yet sent headers.
            // Otherwise the second sendResponseHeaders throws, and that IOException leaves handle.
            sendError(exchange, 500, "Error interno: " + e.getMessage());
        }
    }

    protected abstract void processRequest(HttpExchange exchange) throws Exception;

    /**
     * Leer el body de la solicitud como texto UTF-8 ("" si no hay)
     */
    protected String readRequestBody(HttpExchange exchange) throws IOException {
        try (InputStream is = exchange.getRequestBody()) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Enviar un objeto como respuesta JSON
     */
    protected void sendResponse(HttpExchange exchange, int statusCode, Object body) throws IOException {
        byte[] responseBytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);

        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        // Passing the exact byte count makes the JDK send a fixed Content-Length, so the body
        // written below must be exactly that long.
        exchange.sendResponseHeaders(statusCode, responseBytes.length);

        try (OutputStream os = exchange.getResponseBody()) {
            os.write(responseBytes);
        }
    }

    /**
     * Enviar un error JSON con success=false y el mensaje
     */
    protected void sendError(HttpExchange exchange, int statusCode, String message) throws IOException {
        // LinkedHashMap keeps insertion order, so the output is {"success":false,"message":"..."}
        // with success first.
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("success", false);
        error.put("message", message);
        sendResponse(exchange, statusCode, error);
    }
}
