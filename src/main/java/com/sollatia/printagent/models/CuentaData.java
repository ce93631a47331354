/*
 * Holds one table bill taken from the request body, with business header data, table and waiter
 * details, line items, totals and a footer. It has no setters or constructor, so values arrive
 * only through field-level deserialization. Object fields stay null when their key is absent.
 */
package com.sollatia.printagent.models;

import java.math.BigDecimal;
import java.util.List;

/**
 * Datos de una cuenta (ticket de mesa) recibidos en el body
 */
public class CuentaData {

    private String empresa;
    private String direccion;
    private String telefono;
    private String rfc;
    private String mesa;
    /**
     * personas is a primitive, so an absent key reads as 0, not null.
     */
    private int personas;
    private String serie;
    private String remision;
    private String mesero;
    private String fecha;
    private String hora;
    private List<ItemCuenta> items;
    /**
     * The amounts are BigDecimal so JSON numbers such as 90.5 keep their exact decimal value
     * instead of a binary double approximation.
     */
    private BigDecimal subtotal;
    private BigDecimal iva;
    private BigDecimal total;
    private String piePagina;

    public String getEmpresa() { return empresa; }
    public String getDireccion() { return direccion; }
    public String getTelefono() { return telefono; }
    public String getRfc() { return rfc; }
    public String getMesa() { return mesa; }
    public int getPersonas() { return personas; }
    public String getSerie() { return serie; }
    public String getRemision() { return remision; }
    public String getMesero() { return mesero; }
    public String getFecha() { return fecha; }
    public String getHora() { return hora; }
    public List<ItemCuenta> getItems() { return items; }
    public BigDecimal getSubtotal() { return subtotal; }
    public BigDecimal getIva() { return iva; }
    public BigDecimal getTotal() { return total; }
    public String getPiePagina() { return piePagina; }
}
