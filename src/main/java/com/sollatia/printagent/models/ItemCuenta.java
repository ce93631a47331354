/*
 * One billed line: quantity, product name and its line subtotal as an exact BigDecimal, with no
 * setters.
 */
package com.sollatia.printagent.models;

import java.math.BigDecimal;

/**
 * Producto de una cuenta
 */
public class ItemCuenta {

    private int cantidad;
    private String producto;
    private BigDecimal subtotal;

    public int getCantidad() { return cantidad; }
    public String getProducto() { return producto; }
    public BigDecimal getSubtotal() { return subtotal; }
}
