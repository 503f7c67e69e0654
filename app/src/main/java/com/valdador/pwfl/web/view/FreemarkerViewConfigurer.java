package com.valdador.pwfl.web.view;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import freemarker.template.TemplateException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.view.freemarker.FreeMarkerConfigurer;

/**
 * FreeMarker for the pages: its templates are looked up in the paths the modules give
 * (FreemarkerViewPathProvider beans), in their order.
 */
public class FreemarkerViewConfigurer extends FreeMarkerConfigurer {

    @Autowired(required = false)
    private List<FreemarkerViewPathProvider> pathProviders = new ArrayList<>();

    @Override
    public void afterPropertiesSet() throws IOException, TemplateException {
        setTemplateLoaderPaths(pathProviders.stream().map(FreemarkerViewPathProvider::getTemplateLoaderPath).toArray(String[]::new));
        setDefaultEncoding("UTF-8");
        super.afterPropertiesSet();
    }
}
