/*
 * Starts the print agent: it loads the AppConfig instance, builds one PrintService and registers a
 * handler per HTTP path on a JDK HttpServer bound to the configured port. All handlers share that
 * single PrintService. main returns once the server is started, and the listener keeps serving
 * requests after that.
 */
package com.sollatia.printagent;

import com.sollatia.printagent.config.AppConfig;
import com.sollatia.printagent.handlers.ConfigHandler;
import com.sollatia.printagent.handlers.PrintComandaHandler;
import com.sollatia.printagent.handlers.PrintCuentaHandler;
import com.sollatia.printagent.handlers.PrintersHandler;
import com.sollatia.printagent.handlers.StatusHandler;
import com.sollatia.printagent.services.PrintService;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Arranque del agente de impresión: servidor HTTP con los endpoints de impresión y configuración
 */
public class SollatiaPrintAgent {

    public static void main(String[] args) throws IOException {
        AppConfig config = AppConfig.getInstance();
        System.out.println(config);

        PrintService printService = new PrintService();
        // A backlog of 0 lets the JDK use its default connection queue length. Binding throws
        // IOException out of main if the port is already in use.
        HttpServer server = HttpServer.create(new InetSocketAddress(config.getServerPort()), 0);

        server.createContext("/status", new StatusHandler(printService));
        server.createContext("/impresoras", new PrintersHandler(printService));
        server.createContext("/imprimir_cuenta", new PrintCuentaHandler(printService));
        server.createContext("/imprimir_comanda", new PrintComandaHandler(printService));
        // Un solo ConfigHandler para ver y grabar: enruta según el path
        ConfigHandler configHandler = new ConfigHandler(printService);
        server.createContext("/config_ver", configHandler);
        server.createContext("/config_grabar", configHandler);

        // No executor is set, so requests run one at a time on the server's own dispatcher thread.
        // start() does not block, which lets the test call main during setup.
        server.start();
        System.out.println("Agente escuchando en el puerto " + config.getServerPort());
    }
}
