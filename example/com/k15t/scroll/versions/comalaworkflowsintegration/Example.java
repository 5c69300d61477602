// Does the host's part: starts the plug-in in a Spring container.
package com.k15t.scroll.versions.comalaworkflowsintegration;

import com.atlassian.confluence.pages.Page;
import com.atlassian.event.api.EventPublisher;
import com.comalatech.workflow.WorkflowService;
import com.comalatech.workflow.model.Workflow;
import com.k15t.scroll.platform.event.page.ComalaWorkflowsChangeStateEvent;
import com.k15t.scroll.platform.services.workflow.ComalaDocumentManagementIntegrationManager;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class Example {

    /**
     * Builds a context from these classes, with Spring creating each as a bean. The manager's
     * constructor gets the EventPublisher bean and ComalaUtil's autowired service is filled in.
     * The test uses the same method, so it runs against this wiring.
     */
    public static AnnotationConfigApplicationContext start() {
        return new AnnotationConfigApplicationContext(EventPublisher.class, WorkflowService.class,
                ComalaDocumentManagementIntegrationManager.class, ComalaUtil.class,
                ComalaDocumentManagementEventListener.class);
    }

    public static void main(String[] args) {
        try (AnnotationConfigApplicationContext context = start()) {
            // Space DOC gets one workflow whose Approved state is versions-completed, so the setup
            // check below finds a compatible workflow.
            context.getBean(WorkflowService.class).activate("DOC", new Workflow(new Workflow.State("Draft", false),
                    new Workflow.State("Approved", true)));
            ComalaDocumentManagementIntegrationManager manager =
                    context.getBean(ComalaDocumentManagementIntegrationManager.class);
            System.out.println(manager.getComalaSpaceSetupInfo("DOC"));
            Page page = new Page(1, "DOC");
            // Sends a 'done' request for the page, and the state printed next shows how it was
            // handled.
            context.getBean(EventPublisher.class).publish(new ComalaWorkflowsChangeStateEvent("DOC", page, "done"));
            System.out.println(manager.getWorkflowState(page));
        }
    }
}
