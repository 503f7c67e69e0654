package com.valdador.pwfl.distinction.dto;

/** A distinction as the client sends it, its icon Base64-encoded. */
public class DistinctionBase64 extends DistinctionDto {
}
