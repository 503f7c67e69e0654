package com.valdador.pwfl.distinction.dto;

/** A distinction as the client sends it, its values Base64-encoded. */
public class DistinctionBase64 extends DistinctionDto {
}
