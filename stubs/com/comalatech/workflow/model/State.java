// Stand-in for the workflow plugin's state.
package com.comalatech.workflow.model;

public class State {

    private final String name;

    private final boolean versionsCompleted;

    public State(String name, boolean versionsCompleted) {
        this.name = name;
        this.versionsCompleted = versionsCompleted;
    }

    public String getName() {
        return name;
    }

    public boolean isVersionsCompleted() {
        return versionsCompleted;
    }
}
