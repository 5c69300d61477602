/*
 * Connects Comala Workflows events with the versioning integration. Comala state changes and space
 * initialisations are pushed into the integration manager, and workflow configuration changes
 * clear its per-space setup cache. Setup checks, state changes and workflow-type transitions
 * requested by the versioning side are handled by querying ComalaUtil or by setting Comala states.
 * The listener registers itself with the EventPublisher after construction and unregisters before
 * destruction. Several handlers take the first versions-compatible workflow of a space: its final
 * state is the first state flagged versions-completed, and its initial state is the first state in
 * order.
 */
package com.k15t.scroll.versions.comalaworkflowsintegration;

import com.atlassian.confluence.pages.Page;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.comalatech.workflow.event.StateChangeEvent;
import com.comalatech.workflow.event.WorkflowSpaceEvent;
import com.comalatech.workflow.event.admin.SpaceWorkflowStatesInitializationEvent;
import com.comalatech.workflow.model.State;
import com.comalatech.workflow.model.Workflow;
import com.google.common.base.Strings;
import com.k15t.scroll.platform.event.page.ComalaWorkflowsChangeStateEvent;
import com.k15t.scroll.platform.event.page.ComalaWorkflowsTransitionRequestEvent;
import com.k15t.scroll.platform.event.space.ComalaWorkflowSetupCheckEvent;
import com.k15t.scroll.platform.model.config.WorkflowType;
import com.k15t.scroll.platform.model.util.ToStringUtil;
import com.k15t.scroll.platform.services.workflow.ComalaDocumentManagementIntegrationManager;
import com.k15t.scroll.platform.services.workflow.ComalaSpaceSetupInfo;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ComalaDocumentManagementEventListener {

    private static final Logger logger = LoggerFactory.getLogger(ComalaDocumentManagementEventListener.class);

    @Autowired
    private ComalaUtil comalaUtil;

    @Autowired
    private EventPublisher eventPublisher;

    @Autowired
    private ComalaDocumentManagementIntegrationManager integrationManager;

    @PostConstruct
    public void init() {
        // Registering in the post-construct hook means all autowired fields are set before any
        // event can reach a handler.
        eventPublisher.register(this);
    }

    @PreDestroy
    public void destroy() {
        // Unregistering stops the publisher from holding on to and calling this bean after the
        // container has destroyed it.
        eventPublisher.unregister(this);
    }

    @EventListener
    public void onStateChangeEvent(StateChangeEvent event) {
        // A missing event, state or content is rejected with an exception rather than logged; the
        // content is then cast to Page, so other content types would fail with a
        // ClassCastException.
        if (event == null || event.getState() == null || event.getContent() == null) {
            throw new IllegalArgumentException("StateChangeEvent and its properties may not be null.");
        }
        logger.debug("The Comala Workflow state of the page with id '{}' has changed. New state is '{}'.",
                ((Page) event.getContent()).getId(),
                event.getState().getName());

        // Passes the state name together with its versions-completed flag, so the manager can tell
        // whether the page has reached the workflow's final state.
        integrationManager.updateComalaWorkflowState(
                (Page) event.getContent(),
                event.getState().getName(),
                event.getState().isVersionsCompleted());
    }

    @EventListener
    public void onSpaceWorkflowStatesInitializationEvent(SpaceWorkflowStatesInitializationEvent event) {
        // Without a usable space key there is nothing to look up, so the event only produces a
        // warning.
        if (event.getSpace() != null && !Strings.isNullOrEmpty(event.getSpace().getKey())) {
            logger.debug("Comala Workflow intitalisation task started in the space '{}'.", event.getSpace().getKey());
            Workflow comalaWorkflow = comalaUtil.findFirstVersionsCompatibleComalaWorkflow(event.getSpace().getKey());
            // A space without a versions-compatible workflow is skipped silently; otherwise the
            // final state passed on may still be null if no state is flagged versions-completed.
            if (comalaWorkflow != null) {
                integrationManager.updateWorkflowStatesAfterComalaInitialisationEvent(
                        event.getSpace().getKey(), comalaWorkflow.getStateNames(), getComalaFinalState(comalaWorkflow));
            }
        } else {
            logger.warn("Space key on  WorkflowSpaceEvent was null.");
        }
    }

    @EventListener
    public void onSpaceWorkflowChangedEvent(WorkflowSpaceEvent event) {
        if (event.getSpace() != null && !Strings.isNullOrEmpty(event.getSpace().getKey())) {
            logger.debug("Comala Workflow was activated / deactivated or changed in the space '{}'",
                    event.getSpace().getKey());
            // Activation, deactivation and edits are all treated the same way: the cached setup
            // data for the space is discarded.
            integrationManager.flushComalaSpaceSetupCache(event.getSpace().getKey());
        } else {
            logger.warn("Space key on  WorkflowSpaceEvent was null.");
        }
    }

    @EventListener
    public void onComalaWorkflowSetupCheckEvent(ComalaWorkflowSetupCheckEvent event) {
        if (Strings.isNullOrEmpty(event.getSpaceKey())) {
            throw new IllegalArgumentException("Space key may not be null.");
        }

        logger.debug(
                "Scroll Version requested information about active and versions compatible workflows in the space '{}. '",
                event.getSpaceKey());

        String spaceKey = event.getSpaceKey();

        // Active and compatible workflows are counted separately, e.g. 3 active of which 1 is
        // compatible gives (3, 1, ...), since the constructor takes the active count first.
        int numberOfActiveAndCompatibleWorkflows = comalaUtil.getAllActiveAndVersionsCompatibleWorkflowsInSpace(
                spaceKey).size();
        int numberOfActiveWorkflows = comalaUtil.getAllActiveWorkflowsInSpace(spaceKey).size();

        Workflow workflow = comalaUtil.findFirstVersionsCompatibleComalaWorkflow(spaceKey);
        List<String> comalaStateIds = workflow == null ? null : workflow.getStateNames();
        ComalaSpaceSetupInfo info = new ComalaSpaceSetupInfo(
                numberOfActiveWorkflows, numberOfActiveAndCompatibleWorkflows, comalaStateIds,
                getComalaFinalState(workflow));
        // The answer is written back into the event for the publisher to read after dispatch;
        // without a compatible workflow both the state list and the final state are null.
        event.setComalaSpaceSetupInfo(info);
    }

    @EventListener
    public void onComalaChangeStateEvent(ComalaWorkflowsChangeStateEvent event) {
        String spaceKey = event.getSpaceKey();
        String targetStateId = event.getTargetStateId();
        Page page = event.getPage();
        // A blank target state id is ignored entirely.
        if (!StringUtils.isBlank(targetStateId)) {

            // The id goes through convertToComalaState, so "done" becomes the final state's name;
            // the integration state is updated only when Comala returns the state actually set.
            State newState = comalaUtil.setComalaState(page, convertToComalaState(spaceKey, targetStateId));

            if (newState != null) {
                integrationManager.setWorkflowState(page, newState.getName());
                logger.debug("Changed the Comala Workflow state of the page {} to '{}' in the space '{}'.",
                        ToStringUtil.toString(page), newState.getName(), spaceKey);
            } else {
                logger.debug("Couldn't set Comala Workflow for the page {} to '{}' in the space '{}'",
                        ToStringUtil.toString(page), targetStateId, spaceKey);
            }
        }
    }

    @EventListener
    public void onComalaWorkflowTransitionRequestEvent(ComalaWorkflowsTransitionRequestEvent event) {
        Workflow workflow = comalaUtil.findFirstVersionsCompatibleComalaWorkflow(event.getSpaceKey());

        Page page = event.getPage();

        // Moving from no workflow to Comala seeds the integration state from the Comala workflow;
        // without a compatible workflow nothing happens.
        if (event.getPreviousWorkflowtype() == WorkflowType.NONE
                && event.getNewWorkflowType() == WorkflowType.COMALA && workflow != null) {
            integrationManager.initialiseScrollWorkflowStateFromComala(
                    page, workflow.getStateNames(), getComalaFinalState(workflow));

        } else if (event.getPreviousWorkflowtype() == WorkflowType.SIMPLE
                && event.getNewWorkflowType() == WorkflowType.COMALA) {
            com.k15t.scroll.platform.model.workflow.model.State simpleWfState =
                    integrationManager.getWorkflowState(page);
            if (simpleWfState != null && workflow != null) {
                String comalaFinalStateId = getComalaFinalState(workflow);
                // A final simple state maps to the Comala final state and yields
                // isVersionsCompleted true; any other maps to the first Comala state, and the flag
                // is true only if that first state is also the final one.
                String newComalaStateId = simpleWfState.isFinal() ? comalaFinalStateId : getComalaInitialState(workflow);
                boolean isVersionsCompleted = StringUtils.equals(comalaFinalStateId, newComalaStateId);
                // The integration manager is updated before Comala itself, and the result of
                // setComalaState is not checked.
                integrationManager.updateComalaWorkflowState(page, newComalaStateId, isVersionsCompleted);
                comalaUtil.setComalaState(page, newComalaStateId);
            }
        }
    }

    private String convertToComalaState(String spaceKey, String stateId) {
        // The workflow is looked up even when the id is empty, and a final state of null is
        // returned for "done" when no state is flagged versions-completed.
        Workflow workflow = comalaUtil.findFirstVersionsCompatibleComalaWorkflow(spaceKey);
        String comalaFinalState = getComalaFinalState(workflow);
        if (!Strings.isNullOrEmpty(stateId)) {
            // the state id "done" stands for the workflow's final state
            return "done".equals(stateId) ? comalaFinalState : stateId;
        }
        // An empty or null id yields null.
        return null;
    }

    private String getComalaInitialState(Workflow workflow) {
        // Null is returned for a null workflow or an empty state list.
        String value = null;
        if (workflow != null) {
            List<Workflow.State> states = workflow.getWorkflowStates();
            if (!states.isEmpty()) {
                value = states.get(0).getName();
            }
        }
        return value;
    }

    private String getComalaFinalState(Workflow workflow) {
        if (workflow != null) {
            // States are scanned in workflow order, so the first versions-completed state wins
            // when several are flagged.
            for (Workflow.State state : workflow.getWorkflowStates()) {
                if (state.isVersionsCompleted()) {
                    return state.getName();
                }
            }
        }
        return null;
    }
}
