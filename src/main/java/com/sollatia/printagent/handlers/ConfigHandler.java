/*
 * Serves the agent's configuration over HTTP. processRequest routes an exact path and method pair
 * either to handleGet or to handlePost. handleGet builds a JSON snapshot from the shared AppConfig
 * plus the printer list from PrintService. handlePost applies the fields present in a JSON body to
 * AppConfig and then persists them with saveConfig. Fields absent from the POST body keep their
 * current values, so partial updates are possible, and any other path and method pair gets 405.
 */
package com.sollatia.printagent.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollatia.printagent.config.AppConfig;
import com.sollatia.printagent.services.PrintService;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Handler para gestión de configuración del agente
 * - GET /config_ver: Obtiene la configuración actual
 * - POST /config_grabar: Guarda una nueva configuración
 */
public class ConfigHandler extends BaseHandler {

    /**
     * The same singleton instance the print handlers use, so a successful POST here changes what
     * they read on their next request.
     */
    private final AppConfig config = AppConfig.getInstance();
    private final PrintService printService;

    public ConfigHandler(PrintService printService) {
        this.printService = printService;
    }

    @Override
    protected void processRequest(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();

        // getPath excludes the query string, so "/config_ver?x=1" still matches. A trailing slash
        // does not match. The method comparison ignores case.
        if ("/config_ver".equals(path) && "GET".equalsIgnoreCase(method)) {
            handleGet(exchange);
        } else if ("/config_grabar".equals(path) && "POST".equalsIgnoreCase(method)) {
            handlePost(exchange);
        } else {
            // Unknown paths also receive 405 rather than 404, with a hint naming both valid
            // routes.
            sendError(exchange, 405,
                "Use GET /config_ver o POST /config_grabar");
        }
    }

    /**
     * GET /config_ver
     * Retorna la configuración actual del agente
     */
    private void handleGet(HttpExchange exchange) throws Exception {
        // Only the global ticketWidth is reported. Per-destination widths from widthMapping are
        // not part of this response.
        JsonObject response = new JsonObject();

        // Información general
        response.addProperty("agentName", config.getAgentName());
        response.addProperty("agentLocation", config.getAgentLocation());
        response.addProperty("serverPort", config.getServerPort());
        response.addProperty("ticketWidth", config.getTicketWidth());
        response.addProperty("encoding", config.getEncoding());

        // Destinos disponibles
        JsonArray destinations = new JsonArray();
        for (String dest : config.getAvailableDestinations()) {
            destinations.add(dest);
        }
        response.add("availableDestinations", destinations);

        // Mapeo de impresoras
        JsonObject mapping = new JsonObject();
        for (Map.Entry<String, String> entry : config.getPrinterMapping().entrySet()) {
            mapping.addProperty(entry.getKey(), entry.getValue());
        }
        response.add("printerMapping", mapping);

        // Impresoras disponibles en el sistema
        JsonArray printers = new JsonArray();
        // The list comes from printService.listarImpresoras() at request time, so each GET
        // reflects the printers visible at that moment.
        for (String printer : printService.listarImpresoras()) {
            printers.add(printer);
        }
        response.add("systemPrinters", printers);

        sendJsonResponse(exchange, 200, response.toString());
    }

    /**
     * POST /config_grabar
     * Guarda una nueva configuración
     *
     * Body esperado:
     * {
     *   "agentName": "SollatiaPrintAgent-01",
     *   "agentLocation": "CAJA",
     *   "ticketWidth": 80,
     *   "encoding": "UTF-8",
     *   "availableDestinations": ["COCINA_1", "BAR_1", ...],
     *   "printerMapping": {
     *     "COCINA_1": "TM-T20III",
     *     "BAR_1": "TM-T20III",
     *     ...
     *   }
     * }
     */
    private void handlePost(HttpExchange exchange) throws Exception {
        String body = readRequestBody(exchange);

        if (body.isEmpty()) {
            sendError(exchange, 400, "Body vacío");
            return;
        }

        System.out.println("Recibida solicitud de configuración");
        System.out.println("Body: " + body);

        JsonObject request;
        try {
            // Malformed JSON makes Gson throw, which is turned into a 400 here before any setting
            // is touched.
            request = gson.fromJson(body, JsonObject.class);
        } catch (Exception e) {
            sendError(exchange, 400, "JSON inválido: " + e.getMessage());
            return;
        }

        // Actualizar configuración general
        if (request.has("agentName")) {
            // Each field is applied only if present. A value of the wrong JSON type makes getAs*
            // throw out of handlePost after earlier fields may already have been changed.
            config.setAgentName(request.get("agentName").getAsString());
        }
        if (request.has("agentLocation")) {
            config.setAgentLocation(request.get("agentLocation").getAsString());
        }
        if (request.has("ticketWidth")) {
            config.setTicketWidth(request.get("ticketWidth").getAsInt());
        }
        if (request.has("encoding")) {
            config.setEncoding(request.get("encoding").getAsString());
        }

        // Actualizar destinos disponibles
        if (request.has("availableDestinations")) {
            // The whole destination list is replaced. setAvailableDestinations appends DEFAULT if
            // the array omits it.
            JsonArray destinations = request.getAsJsonArray("availableDestinations");
            List<String> destList = new ArrayList<>();
            for (int i = 0; i < destinations.size(); i++) {
                destList.add(destinations.get(i).getAsString());
            }
            config.setAvailableDestinations(destList);
        }

        // Actualizar mapeo de impresoras
        if (request.has("printerMapping")) {
            JsonObject mapping = request.getAsJsonObject("printerMapping");

            // Limpiar mapeos actuales y configurar nuevos
            for (String dest : config.getPrinterMapping().keySet()) {
                // getPrinterMapping returns a copy, so removing entries inside this loop does not
                // modify the collection being iterated. widthMapping is not cleared, so a remapped
                // destination keeps its earlier width when saved.
                config.removePrinterMapping(dest);
            }

            for (String destination : mapping.keySet()) {
                String printerName = mapping.get(destination).getAsString();
                // An empty name is skipped, which leaves the destination unmapped. For example,
                // {"BAR_1": ""} makes BAR_1 fall back to DEFAULT.
                if (!printerName.isEmpty()) {
                    config.setPrinterMapping(destination, printerName);
                }
            }
        }

        // Guardar configuración al archivo
        try {
            // If saving fails, the client gets 500, but the in-memory changes above remain in
            // effect until a reload.
            config.saveConfig();

            JsonObject response = new JsonObject();
            response.addProperty("success", true);
            response.addProperty("message", "Configuración guardada correctamente");
            response.addProperty("configFile", "config.properties");

            sendJsonResponse(exchange, 200, response.toString());

        } catch (Exception e) {
            System.err.println("Error guardando configuración: " + e.getMessage());
            sendError(exchange, 500, "Error guardando configuración: " + e.getMessage());
        }
    }

    private void sendJsonResponse(HttpExchange exchange, int statusCode, String json) throws Exception {
        // The byte count is taken after UTF-8 encoding, so multi-byte characters such as the "ó"
        // in "Ubicación" (2 bytes) give a correct Content-Length.
        byte[] responseBytes = json.getBytes(StandardCharsets.UTF_8);

        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(statusCode, responseBytes.length);

        exchange.getResponseBody().write(responseBytes);
        // Closing the response body completes the exchange.
        exchange.getResponseBody().close();
    }
}
