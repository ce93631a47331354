/*
 * Immutable result of a print request. It is built only through ok or error, so success always
 * matches the factory used, and its three fields become the JSON reply when it is serialized.
 */
package com.sollatia.printagent.models;

/**
 * Respuesta de las solicitudes de impresión
 */
public class PrintResponse {

    private final boolean success;
    private final String message;
    private final String agentName;

    private PrintResponse(boolean success, String message, String agentName) {
        this.success = success;
        this.message = message;
        this.agentName = agentName;
    }

    public static PrintResponse ok(String message, String agentName) {
        return new PrintResponse(true, message, agentName);
    }

    public static PrintResponse error(String message, String agentName) {
        return new PrintResponse(false, message, agentName);
    }
}
