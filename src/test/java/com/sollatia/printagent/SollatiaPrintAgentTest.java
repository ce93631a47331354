/*
 * End-to-end tests that start the real agent once, inside this JVM on port 18090, and then call it
 * over HTTP. Before each test, config.properties in the working directory is rewritten to
 * CONFIG_BASE and reloaded, so changes made by one test do not reach the next. Printing tests
 * check output through the CUPS tools: they count completed jobs with lpstat and extract text from
 * the new PDFs with pdftotext. Those tools and the queues named below must exist on the machine.
 */
package com.sollatia.printagent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollatia.printagent.config.AppConfig;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Pruebas del agente por HTTP, contra las colas cups-pdf de stubs/printers.sh.
 * Corren en target/, donde AppConfig lee y guarda config.properties.
 */
class SollatiaPrintAgentTest {

    /**
     * Each line covers one mapping format. CAJA gives width then printer. COCINA_1 gives its width
     * on a separate width key. BAR_1 names a queue that is not installed. In BAR_2 the text after
     * the comma is not a number, so the whole value is the printer name. BAR_3 points to a queue
     * literally named CAJA. DEFAULT catches destinations without a mapping, with width 64.
     */
    private static final String CONFIG_BASE = String.join("\n",
            "server.port=18090",
            "agent.name=Agente-Prueba",
            "printer.CAJA=58,TICKET_CAJA",
            "printer.COCINA_1=TICKET_COCINA",
            "width.COCINA_1=72",
            "printer.BAR_1=IMPRESORA_APAGADA",
            "printer.BAR_2=Epson,TM",
            "printer.BAR_3=CAJA",
            "printer.DEFAULT=64,TICKET_BAR");

    private static final HttpClient client = HttpClient.newHttpClient();
    /**
     * The tests expect the cups-pdf queues to write their output into this folder, and they read
     * only files that appear after the request.
     */
    private static final File pdfDir = new File(System.getProperty("user.home"), "PDF");
    /**
     * Obtained through the same getInstance call that main uses. Tests below mix direct calls on
     * it with HTTP calls to the running server.
     */
    private final AppConfig config = AppConfig.getInstance();

    @BeforeAll
    static void arrancar() throws Exception {
        // The file must exist before main runs, because main reads the port from it when it binds
        // the server.
        Files.writeString(Path.of("config.properties"), CONFIG_BASE);
        // The server started here is never stopped, and it serves every test in the class.
        SollatiaPrintAgent.main(new String[0]);
    }

    @BeforeEach
    void configurar() throws Exception {
        Files.writeString(Path.of("config.properties"), CONFIG_BASE);
        AppConfig.getInstance().reloadConfig();
    }

    private HttpResponse<String> enviar(String metodo, String path, String body) throws Exception {
        // A null body sends no content at all, which the GET calls and the missing-body case rely
        // on.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:18090" + path))
                .method(metodo, body == null ? HttpRequest.BodyPublishers.noBody()
                        : HttpRequest.BodyPublishers.ofString(body))
                .build();
        return client.send(request, HttpResponse.BodyHandlers.ofString());
    }

    private JsonObject json(HttpResponse<String> response) {
        return JsonParser.parseString(response.body()).getAsJsonObject();
    }

    private int trabajosCompletados(String cola) throws Exception {
        // Counts only lines that start with the queue name plus a dash, the job id prefix. For
        // queue CAJA this skips jobs from TICKET_CAJA.
        Process p = new ProcessBuilder("lpstat", "-W", "completed", "-o", cola).start();
        String salida = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return (int) salida.lines().filter(l -> l.startsWith(cola + "-")).count();
    }

    /**
     * Envía la impresión y espera el PDF del ticket en la cola esperada; devuelve su texto
     */
    private String imprimir(String path, String body, String cola) throws Exception {
        // list() returns null when the folder does not exist yet, and that case is treated as
        // empty.
        Set<String> antes = new HashSet<>(Arrays.asList(pdfDir.list() == null ? new String[0] : pdfDir.list()));
        int completados = trabajosCompletados(cola);

        HttpResponse<String> response = enviar("POST", path, body);
        assertEquals(200, response.statusCode(), response.body());

        // Polls at most 120 times at 500 ms each, so it waits up to 60 seconds before failing.
        for (int i = 0; i < 120; i++) {
            Thread.sleep(500);
            String[] archivos = pdfDir.list();
            // A new file is read only after the expected queue reports one more completed job.
            // This is how the test checks that the ticket went to that queue and not some other
            // one.
            if (archivos == null || trabajosCompletados(cola) == completados) continue;
            for (String archivo : archivos) {
                if (antes.contains(archivo)) continue;
                Process p = new ProcessBuilder("pdftotext", "-layout", new File(pdfDir, archivo).getPath(), "-").start();
                String texto = new String(p.getInputStream().readAllBytes());
                // If pdftotext exits nonzero, for example on a file still being written, the file
                // is skipped. It stays out of antes, so it is tried again on the next poll.
                if (p.waitFor() == 0) return texto;
            }
        }
        // fail has a generic return type, so its result can be returned as the String.
        return fail("No se imprimió ningún ticket en " + cola);
    }

    /**
     * Worked example for 58 mm: 58 / 25.4 * 72 = 164.4 points, minus 10 gives 154.4, truncated to
     * 154, divided by 6 gives 25 characters. 72 mm gives 32 and 64 mm gives 28.
     */
    private static String linea(char c, int anchoMm) {
        // Mismo cálculo que PrintService: ancho imprimible en puntos / 6
        return String.valueOf(c).repeat((int) (anchoMm / 25.4 * 72 - 10) / 6);
    }

    @Test
    void statusMuestraConfiguracionEImpresoras() throws Exception {
        HttpResponse<String> response = enviar("GET", "/status", null);
        assertEquals(200, response.statusCode());
        JsonObject status = json(response);
        assertEquals("Agente-Prueba", status.get("agentName").getAsString());
        assertEquals(18090, status.get("port").getAsInt());
        // CONFIG_BASE sets no global width, so 80mm is the width the agent reports in that case.
        assertEquals("80mm", status.get("ticketWidth").getAsString());
        // The mapping shows only the printer name: "58,TICKET_CAJA" appears as TICKET_CAJA.
        assertEquals("TICKET_CAJA", status.getAsJsonObject("printerMapping").get("CAJA").getAsString());
        assertTrue(status.get("availablePrinters").toString().contains("TICKET_COCINA"));
    }

    @Test
    void impresorasListaLasDelSistema() throws Exception {
        JsonObject impresoras = json(enviar("GET", "/impresoras", null));
        assertEquals(impresoras.getAsJsonArray("printers").size(), impresoras.get("count").getAsInt());
        assertTrue(impresoras.get("printers").toString().contains("TICKET_BAR"));
    }

    @Test
    void imprimeCuentaEnCajaConSuAncho() throws Exception {
        // The bill has no destino field; it is expected on CAJA's queue, TICKET_CAJA, at width 58.
        String texto = imprimir("/imprimir_cuenta", "{\"empresa\":\"La Fonda\",\"mesa\":\"12\",\"personas\":3,"
                + "\"mesero\":\"Ana\",\"items\":[{\"cantidad\":2,\"producto\":\"Tacos al pastor\",\"subtotal\":90.5},"
                + "{\"cantidad\":1,\"producto\":\"Agua de horchata\",\"subtotal\":35}],\"total\":125.5}", "TICKET_CAJA");
        assertTrue(texto.contains("MESA: 12"), texto);
        assertTrue(texto.contains("2 Tacos al pastor"), texto);
        assertTrue(texto.contains("1 Agua de horchata"), texto);
        // Matching only the prefix accepts 125.5 however its decimals are formatted.
        assertTrue(texto.contains("TOTAL: $125"), texto);
        // The newlines on both sides require a separator of exactly 25 characters, not a substring
        // of a longer rule.
        assertTrue(texto.contains("\n" + linea('=', 58) + "\n"), texto);
    }

    @Test
    void imprimeComandaEnSuDestinoOEnDefault() throws Exception {
        String texto = imprimir("/imprimir_comanda", "{\"mesa\":\"7\",\"destino\":\"COCINA_1\",\"esUrgente\":true,"
                + "\"notas\":\"Alergia a nueces\",\"items\":[{\"cantidad\":2,\"producto\":\"Enchiladas\","
                + "\"modificadores\":\"sin cebolla\",\"notas\":\"bien calientes\"},{\"cantidad\":1,\"producto\":\"Sopa\","
                + "\"modificadores\":\"sin crema\",\"notas\":\"aparte\"},{\"cantidad\":3,\"producto\":\"Tacos\","
                + "\"modificadores\":\"con todo\",\"notas\":\"salsa verde\"},{\"cantidad\":1,\"producto\":\"Pozole\","
                + "\"modificadores\":\"grande\",\"notas\":\"sin rabano\"},{\"cantidad\":1,\"producto\":\"Flan\","
                + "\"modificadores\":\"extra cajeta\",\"notas\":\"al final\"}]}",
                "TICKET_COCINA");
        assertTrue(texto.contains("*** URGENTE ***"), texto);
        assertTrue(texto.contains(">> COCINA_1 <<"), texto);
        assertTrue(texto.contains("2x Enchiladas"), texto);
        assertTrue(texto.contains("sin cebolla") && texto.contains("* bien calientes"), texto);
        assertTrue(texto.contains("NOTA: Alergia a nueces"), texto);
        // COCINA_1 takes 72 mm from its width key, which gives 32 characters.
        assertTrue(texto.contains("\n" + linea('=', 72) + "\n"), texto);

        // Sin destino, y con un destino sin impresora: la impresora y el ancho de DEFAULT
        for (String destino : List.of("", ",\"destino\":\"COCINA_3\"")) {
            // Both the missing destino and the unmapped COCINA_3 fall back to DEFAULT: queue
            // TICKET_BAR, width 64, a rule of 28 characters.
            texto = imprimir("/imprimir_comanda", "{\"mesa\":\"8\"" + destino
                    + ",\"items\":[{\"cantidad\":1,\"producto\":\"Cafe\"}]}", "TICKET_BAR");
            assertTrue(texto.contains("COMANDA") && texto.contains("1x Cafe"), texto);
            assertTrue(texto.contains("\n" + linea('=', 64) + "\n"), texto);
        }

        // La impresora de nombre exacto (CAJA) gana a la que lo contiene (TICKET_CAJA)
        texto = imprimir("/imprimir_comanda", "{\"mesa\":\"9\",\"destino\":\"BAR_3\","
                + "\"items\":[{\"cantidad\":1,\"producto\":\"Te\"}]}", "CAJA");
        assertTrue(texto.contains("1x Te"), texto);
    }

    @Test
    void impresoraNoInstaladaDa500ConLasDisponibles() throws Exception {
        // BAR_1 maps to IMPRESORA_APAGADA, which is not installed. The error is expected to name
        // that printer and to list installed ones such as TICKET_CAJA.
        HttpResponse<String> response = enviar("POST", "/imprimir_comanda",
                "{\"mesa\":\"9\",\"destino\":\"BAR_1\",\"items\":[{\"cantidad\":1,\"producto\":\"Cerveza\"}]}");
        assertEquals(500, response.statusCode());
        JsonObject error = json(response);
        assertFalse(error.get("success").getAsBoolean());
        assertTrue(error.get("message").getAsString().contains("IMPRESORA_APAGADA"));
        assertTrue(error.get("message").getAsString().contains("TICKET_CAJA"));
    }

    @Test
    void solicitudesInvalidasDan400Y405() throws Exception {
        // Four bad bodies: none at all, text that is not JSON, truncated JSON, and a JSON array
        // where an object is expected.
        assertEquals(400, enviar("POST", "/imprimir_cuenta", null).statusCode());
        assertEquals(400, enviar("POST", "/imprimir_cuenta", "no es json").statusCode());
        assertEquals(400, enviar("POST", "/imprimir_comanda", "{\"mesa\":").statusCode());
        assertEquals(400, enviar("POST", "/config_grabar", "[1]").statusCode());

        // Read-only endpoints reject POST, and printing or saving endpoints reject GET.
        for (String path : List.of("/status", "/impresoras", "/config_ver")) {
            assertEquals(405, enviar("POST", path, "{}").statusCode(), path);
        }
        for (String path : List.of("/imprimir_cuenta", "/imprimir_comanda", "/config_grabar")) {
            assertEquals(405, enviar("GET", path, null).statusCode(), path);
        }
    }

    @Test
    void configGrabarGuardaYConfigVerLoMuestra() throws Exception {
        // Sends a full configuration, including a destination list that leaves out DEFAULT.
        HttpResponse<String> response = enviar("POST", "/config_grabar", "{\"agentName\":\"Caja-Centro\","
                + "\"agentLocation\":\"BARRA\",\"ticketWidth\":76,\"encoding\":\"ISO-8859-1\","
                + "\"availableDestinations\":[\"CAJA\",\"TERRAZA\"],\"printerMapping\":{\"TERRAZA\":\"TICKET_BAR\"}}");
        assertEquals(200, response.statusCode(), response.body());

        JsonObject ver = json(enviar("GET", "/config_ver", null));
        assertEquals("Caja-Centro", ver.get("agentName").getAsString());
        assertEquals("BARRA", ver.get("agentLocation").getAsString());
        assertEquals(76, ver.get("ticketWidth").getAsInt());
        assertEquals("ISO-8859-1", ver.get("encoding").getAsString());
        // DEFAULT is appended to the saved destinations even though the request did not include
        // it.
        assertEquals("[\"CAJA\",\"TERRAZA\",\"DEFAULT\"]", ver.get("availableDestinations").toString());
        // The mapping is replaced, not merged: CAJA and the other CONFIG_BASE entries are gone.
        assertEquals("{\"TERRAZA\":\"TICKET_BAR\"}", ver.get("printerMapping").toString());

        String guardado = Files.readString(Path.of("config.properties"));
        assertTrue(guardado.contains("agent.name=Caja-Centro"), guardado);
        assertTrue(guardado.contains("printer.TERRAZA=TICKET_BAR"), guardado);
    }

    @Test
    void mapeoEliminadoNoVuelveAlRecargar() throws Exception {
        // Puts COCINA_2 in memory and in the file first, so the check below shows that a save
        // replaces the stored mapping.
        config.setPrinterMapping("COCINA_2", "TICKET_COCINA");
        config.saveConfig();

        enviar("POST", "/config_grabar", "{\"printerMapping\":{\"CAJA\":\"TICKET_CAJA\"}}");
        config.reloadConfig();

        // Exactly one key must remain, both in memory and after reading the file again.
        assertEquals(List.of("CAJA"), List.copyOf(config.getPrinterMapping().keySet()));
        assertFalse(Files.readString(Path.of("config.properties")).contains("COCINA_2"));
    }

    @Test
    void formatosDeMapeoYRespaldoDefault() throws Exception {
        // printer.DESTINO=WIDTH,NOMBRE; printer.DESTINO=NOMBRE con width.DESTINO; una coma sin número
        assertEquals("TICKET_CAJA", config.getPrinterForDestination("CAJA"));
        assertEquals(58, config.getTicketWidthForDestination("CAJA"));
        assertEquals("TICKET_COCINA", config.getPrinterForDestination("COCINA_1"));
        assertEquals(72, config.getTicketWidthForDestination("COCINA_1"));
        // "Epson" is not a number, so the whole value is the printer name and the width falls back
        // to DEFAULT's 64.
        assertEquals("Epson,TM", config.getPrinterForDestination("BAR_2"));
        assertEquals(64, config.getTicketWidthForDestination("BAR_2"));

        // Sin DEFAULT: impresora del sistema y ancho global
        Files.writeString(Path.of("config.properties"), "printer.ticket.width=76\nprinter.CAJA=TICKET_CAJA");
        config.reloadConfig();
        // With no DEFAULT entry, an unmapped destination gets an empty name, which the test treats
        // as the system printer.
        assertEquals("", config.getPrinterForDestination("COCINA_3"));
        // CAJA has no width of its own here, so the global printer.ticket.width value of 76
        // applies.
        assertEquals(76, config.getTicketWidthForDestination("CAJA"));
    }
}
