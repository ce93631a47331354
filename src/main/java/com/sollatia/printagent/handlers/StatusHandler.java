/*
 * Answers GET requests with a snapshot of the shared AppConfig settings, the current local time
 * and the printer list from PrintService. Other methods get 405.
 */
package com.sollatia.printagent.handlers;

import com.sollatia.printagent.config.AppConfig;
import com.sollatia.printagent.services.PrintService;
import com.sun.net.httpserver.HttpExchange;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Muestra el estado del agente y configuración
 */
public class StatusHandler extends BaseHandler {
    
    private final AppConfig config = AppConfig.getInstance();
    private final PrintService printService;
    
    public StatusHandler(PrintService printService) {
        this.printService = printService;
    }
    
    @Override
    protected void processRequest(HttpExchange exchange) throws Exception {
        if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendError(exchange, 405, "Método no permitido");
            return;
        }
        
        Map<String, Object> status = new HashMap<>();
        status.put("success", true);
        status.put("agentName", config.getAgentName());
        status.put("location", config.getAgentLocation());
        status.put("port", config.getServerPort());
        // Sent as a string with an "mm" suffix, unlike the plain number that ConfigHandler returns
        // for the same setting.
        status.put("ticketWidth", config.getTicketWidth() + "mm");
        status.put("timestamp", LocalDateTime.now().toString());
        status.put("availableDestinations", config.getAvailableDestinations());
        // The destinations and mapping are copies from the getters. Per-destination widths are not
        // included.
        status.put("printerMapping", config.getPrinterMapping());
        
        // Agregar lista de impresoras disponibles
        List<String> printers = printService.listarImpresoras();
        status.put("availablePrinters", printers);
        
        sendResponse(exchange, 200, status);
    }
}
