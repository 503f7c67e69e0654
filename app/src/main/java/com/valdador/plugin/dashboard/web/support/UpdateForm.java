package com.valdador.plugin.dashboard.web.support;

import com.valdador.pwfl.web.ui.DivanteColor;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A dashboard's metadata and shares as the browser sends them.
 */
@Data
@NoArgsConstructor
public class UpdateForm {

    private String name;
    private String description;
    private String abbreviation;
    private DivanteColor color;
    private boolean hideCopyButton;
    private List<Share> shares = new ArrayList<>();
}
