// Stand-in for the versioning platform's workflow state of a page.
package com.k15t.scroll.platform.model.workflow.model;

public record State(String id, boolean isFinal) {
}
