/*
 * Prints a customer bill from a POST request. The JSON body is parsed into CuentaData and passed
 * to PrintService.imprimirCuenta, and the reply is a PrintResponse tagged with the agent name from
 * AppConfig. Method, empty-body, parse and null checks run in that order, and each failure returns
 * 405 or 400 before printing. A print failure is caught and reported as a 500 PrintResponse.
 */
package com.sollatia.printagent.handlers;

import com.sollatia.printagent.config.AppConfig;
import com.sollatia.printagent.models.CuentaData;
import com.sollatia.printagent.models.PrintResponse;
import com.sollatia.printagent.services.PrintService;
import com.sun.net.httpserver.HttpExchange;

/**
 * Imprime tickets de cuenta para clientes
 */
public class PrintCuentaHandler extends BaseHandler {
    
    private final AppConfig config = AppConfig.getInstance();
    private final PrintService printService;
    
    public PrintCuentaHandler(PrintService printService) {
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
        
        System.out.println("Recibida solicitud de impresión de cuenta");
        System.out.println("Body: " + body);
        
        // Parsear JSON
        CuentaData cuenta;
        try {
            cuenta = gson.fromJson(body, CuentaData.class);
        } catch (Exception e) {
            sendError(exchange, 400, "JSON inválido: " + e.getMessage());
            return;
        }
        
        // Gson may return null without throwing, for example for a whitespace-only body that
        // slipped past the isEmpty check.
        if (cuenta == null) {
            sendError(exchange, 400, "No se pudo parsear la cuenta");
            return;
        }
        
        // Imprimir
        try {
            printService.imprimirCuenta(cuenta);
            
            // Reached only if imprimirCuenta returned normally. The message includes the table
            // number from the parsed body.
            PrintResponse response = PrintResponse.ok(
                "Cuenta Mesa " + cuenta.getMesa() + " impresa correctamente",
                config.getAgentName()
            );
            
            sendResponse(exchange, 200, response);
            
        } catch (Exception e) {
            System.err.println("Error imprimiendo cuenta: " + e.getMessage());
            
            PrintResponse response = PrintResponse.error(
                "Error de impresión: " + e.getMessage(),
                config.getAgentName()
            );
            
            sendResponse(exchange, 500, response);
        }
    }
}
