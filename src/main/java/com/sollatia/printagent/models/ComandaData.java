/*
 * Holds one kitchen or bar order taken from the request body. There are no setters or constructor,
 * so values arrive only through field-level deserialization. Any key absent from the input leaves
 * its object field null and esUrgente false.
 */
package com.sollatia.printagent.models;

import java.util.List;

/**
 * Datos de una comanda de cocina/bar recibidos en el body
 */
public class ComandaData {

    private String mesa;
    private String destino;
    private String mesero;
    private String fecha;
    private String hora;
    private List<ItemComanda> items;
    private String notas;
    private boolean esUrgente;

    public String getMesa() { return mesa; }
    public String getDestino() { return destino; }
    public String getMesero() { return mesero; }
    public String getFecha() { return fecha; }
    public String getHora() { return hora; }
    public List<ItemComanda> getItems() { return items; }
    public String getNotas() { return notas; }
    public boolean isEsUrgente() { return esUrgente; }
}
