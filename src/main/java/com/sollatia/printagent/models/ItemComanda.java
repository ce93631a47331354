package com.sollatia.printagent.models;

/**
 * Producto de una comanda, con sus modificadores y notas
 */
public class ItemComanda {

    private int cantidad;
    private String producto;
    private String modificadores;
    private String notas;

    public int getCantidad() { return cantidad; }
    public String getProducto() { return producto; }
    public String getModificadores() { return modificadores; }
    public String getNotas() { return notas; }
}
