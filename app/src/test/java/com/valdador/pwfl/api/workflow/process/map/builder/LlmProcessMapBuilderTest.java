package com.valdador.pwfl.api.workflow.process.map.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.valdador.pwfl.api.workflow.process.dto.map.ActivityDto;
import com.valdador.pwfl.api.workflow.process.dto.map.ProcessDto;
import com.valdador.pwfl.api.workflow.process.map.Package;
import com.valdador.pwfl.api.workflow.process.map.Process;
import com.valdador.pwfl.api.workflow.process.map.element.ActivityElement;
import com.valdador.pwfl.api.workflow.process.map.element.PackageElement;
import com.valdador.pwfl.api.workflow.process.map.element.ProcessElement;
import com.valdador.pwfl.api.workflow.process.map.element.RoleElement;
import com.valdador.pwfl.api.workflow.process.map.zipped.ZippedPackage;
import com.valdador.pwfl.api.workflow.process.mapper.ProcessMapper;
import com.valdador.pwfl.impl.assistant.agent.UnrecoverableAgentException;
import com.valdador.pwfl.impl.xpdl.builder.XpdlBuilderService;

import java.io.IOException;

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
        llmServer = LlmServerStandIn.start(0);
        registry.add("pwfl.llm.url", () -> "http://localhost:" + llmServer.getAddress().getPort());
    }

    @AfterAll
    static void stopLlmServer() {
        llmServer.stop(0);
    }

    @Test
    void aPromptBecomesAProcessMapAndAnXpdlPackage() {
        var context = LlmProcessMapBuilder.Context.builder()
                .prompt("Invoice process\nRoles: Accountant\nActivities: Registration, Approval\nVariables: Invoice number")
                .build();

        ProcessBuildResult result = mapBuilder.buildProcessMapFromPrompt(context);
        ProcessDto processDto = processMapper.toDto(result.process());

        assertEquals("Invoice process", processDto.getName());
        assertEquals("accountant", processDto.getRoles().get(0).getId());
        assertEquals("[Registration, Approval]", processDto.getActivities().stream().map(ActivityDto::getName).toList().toString());
        assertEquals("accountant", processDto.getActivities().get(1).getRole().getId());
        assertEquals("Invoice number", processDto.getVariables().get(0).getName());
        assertTrue(result.agentSummary().contains("Successfully created 2 activities"), result.agentSummary());
        // the conversation the controller keeps: the prompt, the main agent's call and its answer
        assertEquals("user", result.conversationMessages().get(0).get("role"));

        Process process = processMapper.toProcess(processDto);
        ProcessElement processElement = new ProcessElement();
        processElement.getActivities().add(new ActivityElement(100, 100));
        processElement.getActivities().add(new ActivityElement(300, 100));
        processElement.getRoles().add(new RoleElement(200));
        Package pkg = new Package("pkg1", "Process Map");
        pkg.getProcesses().add(process);
        PackageElement pkgElement = new PackageElement();
        pkgElement.getProcesses().add(processElement);

        String xpdl = XpdlBuilderService.buildBy(new ZippedPackage(pkg, pkgElement));

        assertTrue(xpdl.contains("<xpdl:WorkflowProcess AccessLevel=\"PUBLIC\" Id=\"" + process.getId() + "\" Name=\"Invoice process\">"), xpdl);
        assertTrue(xpdl.contains("<xpdl:Participant Id=\"accountant\" Name=\"Accountant\">"), xpdl);
        assertTrue(xpdl.contains("<xpdl:Activity Id=\"approval\" Name=\"Approval\">"), xpdl);
        assertTrue(xpdl.contains("<xpdl:DataField Id=\"invoice_number\" IsArray=\"FALSE\" Name=\"Invoice number\">"), xpdl);
        assertTrue(xpdl.contains("CONNECTING_ACTIVITY_ID=registration"), xpdl);
    }

    @Test
    void anUnreachableLlmServerStopsTheAssistant() {
        var context = LlmProcessMapBuilder.Context.builder().prompt("Invoice process").build();
        var unreachable = new LlmProcessMapBuilderImpl(new com.valdador.pwfl.prompting.HttpLlmService("http://localhost:1", "default"));

        assertThrows(UnrecoverableAgentException.class, () -> unreachable.buildProcessMapFromPrompt(context));
    }
}
