package com.valdador.pwfl.dashboard.internal.gadget.mostUsed.tile;

/**
 * A most used thing cannot be shown as a tile (no kind of favourite knows it).
 */
public class TileConversionException extends Exception {

    private static final long serialVersionUID = 1L;

    public TileConversionException(String message) {
        super(message);
    }
}
