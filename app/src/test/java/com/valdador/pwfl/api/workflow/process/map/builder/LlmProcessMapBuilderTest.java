/*
 * Runs the process assistant end to end against a local HTTP LLM server. The server is started on
 * a free port and registered as pwfl.llm.url before the Spring context loads. One test turns a
 * text prompt into a process map through LlmProcessMapBuilder and ProcessMapper. One builds a
 * ProcessDto by hand, maps it into a Package zipped with layout elements, and checks the XPDL text
 * that XpdlBuilderService produces. One points a new builder at a port with no listener and
 * expects the assistant to give up. The server is shared by all tests and stopped once after them.
 */
package com.valdador.pwfl.api.workflow.process.map.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.valdador.pwfl.api.workflow.process.dto.map.ActivityDto;
import com.valdador.pwfl.api.workflow.process.dto.map.GatewayDto;
import com.valdador.pwfl.api.workflow.process.dto.map.ProcessDto;
import com.valdador.pwfl.api.workflow.process.dto.map.RoleDto;
import com.valdador.pwfl.api.workflow.process.dto.map.RoleRefDto;
import com.valdador.pwfl.api.workflow.process.dto.map.TransitionDto;
import com.valdador.pwfl.api.workflow.process.dto.map.VariableDto;
import com.valdador.pwfl.api.workflow.process.dto.map.VariableRefDto;
import com.valdador.pwfl.api.workflow.process.dto.map.condition.SimpleConditionDto;
import com.valdador.pwfl.api.workflow.process.map.JoinType;
import com.valdador.pwfl.api.workflow.process.map.Package;
import com.valdador.pwfl.api.workflow.process.map.VariableRefType;
import com.valdador.pwfl.api.workflow.process.map.VariableType;
import com.valdador.pwfl.api.workflow.process.map.element.ActivityElement;
import com.valdador.pwfl.api.workflow.process.map.element.PackageElement;
import com.valdador.pwfl.api.workflow.process.map.element.ProcessElement;
import com.valdador.pwfl.api.workflow.process.map.element.RoleElement;
import com.valdador.pwfl.api.workflow.process.map.transition.GatewayType;
import com.valdador.pwfl.api.workflow.process.map.transition.condition.Operator;
import com.valdador.pwfl.api.workflow.process.map.zipped.ZippedPackage;
import com.valdador.pwfl.api.workflow.process.mapper.ProcessMapper;
import com.valdador.pwfl.impl.assistant.agent.UnrecoverableAgentException;
import com.valdador.pwfl.impl.xpdl.builder.XpdlBuilderService;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;

import stub.llm.LlmServerStandIn;

/**
 * The process assistant as LlmController calls it, with the services of the program's root
 * context and the stand-in LLM server on a free localhost port.
 */
@SpringJUnitWebConfig(locations = "classpath:applicationContext.xml")
class LlmProcessMapBuilderTest {

    private static HttpServer llmServer;

    @Autowired
    private LlmProcessMapBuilder mapBuilder;
    @Autowired
    private ProcessMapper processMapper;

    @DynamicPropertySource
    static void llmServer(DynamicPropertyRegistry registry) throws IOException {
        // Port 0 lets the system pick a free port, which is read back from the server's address.
        llmServer = LlmServerStandIn.start(0);
        // The supplier runs when the property is resolved, after start() has already bound the
        // port.
        registry.add("pwfl.llm.url", () -> "http://localhost:" + llmServer.getAddress().getPort());
    }

    @AfterAll
    static void stopLlmServer() {
        // A stop delay of 0 shuts the server down without waiting for open exchanges.
        llmServer.stop(0);
    }

    @Test
    void aPromptBecomesAProcessMap() {
        // The prompt lines name the process, one role, two activities and one variable, which the
        // assertions below expect back.
        var context = LlmProcessMapBuilder.Context.builder()
                .prompt("Invoice process\nRoles: Accountant\nActivities: Registration, Approval\nVariables: Invoice number")
                .build();

        ProcessBuildResult result = mapBuilder.buildProcessMapFromPrompt(context);
        // The built process is mapped to a DTO so its parts can be checked by id and name.
        ProcessDto processDto = processMapper.toDto(result.process());

        assertEquals("Invoice process", processDto.getName());
        // The role's id is the lower-cased name: Accountant becomes accountant.
        assertEquals("accountant", processDto.getRoles().get(0).getId());
        assertEquals("[Registration, Approval]", processDto.getActivities().stream().map(ActivityDto::getName).toList().toString());
        // The second activity, Approval, is given the single role.
        assertEquals("accountant", processDto.getActivities().get(1).getRole().getId());
        assertEquals("Invoice number", processDto.getVariables().get(0).getName());
        // The summary is passed as the failure message, so a mismatch shows the whole text.
        assertTrue(result.agentSummary().contains("Successfully created 2 activities"), result.agentSummary());
        // the conversation the controller keeps for the next prompt starts with this one
        assertEquals("user", result.conversationMessages().get(0).get("role"));
    }

    @Test
    void aProcessMapBecomesAnXpdlPackage() {
        // Two activities joined through an XOR gateway: t1 runs from registration to the gateway,
        // and t2 runs from the gateway to approval, guarded by an equality on invoice_number.
        ProcessDto processDto = ProcessDto.builder().id("invoice_process").name("Invoice process")
                .roles(List.of(new RoleDto("accountant", "Accountant")))
                .activities(List.of(activity("registration", "Registration"), activity("approval", "Approval")))
                .transitions(List.of(new TransitionDto("t1", "registration", "gateway", null), new TransitionDto("t2", "gateway",
                        "approval", new SimpleConditionDto("invoice_number", Operator.EQ, "O'Brien"))))
                .variables(List.of(new VariableDto(VariableType.STRING, "invoice_number", "Invoice number", 1L)))
                .gateways(List.of(new GatewayDto("gateway", GatewayType.XOR))).starts(List.of()).stops(List.of())
                .build();
        ProcessElement processElement = new ProcessElement();
        processElement.getActivities().add(new ActivityElement(100, 100));
        processElement.getActivities().add(new ActivityElement(300, 100));
        processElement.getRoles().add(new RoleElement(200));
        Package pkg = new Package("pkg1", "Process Map");
        // The DTO is turned back into the model process that the package holds.
        pkg.getProcesses().add(processMapper.toProcess(processDto));
        PackageElement pkgElement = new PackageElement();
        pkgElement.getProcesses().add(processElement);

        // The package and its layout elements go to the builder together as a ZippedPackage.
        String xpdl = XpdlBuilderService.buildBy(new ZippedPackage(pkg, pkgElement));

        assertTrue(xpdl.contains("<xpdl:WorkflowProcess AccessLevel=\"PUBLIC\" Id=\"invoice_process\" Name=\"Invoice process\">"), xpdl);
        assertTrue(xpdl.contains("<xpdl:Participant Id=\"accountant\" Name=\"Accountant\">"), xpdl);
        assertTrue(xpdl.contains("<xpdl:Activity Id=\"approval\" Name=\"Approval\">"), xpdl);
        // The gateway is folded away: the two transitions become a single one from registration to
        // approval, numbered transition-1.
        assertTrue(xpdl.contains("<xpdl:Transition From=\"registration\" Id=\"transition-1\" To=\"approval\">"), xpdl);
        // the gateway's condition on a text with an apostrophe, escaped for the engine's script
        assertTrue(xpdl.contains("( invoice_number == 'O\\'Brien' )"), xpdl);
        // The UPDATE variable reference on each activity appears as a VariableToProcess_UPDATE
        // extended attribute.
        assertTrue(xpdl.contains("<xpdl:ExtendedAttribute Name=\"VariableToProcess_UPDATE\" Value=\"invoice_number\"/>"), xpdl);
        assertTrue(xpdl.contains("<xpdl:DataField Id=\"invoice_number\" IsArray=\"FALSE\" Name=\"Invoice number\">"), xpdl);
        // The expected offsets, 80 here and 510 for approval, are what the builder derives from
        // the activity elements at x 100 and 300.
        assertTrue(xpdl.contains("CONNECTING_ACTIVITY_ID=registration,X_OFFSET=80,Y_OFFSET=110"), xpdl);
        assertTrue(xpdl.contains("CONNECTING_ACTIVITY_ID=approval,X_OFFSET=510,Y_OFFSET=110"), xpdl);
    }

    private static ActivityDto activity(String id, String name) {
        ActivityDto activity = new ActivityDto();
        activity.setId(id);
        activity.setName(name);
        activity.setJoinType(JoinType.XOR);
        // Every activity built here updates invoice_number, with 1 as the third argument.
        activity.setVariableRefs(List.of(new VariableRefDto("invoice_number", VariableRefType.UPDATE, 1)));
        activity.setAcceptButtons(List.of());
        activity.setRole(new RoleRefDto("accountant"));
        return activity;
    }

    @Test
    void anUnreachableLlmServerStopsTheAssistant() {
        var context = LlmProcessMapBuilder.Context.builder().prompt("Invoice process").build();
        // Nothing listens on port 1 on localhost, so every request fails to connect; "default" is
        // passed as HttpLlmService's second argument.
        var unreachable = new LlmProcessMapBuilderImpl(new com.valdador.pwfl.prompting.HttpLlmService("http://localhost:1", "default"));

        // The connection failure comes out of buildProcessMapFromPrompt as
        // UnrecoverableAgentException.
        assertThrows(UnrecoverableAgentException.class, () -> unreachable.buildProcessMapFromPrompt(context));
    }
}
