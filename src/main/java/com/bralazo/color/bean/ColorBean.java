/*
 * Holds one palette colour's four channel values as plain ints. There are no setters, so Gson
 * fills the private fields directly.
 */
package com.bralazo.color.bean;

/**
 * One palette colour as its alpha, red, green and blue channels (0-255), filled by Gson.
 */
public class ColorBean {

    private int a;
    private int r;
    private int g;
    private int b;

    public int getA() {
        return a;
    }

    public int getR() {
        return r;
    }

    public int getG() {
        return g;
    }

    public int getB() {
        return b;
    }
}
