/*
 * Holds the print agent's settings as one lazily created shared object. The constructor seeds
 * eight default destinations, then loadConfig reads config.properties from the working directory
 * or, failing that, from the classpath. parseProperties turns the raw Properties into scalar
 * fields and two destination-keyed maps. Destination lookups fall back to the DEFAULT entry and
 * then to global values. Setters change memory only, so saveConfig must be called to write the
 * maps back to the working-directory file in the combined WIDTH,NAME form. Map and list getters
 * return copies, so callers cannot change the shared state through them.
 */
package com.sollatia.printagent.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Configuración centralizada de la aplicación
 * con mapeo de impresoras y soporte para ancho de ticket por destino
 */
public class AppConfig {
    
    /**
     * Created on the first getInstance call. Each handler shown grabs it when it is constructed,
     * so every handler reads and writes the same settings.
     */
    private static AppConfig instance;
    /**
     * Raw key/value store kept between calls. saveConfig merges the current fields into it before
     * writing, so keys this class never rewrites, such as width.*, are kept in the saved file.
     */
    private Properties properties;
    /**
     * Always the relative path config.properties, resolved against the working directory, even
     * when the settings came from the classpath copy. saveConfig writes to this path.
     */
    private File configFile;
    
    // Configuración por defecto
    private int serverPort = 8090;
    private String agentName = "SollatiaPrintAgent-01";
    private String agentLocation = "CAJA";
    /**
     * Global width in mm, returned by getTicketWidthForDestination when neither the destination
     * nor DEFAULT has an entry in widthMapping.
     */
    private int ticketWidth = 80;
    private String encoding = "UTF-8";

    // Mapeo de destinos a impresoras (configurable)
    private Map<String, String> printerMapping = new LinkedHashMap<>();

    // Mapeo de destinos a ancho de ticket (configurable)
    private Map<String, Integer> widthMapping = new LinkedHashMap<>();

    // Lista de destinos disponibles
    private List<String> availableDestinations = new ArrayList<>();
    
    /**
     * The defaults must be seeded before loadConfig, because parseProperties replaces the list
     * only when destinations.list is non-empty. Without that key, the eight built-in names stay.
     */
    private AppConfig() {
        this.properties = new Properties();
        initDefaultDestinations();
        loadConfig();
    }
    
    /**
     * Synchronized so that two threads calling at the same moment cannot each build an instance
     * and load the file twice.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Inicializar destinos por defecto
     */
    private void initDefaultDestinations() {
        availableDestinations.addAll(Arrays.asList(
            "COCINA_1", "COCINA_2", "COCINA_3",
            "BAR_1", "BAR_2", "BAR_3",
            "CAJA", "DEFAULT"
        ));
    }
    
    /**
     * Tries the working-directory file first. If that file is missing or reading it throws
     * IOException, it falls through to the classpath copy. With neither source, the field defaults
     * stay unchanged.
     */
    private void loadConfig() {
        // Buscar archivo config.properties en el directorio actual
        configFile = new File("config.properties");
        
        if (configFile.exists()) {
            try (FileInputStream fis = new FileInputStream(configFile)) {
                properties.load(fis);
                parseProperties();
                System.out.println("Configuración cargada desde: " + configFile.getAbsolutePath());
                // Returning here skips the classpath copy, so an external file fully replaces the
                // embedded one rather than being merged with it.
                return;
            } catch (IOException e) {
                System.err.println("Error cargando config externo: " + e.getMessage());
            }
        }
        
        // Intentar cargar desde resources embebidos
        try (InputStream is = getClass().getClassLoader().getResourceAsStream("config.properties")) {
            if (is != null) {
                properties.load(is);
                parseProperties();
                System.out.println("Configuración cargada desde resources internos");
            } else {
                System.out.println("Usando configuración por defecto");
            }
        } catch (IOException e) {
            System.err.println("Error cargando config: " + e.getMessage());
        }
    }

    /**
     * Parsear propiedades y cargar mapeos
     */
    private void parseProperties() {
        // Configuración general
        serverPort = Integer.parseInt(properties.getProperty("server.port", "8090"));
        agentName = properties.getProperty("agent.name", "SollatiaPrintAgent-01");
        agentLocation = properties.getProperty("agent.location", "CAJA");
        // As with server.port above, a non-numeric value throws NumberFormatException. The
        // IOException catches in loadConfig do not handle it, so it propagates out of the
        // constructor and getInstance.
        ticketWidth = Integer.parseInt(properties.getProperty("printer.ticket.width", "80"));
        encoding = properties.getProperty("printer.encoding", "UTF-8");

        // Cargar destinos disponibles
        String customDestinations = properties.getProperty("destinations.list", "");
        // Example: destinations.list=COCINA_1,BAR_1 gives [COCINA_1, BAR_1, DEFAULT]. Entries are
        // not trimmed, so a space after a comma becomes part of the next name.
        if (!customDestinations.isEmpty()) {
            availableDestinations.clear();
            availableDestinations.addAll(Arrays.asList(customDestinations.split(",")));
            // Asegurar que DEFAULT siempre esté disponible
            if (!availableDestinations.contains("DEFAULT")) {
                availableDestinations.add("DEFAULT");
            }
        }

        // Limpiar mapeos existentes
        printerMapping.clear();
        // Both maps are rebuilt only from the properties, so entries added through the setters and
        // never saved are discarded here.
        widthMapping.clear();

        // Cargar mapeos de impresoras con ancho: printer.DESTINO=WIDTH,NOMBRE_IMPRESORA
        // o printer.DESTINO=NOMBRE_IMPRESORA (formato legacy)
        for (String key : properties.stringPropertyNames()) {
            // The two global printer.* keys are excluded. Every other key printer.X maps
            // destination X, and X may itself contain dots.
            if (key.startsWith("printer.") &&
                !key.equals("printer.ticket.width") &&
                !key.equals("printer.encoding")) {
                String destination = key.substring("printer.".length());
                String value = properties.getProperty(key);

                // Detectar si el valor tiene formato "WIDTH,NOMBRE"
                if (value.contains(",")) {
                    // The limit of 2 splits only at the first comma. For example, "58,TM,T20"
                    // gives width 58 and printer name "TM,T20".
                    String[] parts = value.split(",", 2);
                    try {
                        // Example: "58, TM-T20" gives width 58 and name "TM-T20" after trimming.
                        // If the part before the comma is not an integer, as in "EPSON,LX", the
                        // whole untrimmed value becomes the printer name and no width is recorded.
                        int width = Integer.parseInt(parts[0].trim());
                        String printerName = parts[1].trim();
                        widthMapping.put(destination, width);
                        printerMapping.put(destination, printerName);
                        System.out.println("Destino " + destination + ": impresora='" + printerName + "', ancho=" + width + "mm");
                    } catch (NumberFormatException e) {
                        // Si no es número válido, tratar como nombre de impresora
                        printerMapping.put(destination, value);
                    }
                } else {
                    // Formato legacy: solo nombre de impresora
                    printerMapping.put(destination, value);
                }
            }
        }

        // Cargar width.* como alternativa (ancho por destino)
        for (String key : properties.stringPropertyNames()) {
            // This loop runs after the printer.* loop, so width.X overrides a width taken from
            // printer.X. For example, printer.BAR_1=58,EPSON together with width.BAR_1=80 yields
            // 80. An invalid width.X value leaves any earlier width in place.
            if (key.startsWith("width.")) {
                String destination = key.substring("width.".length());
                try {
                    int width = Integer.parseInt(properties.getProperty(key));
                    widthMapping.put(destination, width);
                } catch (NumberFormatException e) {
                    System.err.println("Valor inválido para " + key + ", usando default");
                }
            }
        }
    }
    
    /**
     * Obtener impresora configurada para un destino
     */
    public String getPrinterForDestination(String destination) {
        // Example: with only DEFAULT mapped to "TM-T20", a request for "BAR_2" returns "TM-T20".
        // With no DEFAULT entry it returns an empty string, not null.
        if (printerMapping.containsKey(destination)) {
            return printerMapping.get(destination);
        }
        // Fallback a DEFAULT
        if (printerMapping.containsKey("DEFAULT")) {
            return printerMapping.get("DEFAULT");
        }
        return "";
    }

    /**
     * Obtener ancho de ticket para un destino específico
     */
    public int getTicketWidthForDestination(String destination) {
        // Three-tier lookup. Example: widthMapping {DEFAULT=58} with a global ticketWidth of 80
        // returns 58 for "BAR_2". With an empty widthMapping it returns 80.
        if (widthMapping.containsKey(destination)) {
            return widthMapping.get(destination);
        }
        // Fallback a DEFAULT en widthMapping
        if (widthMapping.containsKey("DEFAULT")) {
            return widthMapping.get("DEFAULT");
        }
        // Fallback al ancho global
        return ticketWidth;
    }
    
    /**
     * Guardar configuración actual al archivo
     */
    public synchronized void saveConfig() throws IOException {
        // Actualizar properties con valores actuales (sin los mapeos printer.* eliminados)
        properties.keySet().removeIf(key -> key.toString().startsWith("printer."));
        // All printer.* keys were removed just above, so destinations dropped from printerMapping
        // disappear from the file. printer.ticket.width and printer.encoding are rewritten on the
        // following lines. width.* keys are left as they were loaded.
        properties.setProperty("server.port", String.valueOf(serverPort));
        properties.setProperty("agent.name", agentName);
        properties.setProperty("agent.location", agentLocation);
        properties.setProperty("printer.ticket.width", String.valueOf(ticketWidth));
        properties.setProperty("printer.encoding", encoding);

        // Guardar destinos disponibles
        properties.setProperty("destinations.list", String.join(",", availableDestinations));

        // Guardar mapeos actuales (formato combinado: WIDTH,NOMBRE)
        for (Map.Entry<String, String> entry : printerMapping.entrySet()) {
            String destination = entry.getKey();
            String printerName = entry.getValue();

            // A destination with a width is written as WIDTH,NAME, for example
            // printer.COCINA_1=58,TM-T20, which parseProperties reads back into both maps. A width
            // whose destination has no printer mapping is not written as a printer.* key.
            if (widthMapping.containsKey(destination)) {
                // Formato combinado: printer.DESTINO=WIDTH,NOMBRE
                properties.setProperty("printer." + destination,
                    widthMapping.get(destination) + "," + printerName);
            } else {
                // Formato legacy: printer.DESTINO=NOMBRE
                properties.setProperty("printer." + destination, printerName);
            }
        }
        
        // Guardar en archivo
        if (configFile == null) {
            configFile = new File("config.properties");
        }
        
        // FileOutputStream truncates any existing file. Properties.store then writes the header
        // comment followed by every key, including those kept from the last load.
        try (FileOutputStream fos = new FileOutputStream(configFile)) {
            properties.store(fos, "SollatiaPrintAgent Configuration");
        }
        
        System.out.println("Configuración guardada en: " + configFile.getAbsolutePath());
    }
    
    /**
     * Recargar configuración
     */
    public synchronized void reloadConfig() {
        // Clears the raw store and both maps so that keys removed from the file do not survive.
        // availableDestinations is not reset, so it keeps its current contents unless the reloaded
        // source has destinations.list. If no source is found, the scalar fields also keep their
        // current values.
        properties.clear();
        printerMapping.clear();
        widthMapping.clear();
        loadConfig();
    }
    
    /**
     * Actualizar mapeo de impresora para un destino
     */
    public void setPrinterMapping(String destination, String printerName) {
        // Changes memory only and does not check that the destination is in availableDestinations.
        // Nothing is persisted until saveConfig runs.
        printerMapping.put(destination, printerName);
    }
    
    /**
     * Eliminar mapeo de impresora
     */
    public void removePrinterMapping(String destination) {
        printerMapping.remove(destination);
    }

    /**
     * Actualizar ancho de ticket para un destino
     */
    public void setWidthMapping(String destination, int width) {
        widthMapping.put(destination, width);
    }

    /**
     * Eliminar ancho de ticket para un destino
     */
    public void removeWidthMapping(String destination) {
        widthMapping.remove(destination);
    }

    /**
     * Actualizar lista de destinos disponibles
     */
    public void setAvailableDestinations(List<String> destinations) {
        // Example: [COCINA_1, BAR_1] becomes [COCINA_1, BAR_1, DEFAULT]. Any existing printer and
        // width mappings for destinations no longer listed are left in their maps.
        availableDestinations.clear();
        availableDestinations.addAll(destinations);
        // Asegurar que DEFAULT siempre esté disponible
        if (!availableDestinations.contains("DEFAULT")) {
            availableDestinations.add("DEFAULT");
        }
    }

    /**
     * Agregar un destino a la lista
     */
    public void addDestination(String destination) {
        // Ignores duplicates, so adding an existing name does not change its position in the list.
        if (!availableDestinations.contains(destination)) {
            availableDestinations.add(destination);
        }
    }

    /**
     * Eliminar un destino de la lista
     */
    public void removeDestination(String destination) {
        // No permitir eliminar DEFAULT
        if (!"DEFAULT".equals(destination)) {
            // Removes the printer mapping along with the name, but any widthMapping entry for that
            // destination is kept. DEFAULT is never removed, which keeps the fallback name in the
            // list.
            availableDestinations.remove(destination);
            printerMapping.remove(destination);
        }
    }
    
    // Getters
    
    public int getServerPort() { return serverPort; }
    public String getAgentName() { return agentName; }
    public String getAgentLocation() { return agentLocation; }
    public int getTicketWidth() { return ticketWidth; }
    public String getEncoding() { return encoding; }
    /**
     * The map and list getters return fresh copies. Callers may modify or iterate them freely
     * while calling the mutators.
     */
    public Map<String, String> getPrinterMapping() { return new LinkedHashMap<>(printerMapping); }
    public Map<String, Integer> getWidthMapping() { return new LinkedHashMap<>(widthMapping); }
    public List<String> getAvailableDestinations() { return new ArrayList<>(availableDestinations); }
    
    // Setters

    public void setServerPort(int port) { this.serverPort = port; }
    public void setAgentName(String name) { this.agentName = name; }
    public void setAgentLocation(String location) { this.agentLocation = location; }
    public void setTicketWidth(int width) { this.ticketWidth = width; }
    public void setEncoding(String encoding) { this.encoding = encoding; }

    /**
     * Representación en texto de la configuración
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("SollatiaPrintAgent Config:\n" +
                   "  - Puerto: %d\n" +
                   "  - Nombre: %s\n" +
                   "  - Ubicación: %s\n" +
                   "  - Ancho ticket: %dmm\n" +
                   "  - Destinos: %s\n",
                   serverPort, agentName, agentLocation, ticketWidth, availableDestinations));
        sb.append("  - Mapeo de impresoras:\n");
        if (printerMapping.isEmpty()) {
            sb.append("      (ninguno configurado)\n");
        } else {
            for (Map.Entry<String, String> entry : printerMapping.entrySet()) {
                sb.append(String.format("      %s -> %s\n", entry.getKey(), entry.getValue()));
            }
        }
        sb.append("  - Ancho de ticket por destino:\n");
        if (widthMapping.isEmpty()) {
            // An empty widthMapping means every destination resolves to the global width, which is
            // what this line reports.
            sb.append("      (usando ancho global: " + ticketWidth + "mm)\n");
        } else {
            for (Map.Entry<String, Integer> entry : widthMapping.entrySet()) {
                sb.append(String.format("      %s -> %dmm\n", entry.getKey(), entry.getValue()));
            }
        }
        return sb.toString();
    }
}
