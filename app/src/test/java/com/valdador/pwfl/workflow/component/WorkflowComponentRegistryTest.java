package com.valdador.pwfl.workflow.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.pwfl.component.ComponentSource;
import com.valdador.pwfl.component.RegistrationSummary;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.component.support.DefaultInstanceFactory;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.form.validator.ValidatorDefinitionBuilder;
import com.valdador.pwfl.workflow.form.validator.annotation.Validator;

import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The program's registry builds a component from its class (annotation, @Define method, the kind's
 * method): the start registers the components it finds on the class path, this test's validator
 * among them, and a second registration of the same id is refused.
 */
@ExtendWith(StartedTomcat.class)
class WorkflowComponentRegistryTest {

    @Validator
    public static class NotEmptyValidator {

        @Define
        public void definition(ValidatorDefinitionBuilder builder) {
            builder.id("test-not-empty").name("Not empty");
        }

        public void validate() {
        }
    }

    @Test
    void registersComponentClassesOnce() {
        WorkflowComponentRegistry registry = SpringContext.getBean(WorkflowComponentRegistry.class);
        assertEquals(NotEmptyValidator.class, registry.getValidatorSourceClass("test-not-empty"));
        assertEquals(WorkflowComponentRegistryImpl.SYSTEM_SOURCE, registry.getValidator("test-not-empty").getSource());

        RegistrationSummary again = registry.registerComponents(() -> Set.of(NotEmptyValidator.class), new DefaultInstanceFactory(),
                new ComponentSource("test"));
        assertTrue(again.getRegisteredComponents().isEmpty());
        assertTrue(again.getDuplicatedComponents().containsKey("test-not-empty"));
    }
}
