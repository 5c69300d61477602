// Stand-in for the versioning platform's workflow types.
package com.k15t.scroll.platform.model.config;

public enum WorkflowType {
    NONE, SIMPLE, COMALA
}
