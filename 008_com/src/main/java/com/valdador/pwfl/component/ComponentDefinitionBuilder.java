/*
 * Collects the metadata of a component definition through chained setters and leaves building the
 * final ComponentDefinition to subclasses through create. The type parameter T is the concrete
 * subclass, and every setter returns getThis, so a chain keeps the subclass type. Parameters and
 * context variables are added through nested builders. parameter() or contextVariable() opens one,
 * and its create calls back into the protected add method here, which appends to the shared list
 * and returns to the outer chain. All text goes through translated, which binds it to this
 * builder's translator.
 */
package com.valdador.pwfl.component;

import com.google.common.collect.Lists;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.translation.EmptyTranslator;
import com.valdador.pwfl.translation.LocalizedString;
import com.valdador.pwfl.translation.Translator;
import com.valdador.pwfl.web.ui.Icon;
import com.valdador.pwfl.workflow.component.ContextVariable;

import java.util.List;

import javax.annotation.Nullable;

import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

@SuppressWarnings("unchecked")
public abstract class ComponentDefinitionBuilder<T extends ComponentDefinitionBuilder<T>> {

    /**
     * Fixed at construction; the no-argument constructor uses EmptyTranslator.INSTANCE.
     */
    protected final Translator translator;
    protected String id;
    protected String documentationLink;
    protected LocalizedString name;
    protected LocalizedString description;
    protected Icon icon;
    protected List<Category> categories = Lists.newArrayList();
    protected List<ParameterDefinition<?>> parameters = Lists.newArrayList();
    protected List<ContextVariable<?>> contextVariables = Lists.newArrayList();
    protected LocalizedString deprecationDescription;

    public ComponentDefinitionBuilder() {
        this(EmptyTranslator.INSTANCE);
    }

    public ComponentDefinitionBuilder(Translator translator) {
        Assert.notNull(translator, "[Assertion failed] - this argument is required; it must not be null");
        this.translator = translator;
    }

    /**
     * Must return the subclass instance itself, since its result is what every chained call hands
     * back.
     */
    protected abstract T getThis();

    public abstract ComponentDefinition create();

    public T id(String id) {
        this.id = id;
        return getThis();
    }

    /**
     * A link that does not start with http is taken as relative and prefixed with the
     * DOCUMENTATION_LINK system parameter. Prefix "P" with link "x" gives "P/x", and prefix "P/"
     * also gives "P/x"; an empty prefix sets the link to null. The argument must not be null,
     * because startsWith is called on it.
     */
    @Nullable
    public T documentationLink(String documentationLink) {
        String linkPrefix = SystemProperties.getString(DefinedSystemParameter.DOCUMENTATION_LINK);
        if (!documentationLink.startsWith("http") && !documentationLink.startsWith("https")) {
            if (StringUtils.isEmpty(linkPrefix)) {
                this.documentationLink = null;
            } else if (linkPrefix.endsWith("/")) {
                this.documentationLink = linkPrefix + documentationLink;
            } else {
                this.documentationLink = linkPrefix + "/" + documentationLink;
            }
            return getThis();
        }
        this.documentationLink = documentationLink;
        return getThis();
    }

    public T name(String name) {
        this.name = translated(name);
        return getThis();
    }

    public T description(String description) {
        this.description = translated(description);
        return getThis();
    }

    public T deprecationDescription(String deprecationDescription) {
        this.deprecationDescription = translated(deprecationDescription);
        return getThis();
    }

    public T icon(Icon icon) {
        this.icon = icon;
        return getThis();
    }

    /**
     * Null entries are skipped; duplicates are kept, and repeated calls append.
     */
    public T category(Category... categories) {
        for (Category category : categories) {
            if (category != null) {
                this.categories.add(category);
            }
        }
        return getThis();
    }

    public ParameterDefinitionBuilder<T> parameter() {
        return new ParameterDefinitionBuilder<>(this);
    }

    /**
     * Called by ParameterDefinitionBuilder.create; entries keep the order of those calls.
     */
    protected T parameter(ParameterDefinition<?> parameter) {
        parameters.add(parameter);
        return getThis();
    }

    public ContextVariableBuilder<T> contextVariable() {
        return new ContextVariableBuilder<>(this);
    }

    protected T contextVariable(ContextVariable<?> variable) {
        contextVariables.add(variable);
        return getThis();
    }

    /**
     * Returns null for null, empty or whitespace-only text, so name("  ") leaves the name unset
     * rather than holding a blank string.
     */
    public LocalizedString translated(String message) {
        if (StringUtils.hasText(message)) {
            return new LocalizedString(message, translator);
        }
        return null;
    }
}
