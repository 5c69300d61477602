/*
 * Checks how the beans from Example.start react to Comala and platform events sent through the
 * shared EventPublisher, reading results back from the integration manager and the Comala service.
 * JUnit 4 builds a new instance per test, so each test gets its own context, empty caches and page
 * states, and the two DOC workflows from the initializer. @After closes the context.
 */
package com.k15t.scroll.versions.comalaworkflowsintegration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.event.api.EventPublisher;
import com.comalatech.workflow.WorkflowService;
import com.comalatech.workflow.event.StateChangeEvent;
import com.comalatech.workflow.event.WorkflowSpaceEvent;
import com.comalatech.workflow.event.admin.SpaceWorkflowStatesInitializationEvent;
import com.comalatech.workflow.model.Workflow;
import com.k15t.scroll.platform.event.page.ComalaWorkflowsChangeStateEvent;
import com.k15t.scroll.platform.event.page.ComalaWorkflowsTransitionRequestEvent;
import com.k15t.scroll.platform.model.config.WorkflowType;
import com.k15t.scroll.platform.model.workflow.model.State;
import com.k15t.scroll.platform.services.workflow.ComalaDocumentManagementIntegrationManager;
import com.k15t.scroll.platform.services.workflow.ComalaSpaceSetupInfo;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class ComalaDocumentManagementEventListenerTest {

    /**
     * State is a record, so assertEquals compares the id and the final flag rather than identity.
     */
    private static final State FINAL = new State("Approved", true);

    private final AnnotationConfigApplicationContext context = Example.start();

    private final EventPublisher publisher = context.getBean(EventPublisher.class);

    private final WorkflowService workflowService = context.getBean(WorkflowService.class);

    private final ComalaDocumentManagementIntegrationManager manager =
            context.getBean(ComalaDocumentManagementIntegrationManager.class);

    private final Workflow.State draft = new Workflow.State("Draft", false);

    private final Workflow.State approved = new Workflow.State("Approved", true);

    private final Page page = new Page(1, "DOC");

    {
        // Runs after the fields above, so draft and approved are already set. The first workflow
        // has no versions-completed state, so it is active but not compatible, which gives the (2,
        // 1, [Draft, Approved], Approved) info checked below.
        workflowService.activate("DOC", new Workflow(draft));
        workflowService.activate("DOC", new Workflow(draft, approved));
    }

    @After
    public void stop() {
        context.close();
    }

    @Test
    public void stateChangeIsFollowedUntilStop() {
        // A Comala change to the versions-completed Approved state is expected to appear as FINAL.
        publisher.publish(new StateChangeEvent(page, approved));
        assertEquals(FINAL, manager.getWorkflowState(page));
        // A null state is expected to make the handler throw IllegalArgumentException.
        // Method.invoke wraps it in InvocationTargetException, and the publisher wraps that in
        // IllegalStateException, hence two getCause calls.
        assertTrue(assertThrows(IllegalStateException.class, () -> publisher.publish(new StateChangeEvent(page, null)))
                .getCause().getCause() instanceof IllegalArgumentException);
        context.close();
        // Once the context is closed, events are expected to be ignored, so FINAL stays.
        publisher.publish(new StateChangeEvent(page, draft));
        assertEquals(FINAL, manager.getWorkflowState(page));
    }

    @Test
    public void setupCheckIsCachedUntilWorkflowsChange() {
        ComalaSpaceSetupInfo info = new ComalaSpaceSetupInfo(2, 1, List.of("Draft", "Approved"), "Approved");
        // The first call publishes a setup check event and caches its answer under the key.
        assertEquals(info, manager.getComalaSpaceSetupInfo("DOC"));
        // Adding a compatible workflow without an event leaves the cached info in place.
        workflowService.activate("DOC", new Workflow(approved));
        assertEquals(info, manager.getComalaSpaceSetupInfo("DOC"));
        // A workflow event for DOC is expected to drop the cache. The fresh check then counts two
        // compatible workflows, [Draft, Approved] and [Approved].
        publisher.publish(new WorkflowSpaceEvent(new Space("DOC")));
        assertEquals(2, manager.getComalaSpaceSetupInfo("DOC").numberOfActiveAndCompatibleWorkflows());
        assertEquals(new ComalaSpaceSetupInfo(0, 0, null, null), manager.getComalaSpaceSetupInfo("NEW"));
        // An empty key is expected to fail the check with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> manager.getComalaSpaceSetupInfo(""));
    }

    @Test
    public void statesInitialisationSetsFinalFlagAnew() {
        // The final flag is stored off, so the initialisation event has something to correct.
        manager.updateComalaWorkflowState(page, "Approved", false);
        publisher.publish(new SpaceWorkflowStatesInitializationEvent(new Space("DOC")));
        // The page is in DOC, so an event for another space must leave it unchanged.
        publisher.publish(new SpaceWorkflowStatesInitializationEvent(new Space("NEW")));
        assertEquals(FINAL, manager.getWorkflowState(page));
    }

    @Test
    public void changeStateToDoneMovesPageToFinalState() {
        publisher.publish(new ComalaWorkflowsChangeStateEvent("DOC", page, "done"));
        // A name no state has is expected to change nothing.
        publisher.publish(new ComalaWorkflowsChangeStateEvent("DOC", page, "Unknown"));
        // Comala's State has no equals, so this needs the very approved object that the workflow
        // holds.
        assertEquals(approved, workflowService.getState(page));
        assertEquals(FINAL, manager.getWorkflowState(page));
    }

    @Test
    public void switchToComalaStartsOrFinishesPage() {
        // A switch from no workflow is expected to start the page in the first state, Draft, not
        // final.
        publisher.publish(new ComalaWorkflowsTransitionRequestEvent("DOC", page, WorkflowType.NONE, WorkflowType.COMALA));
        for (WorkflowType type : WorkflowType.values()) {
            // NEW has no workflows, so no switch there, from any type, is expected to touch the
            // page.
            publisher.publish(new ComalaWorkflowsTransitionRequestEvent("NEW", page, type, WorkflowType.COMALA));
        }
        assertEquals(new State("Draft", false), manager.getWorkflowState(page));
        // setWorkflowState treats 'done' as final by its name, storing (done, true).
        manager.setWorkflowState(page, "done");
        // The page is already final, so the switch from SIMPLE is expected to put it in Comala's
        // Approved state.
        publisher.publish(new ComalaWorkflowsTransitionRequestEvent("DOC", page, WorkflowType.SIMPLE, WorkflowType.COMALA));
        assertEquals(approved, workflowService.getState(page));
        assertEquals(FINAL, manager.getWorkflowState(page));
    }
}
