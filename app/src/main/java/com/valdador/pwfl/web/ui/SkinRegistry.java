package com.valdador.pwfl.web.ui;

import com.valdador.plugin.framework.Module;
import com.valdador.plugin.framework.ModuleAccessor;
import com.valdador.pwfl.web.ui.skin.Skin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The skins users can choose: the Skin beans of the program and the Skin modules of the started
 * plugins, one per key (the program's first).
 */
@Component
public class SkinRegistry {

    @Autowired(required = false)
    private List<Skin> skins = new ArrayList<>();

    @Autowired
    private ModuleAccessor moduleAccessor;

    public List<Skin> getAllSkins() {
        Map<String, Skin> byKey = new LinkedHashMap<>();
        skins.forEach(skin -> byKey.putIfAbsent(skin.getKey(), skin));
        moduleAccessor.getModules(Skin.class).stream().map(Module::getObject)
                .forEach(skin -> byKey.putIfAbsent(skin.getKey(), skin));
        return new ArrayList<>(byKey.values());
    }
}
