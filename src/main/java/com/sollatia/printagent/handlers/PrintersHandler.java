/*
 * Answers GET requests with a success flag, a count and the printer names returned by
 * printService.listarImpresoras(). Other methods get 405.
 */
package com.sollatia.printagent.handlers;

import com.sollatia.printagent.services.PrintService;
import com.sun.net.httpserver.HttpExchange;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lista las impresoras disponibles en el sistema
 */
public class PrintersHandler extends BaseHandler {
    
    private final PrintService printService;
    
    public PrintersHandler(PrintService printService) {
        this.printService = printService;
    }
    
    @Override
    protected void processRequest(HttpExchange exchange) throws Exception {
        if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendError(exchange, 405, "Método no permitido");
            return;
        }
        
        List<String> printers = printService.listarImpresoras();
        
        Map<String, Object> response = new HashMap<>();
        response.put("success", true);
        // count is taken from the same list as printers, so the two always agree within one
        // response.
        response.put("count", printers.size());
        response.put("printers", printers);
        
        sendResponse(exchange, 200, response);
    }
}
