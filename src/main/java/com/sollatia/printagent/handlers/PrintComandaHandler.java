/*
 * Prints a kitchen or bar order from a POST request. The JSON body is parsed into ComandaData and
 * handed to PrintService.imprimirComanda, and the reply is a PrintResponse carrying the agent name
 * from AppConfig. Checks run in a fixed order: method, empty body, JSON parse, then null result.
 * Each failed check ends the request with 405 or 400 before anything is printed, and a print
 * exception becomes a 500 PrintResponse rather than escaping.
 */
package com.sollatia.printagent.handlers;

import com.sollatia.printagent.config.AppConfig;
import com.sollatia.printagent.models.ComandaData;
import com.sollatia.printagent.models.PrintResponse;
import com.sollatia.printagent.services.PrintService;
import com.sun.net.httpserver.HttpExchange;

/**
 * Imprime comandas de cocina/bar según el destino
 */
public class PrintComandaHandler extends BaseHandler {
    
    private final AppConfig config = AppConfig.getInstance();
    private final PrintService printService;
    
    public PrintComandaHandler(PrintService printService) {
        this.printService = printService;
    }
    
    @Override
    protected void processRequest(HttpExchange exchange) throws Exception {
        // Verificar método
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendError(exchange, 405, "Método no permitido. Use POST.");
            return;
        }
        
        // Leer body
        String body = readRequestBody(exchange);
        
        if (body.isEmpty()) {
            sendError(exchange, 400, "Body vacío");
            return;
        }
        
        System.out.println("Recibida solicitud de impresión de comanda");
        System.out.println("Body: " + body);
        
        // Parsear JSON
        ComandaData comanda;
        try {
            comanda = gson.fromJson(body, ComandaData.class);
        } catch (Exception e) {
            sendError(exchange, 400, "JSON inválido: " + e.getMessage());
            return;
        }
        
        // Gson can return null without throwing, for example for a body containing only
        // whitespace, which passes the isEmpty check above.
        if (comanda == null) {
            sendError(exchange, 400, "No se pudo parsear la comanda");
            return;
        }
        
        // Imprimir
        try {
            printService.imprimirComanda(comanda);
            
            // The success message is built only after imprimirComanda returns without throwing,
            // and it echoes the table and destination from the parsed body.
            PrintResponse response = PrintResponse.ok(
                "Comanda Mesa " + comanda.getMesa() + " impresa - Destino: " + comanda.getDestino(),
                config.getAgentName()
            );
            
            sendResponse(exchange, 200, response);
            
        } catch (Exception e) {
            System.err.println("Error imprimiendo comanda: " + e.getMessage());
            
            PrintResponse response = PrintResponse.error(
                "Error de impresión: " + e.getMessage(),
                config.getAgentName()
            );
            
            // The exception message is passed into the 500 response so the caller sees why
            // printing failed.
            sendResponse(exchange, 500, response);
        }
    }
}
