package com.valdador.pwfl.applications.application.dto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Ids in their new order.
 */
@Getter
@Setter
public class IdsOrderDto {

    private List<Long> ids;
}
