/*
 * Renders restaurant bill tickets and kitchen order tickets with Java 2D and sends them straight
 * to a printer with no dialog. Each public print method maps a destination name to a configured
 * printer name and finds a matching installed print service. It then builds a single custom-sized
 * page: the width comes from the destination's ticket width in millimetres, and the height is
 * estimated from the items. A Printable inner class is handed to a fresh PrinterJob and draws
 * every line on page index 0, advancing a running baseline. Print failures are rethrown as
 * PrinterException carrying the printer, the destination and a translated message.
 */
package com.sollatia.printagent.services;

import com.sollatia.printagent.config.AppConfig;
import com.sollatia.printagent.models.ComandaData;
import com.sollatia.printagent.models.CuentaData;
import com.sollatia.printagent.models.ItemComanda;
import com.sollatia.printagent.models.ItemCuenta;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import javax.print.PrintServiceLookup;

/**
 * Servicio para imprimir tickets de cuenta y comandas.
 * Imprime de forma silenciosa (sin dialogos) a las impresoras configuradas.
 */
public class PrintService {

    /**
     * Shared configuration singleton that supplies both the printer name and the ticket width for
     * each destination string.
     */
    private final AppConfig config = AppConfig.getInstance();

    /**
     * Imprime una cuenta (ticket de mesa) en la impresora del destino CAJA
     */
    public void imprimirCuenta(CuentaData cuenta) throws PrinterException {
        // Bills go to the "CAJA" destination unless a caller names another one.
        imprimirCuenta(cuenta, "CAJA");
    }

    /**
     * Imprime una cuenta (ticket de mesa) en la impresora del destino especificado
     */
    public void imprimirCuenta(CuentaData cuenta, String destino) throws PrinterException {
        System.out.println("=== INICIANDO IMPRESIÓN DE CUENTA ===");
        System.out.println("Destino solicitado: " + destino);

        // A new PrinterJob on each call, so the service and page format set below never carry over
        // to another print.
        PrinterJob printerJob = PrinterJob.getPrinterJob();

        // Configurar impresora especifica
        String printerName = config.getPrinterForDestination(destino);
        System.out.println("Impresora obtenida de config: '" + printerName + "'");

        String printerUsada = "impresora del sistema";

        // The configured name must be non-null, since isEmpty on null throws NullPointerException.
        // An empty name leaves the job on the system default printer, and printerUsada keeps its
        // generic label for error text.
        if (!printerName.isEmpty()) {
            javax.print.PrintService printer = findPrinter(printerName);
            if (printer == null) {
                // Fails before any page is built. The list of installed printers is concatenated
                // in its List string form, for example "[Caja, Cocina]".
                throw new PrinterException("Impresora '" + printerName + "' no encontrada para destino '" + destino + "'. " +
                        "Verifique que la impresora esté instalada y encendida. " +
                        "Impresoras disponibles: " + listarImpresoras());
            }
            printerJob.setPrintService(printer);
            printerUsada = printerName;
            System.out.println("Usando impresora: " + printerName + " para destino: " + destino);
        }

        // Crear formato de pagina con acorde al tamaño del papel configurado
        PageFormat pageFormat = printerJob.defaultPage();
        // A fresh Paper replaces the default page's paper, so only its orientation from
        // defaultPage is kept.
        Paper paper = new Paper();

        // Obtener ancho de ticket para este destino
        int ticketWidth = config.getTicketWidthForDestination(destino);

        // Convertir mm a puntos (1 pulgada = 72 puntos, 1 pulgada = 25.4mm)
        double widthMM = ticketWidth;
        double widthInches = widthMM / 25.4;
        // Worked values: an 80 mm ticket gives 80 / 25.4 * 72 ≈ 226.77 points, and a 58 mm ticket
        // gives ≈ 164.41 points.
        double widthPoints = widthInches * 72;

        // Calcular altura segun contenido (estimado)
        int numItems = cuenta.getItems() != null ? cuenta.getItems().size() : 0;
        // Estimated height only. For example, 10 items give 180 mm ≈ 510.24 points, and an empty
        // or null item list gives 100 mm.
        double heightMM = 100 + (numItems * 8); // Base 100mm + 8mm por item
        double heightInches = heightMM / 25.4;
        double heightPoints = heightInches * 72;

        paper.setSize(widthPoints, heightPoints);
        // Insets the printable area by 5 points on every side, so the Printable sees width
        // widthPoints − 10. For example, 226.77 becomes 216.77, which CuentaPrintable truncates to
        // 216.
        paper.setImageableArea(5, 5, widthPoints - 10, heightPoints - 10); // Margen 2mm
        pageFormat.setPaper(paper);

        System.out.println("Usando ancho de ticket: " + ticketWidth + "mm para destino: " + destino);

        // Configurar el contenido a imprimir
        System.out.println("Configurando printable...");
        // The Printable and the custom page format are registered together, so the job passes this
        // format into print.
        printerJob.setPrintable(new CuentaPrintable(cuenta, ticketWidth), pageFormat);

        try {
            // Imprimir de forma silenciosa (sin dialogo)
            System.out.println(">>> Enviando a impresora: " + printerUsada);
            // No printDialog precedes this call, so the job goes straight to the service chosen
            // above, or to the default printer.
            printerJob.print();
            System.out.println(">>> Comando de impresión enviado exitosamente");
        } catch (PrinterException e) {
            System.err.println(">>> ERROR en printerJob.print(): " + e.getMessage());
            // Wraps the failure with the printer label and destination. The original message goes
            // through traducirErrorImpresion.
            throw new PrinterException("Error al imprimir en '" + printerUsada + "' (destino: " + destino + "): " +
                    traducirErrorImpresion(e.getMessage()));
        }

        System.out.println("=== CUENTA IMPRESA: Mesa " + cuenta.getMesa() + " - Total: $" + cuenta.getTotal() + " ===");
    }

    /**
     * Imprime una comanda en la impresora del destino especificado
     */
    public void imprimirComanda(ComandaData comanda) throws PrinterException {
        // A null destination is looked up as "DEFAULT". The ticket then has no destination header,
        // and the final log line prints the raw null.
        String destino = comanda.getDestino() != null ? comanda.getDestino() : "DEFAULT";

        PrinterJob printerJob = PrinterJob.getPrinterJob();

        // Configurar impresora de la estacion
        String printerName = config.getPrinterForDestination(destino);

        String printerUsada = "impresora del sistema";

        if (!printerName.isEmpty()) {
            javax.print.PrintService printer = findPrinter(printerName);
            if (printer == null) {
                throw new PrinterException("Impresora '" + printerName + "' no encontrada para destino '" + destino + "'. " +
                        "Verifique que la impresora esté instalada y encendida. " +
                        "Impresoras disponibles: " + listarImpresoras());
            }
            printerJob.setPrintService(printer);
            printerUsada = printerName;
            System.out.println("Usando impresora: " + printerName + " para destino: " + destino);
        }

        // Crear formato de pagina con acorde al tamaño del papel configurado
        PageFormat pageFormat = printerJob.defaultPage();
        Paper paper = new Paper();

        // Obtener ancho de ticket para este destino
        int ticketWidth = config.getTicketWidthForDestination(destino);

        // Convertir mm a puntos (1 pulgada = 72 puntos, 1 pulgada = 25.4mm)
        double widthMM = ticketWidth;
        double widthInches = widthMM / 25.4;
        double widthPoints = widthInches * 72;

        // Calcular altura segun contenido
        int numItems = comanda.getItems() != null ? comanda.getItems().size() : 0;
        // Each modifier or note line of an item adds 6 mm (16 points ≈ 5.6 mm). For example, 3
        // items with one modifier each gives 134 mm ≈ 379.8 points.
        int numLineasExtra = 0;
        // Counts one extra line per item with a non-empty modifiers value and one per item with
        // non-empty notes, matching the two conditional lines ComandaPrintable draws. The
        // order-level notes block is not counted in the height.
        if (comanda.getItems() != null) {
            for (ItemComanda item : comanda.getItems()) {
                if (item.getModificadores() != null && !item.getModificadores().isEmpty()) numLineasExtra++;
                if (item.getNotas() != null && !item.getNotas().isEmpty()) numLineasExtra++;
            }
        }
        // For example, 2 items with no extras give 80 + 24 = 104 mm ≈ 294.8 points.
        double heightMM = 80 + (numItems * 12) + (numLineasExtra * 6); // Base 80mm + 12mm por item + 6mm por linea extra
        double heightInches = heightMM / 25.4;
        double heightPoints = heightInches * 72;

        paper.setSize(widthPoints, heightPoints);
        paper.setImageableArea(5, 5, widthPoints - 10, heightPoints - 10); // Margen 2mm
        pageFormat.setPaper(paper);

        System.out.println("Usando ancho de ticket: " + ticketWidth + "mm para destino: " + destino);

        // Configurar el contenido a imprimir
        printerJob.setPrintable(new ComandaPrintable(comanda, ticketWidth), pageFormat);

        try {
            // Imprimir de forma silenciosa
            printerJob.print();
        } catch (PrinterException e) {
            throw new PrinterException("Error al imprimir en '" + printerUsada + "' (destino: " + destino + "): " +
                    traducirErrorImpresion(e.getMessage()));
        }

        // Reached only after print returns without an exception.
        System.out.println("Comanda impresa: Mesa " + comanda.getMesa() + " - Destino: " + comanda.getDestino());
    }

    /**
     * Lista las impresoras disponibles
     */
    public List<String> listarImpresoras() {
        // Passing null flavor and null attributes returns every installed print service. No
        // printers gives an empty list, and the returned list is unmodifiable.
        javax.print.PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        return Arrays.stream(services)
                .map(javax.print.PrintService::getName)
                .toList();
    }

    /**
     * Busca una impresora por nombre
     */
    private javax.print.PrintService findPrinter(String name) {
        // Re-queries the print services on every call, so a printer installed while the program
        // runs is found on the next print.
        javax.print.PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        javax.print.PrintService contiene = null;
        for (javax.print.PrintService service : services) {
            // A printer whose name equals the configured name ignoring case wins. Otherwise the
            // first one in lookup order whose name contains it with case kept is used, so "TM-T20"
            // also matches "EPSON TM-T20 Receipt".
            if (service.getName().equalsIgnoreCase(name)) {
                return service;
            }
            if (contiene == null && service.getName().contains(name)) {
                contiene = service;
            }
        }
        // Null when no name matched either way. Callers only pass non-empty names, because an
        // empty string would be contained in every name.
        return contiene;
    }

    /**
     * Traduce errores comunes de impresión a mensajes más claros
     */
    private String traducirErrorImpresion(String errorOriginal) {
        // A PrinterException can carry no message, and that case gets a generic text.
        if (errorOriginal == null) {
            return "Error desconocido de impresión";
        }

        // Matching is done on a lowercased copy, and the first rule that matches wins. For
        // example, "Printer busy: paper out" returns the paper message, because the paper check
        // runs before the busy check.
        String errorLower = errorOriginal.toLowerCase();

        if (errorLower.contains("access denied") || errorLower.contains("acceso denegado")) {
            return "Acceso denegado. Posibles causas: " +
                    "1) La impresora requiere permisos de administrador, " +
                    "2) La impresora está en uso por otro programa, " +
                    "3) 'Microsoft Print to PDF' no funciona en modo automático - use una impresora real";
        }

        if (errorLower.contains("offline") || errorLower.contains("not available")) {
            return "La impresora está offline o no disponible. Verifique que esté encendida y conectada";
        }

        if (errorLower.contains("paper") || errorLower.contains("papel")) {
            return "Problema con el papel. Verifique que haya papel en la impresora";
        }

        if (errorLower.contains("busy") || errorLower.contains("ocupad")) {
            return "La impresora está ocupada. Espere un momento e intente de nuevo";
        }

        if (errorLower.contains("connection") || errorLower.contains("conexión") || errorLower.contains("network")) {
            return "Error de conexión con la impresora. Verifique el cable USB o la conexión de red";
        }

        if (errorLower.contains("driver") || errorLower.contains("controlador")) {
            return "Error del controlador de impresora. Reinstale el driver de la impresora";
        }

        if (errorLower.contains("cancelled") || errorLower.contains("cancelado")) {
            return "La impresión fue cancelada";
        }

        // Unrecognised messages are returned unchanged with their original case.
        return errorOriginal;
    }

    /**
     * Clase interna para imprimir cuenta
     */
    private static class CuentaPrintable implements Printable {
        private final CuentaData cuenta;
        private final int ticketWidth; // Ancho en mm

        /**
         * Keeps the bill and its width. Drawing relies only on the PageFormat the job passes in.
         */
        public CuentaPrintable(CuentaData cuenta, int ticketWidth) {
            this.cuenta = cuenta;
            this.ticketWidth = ticketWidth;
        }

        @Override
        public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
            // Only page 0 exists, so the job always prints exactly one page and the whole bill
            // must fit on it.
            if (pageIndex > 0) {
                return NO_SUCH_PAGE;
            }

            Graphics2D g2d = (Graphics2D) graphics;
            // Moves the origin to the top-left of the imageable area. Each y is a text baseline,
            // so the first line at y = 14 sits one line height below the top.
            g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

            // Configurar colores y fuentes - texto negro como impresora termica
            g2d.setColor(Color.BLACK);
            g2d.setRenderingHint(
                    RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON
            );

            int y = 0;
            int lineHeight = 14;
            // Truncated to whole points. Rules below are width / 6 characters long, for example
            // 216 / 6 = 36 '=' signs.
            int width = (int) pageFormat.getImageableWidth();

            // Fuentes para impresoras termicas
            Font fontNormal = new Font("Monospaced", Font.PLAIN, 9);
            Font fontBold = new Font("Monospaced", Font.BOLD, 9);
            Font fontTitle = new Font("Monospaced", Font.BOLD, 12);
            Font fontTotal = new Font("Monospaced", Font.BOLD, 14);

            // === ENCABEZADO ===
            g2d.setFont(fontTitle);
            y += lineHeight;
            // A null company name prints "RESTAURANTE". The address, phone and RFC lines are
            // skipped entirely when null, and y only advances for lines that are drawn.
            drawCentered(g2d, cuenta.getEmpresa() != null ? cuenta.getEmpresa() : "RESTAURANTE", width, y);

            g2d.setFont(fontNormal);
            if (cuenta.getDireccion() != null) {
                y += lineHeight;
                drawCentered(g2d, cuenta.getDireccion(), width, y);
            }
            if (cuenta.getTelefono() != null) {
                y += lineHeight;
                drawCentered(g2d, "Tel: " + cuenta.getTelefono(), width, y);
            }
            if (cuenta.getRfc() != null) {
                y += lineHeight;
                drawCentered(g2d, "RFC: " + cuenta.getRfc(), width, y);
            }

            y += lineHeight;
            g2d.drawString("=".repeat(width / 6), 0, y);

            // === NUMERO DE MESA ===
            g2d.setFont(fontBold);
            y += lineHeight;
            g2d.drawString("MESA: " + cuenta.getMesa(), 0, y);
            // The persons count starts at a fixed 50 points from the right edge, whatever its text
            // width.
            g2d.drawString("Pers: " + cuenta.getPersonas(), width - 50, y);

            // === INFO BASICA ===
            g2d.setFont(fontNormal);
            y += lineHeight;
            // String concatenation prints "null" for a missing serie or remision, and the same
            // holds for fecha and hora below.
            g2d.drawString("Nota: " + cuenta.getSerie() + "-" + cuenta.getRemision(), 0, y);
            y += lineHeight;
            g2d.drawString("Mesero: " + (cuenta.getMesero() != null ? cuenta.getMesero() : ""), 0, y);
            y += lineHeight;
            g2d.drawString(cuenta.getFecha() + " " + cuenta.getHora(), 0, y);

            y += lineHeight;
            g2d.drawString("-".repeat(width / 6), 0, y);

            // === ITEMS ===
            if (cuenta.getItems() != null) {
                // Metrics are taken once from fontNormal outside the loop. This stays valid
                // because each item line resets the font to fontNormal before drawing.
                FontMetrics fm = g2d.getFontMetrics(fontNormal);
                int charWidth = fm.charWidth('M');
                int minGap = charWidth; // Minimo espacio entre nombre y precio

                for (ItemCuenta item : cuenta.getItems()) {
                    g2d.setFont(fontNormal);
                    y += lineHeight;

                    // Calcular texto del precio primero
                    String cantidadStr = item.getCantidad() + " ";
                    String precio = "$" + formatDecimal(item.getSubtotal());
                    int precioWidth = fm.stringWidth(precio);
                    int cantidadWidth = fm.stringWidth(cantidadStr);

                    // Espacio disponible para el nombre del producto
                    int espacioDisponible = width - cantidadWidth - precioWidth - minGap;
                    // Never cuts the name below 8 characters, even when the computed space is
                    // smaller or negative. With charWidth 5, "2 " (10 points) and "$125.50" (35
                    // points) on width 216 leave 216 − 10 − 35 − 5 = 166 points, which gives 33
                    // characters.
                    int maxChars = Math.max(8, espacioDisponible / charWidth);

                    String nombreProducto = truncate(item.getProducto(), maxChars);
                    String linea = cantidadStr + nombreProducto;

                    g2d.drawString(linea, 0, y);
                    // The price is right-aligned so its last character ends exactly at width.
                    g2d.drawString(precio, width - precioWidth, y);
                }
            }

            y += lineHeight;
            g2d.drawString("-".repeat(width / 6), 0, y);

            // === TOTALES ===
            g2d.setFont(fontNormal);
            y += lineHeight;
            drawRightAligned(g2d, "Subtotal: $" + formatDecimal(cuenta.getSubtotal()), width, y);
            y += lineHeight;
            drawRightAligned(g2d, "IVA: $" + formatDecimal(cuenta.getIva()), width, y);

            g2d.setFont(fontTotal);
            // Adds 4 extra points above the TOTAL line, which uses the larger 14-point bold font.
            y += lineHeight + 4;
            drawRightAligned(g2d, "TOTAL: $" + formatDecimal(cuenta.getTotal()), width, y);

            // === PIE DE PAGINA ===
            if (cuenta.getPiePagina() != null) {
                g2d.setFont(fontNormal);
                // Adds 8 extra points before the optional footer text, and the closing thanks line
                // follows it.
                y += lineHeight + 8;
                drawCentered(g2d, cuenta.getPiePagina(), width, y);
            }

            y += lineHeight;
            drawCentered(g2d, "Gracias por su preferencia", width, y);

            return PAGE_EXISTS;
        }

        private void drawCentered(Graphics2D g2d, String text, int width, int y) {
            int textWidth = g2d.getFontMetrics().stringWidth(text);
            // x = (width − textWidth) / 2. For example, width 216 and text 100 give x = 58, and
            // text wider than the page gives a negative x.
            g2d.drawString(text, (width - textWidth) / 2, y);
        }

        private void drawRightAligned(Graphics2D g2d, String text, int width, int y) {
            int textWidth = g2d.getFontMetrics().stringWidth(text);
            g2d.drawString(text, width - textWidth, y);
        }

        private String truncate(String text, int maxLen) {
            if (text == null) return "";
            // Cuts to the first maxLen characters with no ellipsis, and a null product becomes an
            // empty name.
            return text.length() > maxLen ? text.substring(0, maxLen) : text;
        }

        private String formatDecimal(BigDecimal value) {
            // Formatter rounds BigDecimal with HALF_UP and uses the default locale's decimal
            // separator, for example 12.345 becomes "12.35". A null amount prints "0.00".
            return value != null ? String.format("%.2f", value) : "0.00";
        }
    }

    /**
     * Clase interna para imprimir comanda
     */
    private static class ComandaPrintable implements Printable {
        private final ComandaData comanda;
        private final int ticketWidth; // Ancho en mm

        /**
         * Keeps the order and its width. Drawing relies only on the PageFormat the job passes in.
         */
        public ComandaPrintable(ComandaData comanda, int ticketWidth) {
            this.comanda = comanda;
            this.ticketWidth = ticketWidth;
        }

        @Override
        public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
            // Single-page ticket, just like the bill: any later page index ends the job.
            if (pageIndex > 0) {
                return NO_SUCH_PAGE;
            }

            Graphics2D g2d = (Graphics2D) graphics;
            g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

            // Configurar colores y fuentes - texto negro como impresora termica
            g2d.setColor(Color.BLACK);
            g2d.setRenderingHint(
                    RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON
            );

            int y = 0;
            // Kitchen tickets use 16-point lines and larger fonts than bills (10 to 14 points
            // against 9 to 14).
            int lineHeight = 16;
            int width = (int) pageFormat.getImageableWidth();

            Font fontNormal = new Font("Monospaced", Font.PLAIN, 10);
            Font fontBold = new Font("Monospaced", Font.BOLD, 10);
            Font fontTitle = new Font("Monospaced", Font.BOLD, 14);
            Font fontItem = new Font("Monospaced", Font.BOLD, 12);

            // === ENCABEZADO ===
            g2d.setFont(fontTitle);
            y += lineHeight;

            // The urgent flag replaces the title rather than adding a line, so the height estimate
            // is unaffected.
            String titulo = comanda.isEsUrgente() ? "*** URGENTE ***" : "COMANDA";
            drawCentered(g2d, titulo, width, y);

            if (comanda.getDestino() != null) {
                y += lineHeight;
                // Drawn only for a non-null destination, so a ticket routed as "DEFAULT" shows no
                // destination header.
                drawCentered(g2d, ">> " + comanda.getDestino() + " <<", width, y);
            }

            y += lineHeight;
            g2d.drawString("=".repeat(width / 6), 0, y);

            // === INFO ===
            g2d.setFont(fontBold);
            // 4 extra points separate the table number from the title block.
            y += lineHeight + 4;
            g2d.drawString("MESA: " + comanda.getMesa(), 0, y);

            g2d.setFont(fontNormal);
            y += lineHeight;
            g2d.drawString("Mesero: " + (comanda.getMesero() != null ? comanda.getMesero() : ""), 0, y);
            y += lineHeight;
            g2d.drawString(comanda.getFecha() + " " + comanda.getHora(), 0, y);

            y += lineHeight;
            g2d.drawString("-".repeat(width / 6), 0, y);

            // === ITEMS ===
            if (comanda.getItems() != null) {
                for (ItemComanda item : comanda.getItems()) {
                    g2d.setFont(fontItem);
                    // Item rows get 2 extra points for the 12-point bold item font. The product
                    // name is drawn whole, without truncation.
                    y += lineHeight + 2;
                    g2d.drawString(item.getCantidad() + "x " + item.getProducto(), 0, y);

                    g2d.setFont(fontNormal);
                    if (item.getModificadores() != null && !item.getModificadores().isEmpty()) {
                        y += lineHeight;
                        // The modifiers value is drawn as its string form after an indent arrow,
                        // and only when non-null and non-empty.
                        g2d.drawString("   -> " + item.getModificadores(), 0, y);
                    }
                    if (item.getNotas() != null && !item.getNotas().isEmpty()) {
                        y += lineHeight;
                        g2d.drawString("   * " + item.getNotas(), 0, y);
                    }
                }
            }

            // === NOTAS GENERALES ===
            if (comanda.getNotas() != null && !comanda.getNotas().isEmpty()) {
                // The order-level notes add a rule and a "NOTA:" line, and only when the notes are
                // non-null and non-empty.
                y += lineHeight;
                g2d.drawString("-".repeat(width / 6), 0, y);
                y += lineHeight;
                g2d.drawString("NOTA: " + comanda.getNotas(), 0, y);
            }

            y += lineHeight;
            // The closing '=' rule is always drawn, even when there are no items.
            g2d.drawString("=".repeat(width / 6), 0, y);

            return PAGE_EXISTS;
        }

        private void drawCentered(Graphics2D g2d, String text, int width, int y) {
            // Uses the current font's metrics, so a header is centered in whichever font was set
            // just before the call.
            int textWidth = g2d.getFontMetrics().stringWidth(text);
            g2d.drawString(text, (width - textWidth) / 2, y);
        }
    }
}
