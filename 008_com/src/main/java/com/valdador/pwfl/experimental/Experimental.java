/*
 * Answers whether named feature flags are on, using a Properties object that it shares with the
 * code that built it. Flags can be switched at runtime, but only for keys that already exist in
 * the properties or are declared in ExperimentalFeature.
 */
package com.valdador.pwfl.experimental;

import com.valdador.pwfl.experimental.exception.FeatureNotFoundException;

import java.util.Arrays;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Experimental {

    private static final Logger log = LoggerFactory.getLogger(Experimental.class);

    private Properties properties;

    public Experimental(Properties properties) {
        this.properties = properties;
    }

    public boolean hasFeature(String feature) {
        String featureValue = properties.getProperty(feature);
        // A missing key counts as off. The value is trimmed and parsed case-insensitively, so "
        // TRUE " is on and "yes" is off.
        return featureValue != null && Boolean.parseBoolean(featureValue.trim());
    }

    public boolean hasFeature(ExperimentalFeature feature) {
        return hasFeature(feature.getKey());
    }

    /** Turns a feature the program knows (an ExperimentalFeature or a configured one) on or off. */
    public void setFeatureValue(String feature, boolean value) {
        // An unknown name throws before anything is written, so typos cannot add new keys.
        if (!properties.containsKey(feature)
                && Arrays.stream(ExperimentalFeature.values()).noneMatch(known -> known.getKey().equals(feature))) {
            throw new FeatureNotFoundException(feature);
        }
        // Stores "true" or "false" in the shared Properties, so later hasFeature calls see the new
        // value at once.
        properties.setProperty(feature, String.valueOf(value));
    }

}
