/*
 * Holds translator registrations in a copy-on-write list, each one a name, a translator and a
 * scope. At start-up bind registers the system translator in the SERVER scope, then gives this
 * registry to Translators when Translators reports no SERVER translators. A lookup by name returns
 * the first match in registration order. forClass chooses a translator for a class by the longest
 * covering package, then by class loader, and falls back to the empty translator. register returns
 * its Registration, which its holder can later unregister.
 */
package com.valdador.pwfl.translation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Component;

/**
 * The program's translators, by name and scope, bound to Translators at the start. The system's
 * own texts (the program's message bundle, for its packages) are the SERVER translator
 * "plusworkflow"; plugins register theirs beside it.
 */
@Component
public class DefaultTranslatorRegistry implements TranslatorRegistry {

    public static final String SYSTEM_TRANSLATOR_NAME = "plusworkflow";

    static final String SYSTEM_BUNDLE = "classpath:com/talrarex/i18n/messages";

    /**
     * Copy-on-write lets streams and loops read a fixed snapshot while register or unregister
     * change the list; each write copies the whole list.
     */
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    @PostConstruct
    void bind() {
        PropertiesTranslator system = new PropertiesTranslator();
        system.setBasename(SYSTEM_BUNDLE);
        system.addTranslatedPackage("com.valdador");
        system.addTranslatedPackage("com.talrarex");
        system.setTranslatedClassLoader(getClass().getClassLoader());
        register(SYSTEM_TRANSLATOR_NAME, system, TranslatorScope.SERVER);
        // The check runs after the system translator is registered here, but it asks Translators,
        // not this registry, what it already holds.
        if (Translators.getAll(TranslatorScope.SERVER).isEmpty()) {
            Translators.setupTranslatorRegistry(this);
        }
    }

    @Override
    public Translator get(String name) {
        // Matches the name in any scope, so when a name is registered in both scopes the one added
        // earlier wins; returns null when nothing matches.
        return registrations.stream().filter(r -> r.name.equals(name)).map(r -> r.translator).findFirst().orElse(null);
    }

    @Override
    public Translator get(String name, TranslatorScope scope) {
        return registrations.stream().filter(r -> r.name.equals(name) && r.scope == scope).map(r -> r.translator)
                .findFirst().orElse(null);
    }

    @Override
    public List<Translator> getAll(TranslatorScope scope) {
        // register keeps one entry per name and scope, so no two names collide in the map; the
        // LinkedHashMap keeps registration order.
        return new ArrayList<>(getAllByName(scope).values());
    }

    @Override
    public Map<String, Translator> getAllByName(TranslatorScope scope) {
        Map<String, Translator> byName = new LinkedHashMap<>();
        registrations.stream().filter(r -> r.scope == scope).forEach(r -> byName.put(r.name, r.translator));
        return byName;
    }

    /** The translator of the package the class lies in (the longest match), else of its class loader, else the empty one. */
    @Override
    public Translator forClass(Class<?> clazz) {
        // For a class in com.valdador.pwfl.translation, with covered packages "com.valdador" (12
        // characters) and "com.valdador.pwfl" (17 characters), both cover it and the 17-character
        // one wins.
        String packageName = clazz.getPackageName();
        Translator found = null;
        int longest = -1;
        for (Registration registration : registrations) {
            if (registration.translator instanceof PackageTranslator packageTranslator) {
                for (String translated : packageTranslator.translatedPackages()) {
                    // The appended dot stops "com.val" from covering "com.valdador"; only the
                    // package itself or its subpackages count.
                    boolean covers = packageName.equals(translated) || packageName.startsWith(translated + ".");
                    // Strict comparison means that among equally long matches the translator
                    // registered first keeps the choice.
                    if (covers && translated.length() > longest) {
                        found = registration.translator;
                        longest = translated.length();
                    }
                }
            }
        }
        if (found != null) {
            return found;
        }
        // Class loaders are compared by identity; the first registration whose loader is the
        // class's own is used.
        return registrations.stream()
                .filter(r -> r.translator instanceof ClassLoaderTranslator loaderTranslator
                        && loaderTranslator.translatedClassLoader() == clazz.getClassLoader())
                .map(r -> r.translator).findFirst().orElse(EmptyTranslator.INSTANCE);
    }

    @Override
    public TranslatorRegistration register(String name, Translator translator, TranslatorScope scope) {
        Registration registration = new Registration(name, translator, scope);
        // Any entry with the same name and scope is removed before the new one is added, so
        // re-registering moves that translator to the end of the order.
        registrations.removeIf(r -> r.name.equals(name) && r.scope == scope);
        registrations.add(registration);
        return registration;
    }

    private final class Registration implements TranslatorRegistration {

        private final String name;
        private final Translator translator;
        private final TranslatorScope scope;

        private Registration(String name, Translator translator, TranslatorScope scope) {
            this.name = name;
            this.translator = translator;
            this.scope = scope;
        }

        @Override
        public String getTranslatorName() {
            return name;
        }

        @Override
        public Translator translator() {
            return translator;
        }

        @Override
        public void unregister() {
            // Registration does not override equals, so only this exact object is removed; once a
            // newer register has replaced it, this call changes nothing.
            registrations.remove(this);
        }
    }
}
