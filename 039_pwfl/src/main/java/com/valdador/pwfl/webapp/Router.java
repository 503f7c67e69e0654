/*
 * Registers a functional Spring MVC route bean that maps fixed GET paths ending in ".do" to
 * handlers built by Routes. Most entries pair a path with a JSP page through Routes.view, while
 * the entry for "//Goto.do", the one path with a doubled leading slash, goes to
 * Routes.pathRedirect toward "/Goto.do".
 */
package com.valdador.pwfl.webapp;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.function.RouterFunction;
import org.springframework.web.servlet.function.RouterFunctions;
import org.springframework.web.servlet.function.ServerResponse;

@Configuration
@Slf4j
class Router {

    @Bean
    RouterFunction<ServerResponse> routes() {
        // Every path here is distinct, so the order in which the routes are registered does not
        // change which one matches.
        return RouterFunctions.route()
                .GET("/WelcomePage.do", Routes.view("/admin/welcomePage.jsp"))
                .GET("/ServerManagement.do", Routes.view("/admin/SystemConfig/ServerManagement/serverManagement.jsp"))
                .GET("//Goto.do", Routes.pathRedirect("/Goto.do"))
                .GET("/WorkflowEditor.do", Routes.view("/workflowEditor/workflowEditor.jsp"))
                .GET("/ApplicationFormCreator.do", Routes.view("/admin/ApplicationFormCreator/applicationFormCreator.jsp"))
                .GET("/Applications.do", Routes.view("/applications/applications.jsp"))
                .build();
    }
}
