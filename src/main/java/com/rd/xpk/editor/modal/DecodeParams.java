package com.rd.xpk.editor.modal;

/**
 * Decoding parameters the engine's probe fills and its export reads, as a flat array.
 */
public class DecodeParams {
    private final int[] params = new int[20];

    public int[] toArray() {
        return params;
    }
}
