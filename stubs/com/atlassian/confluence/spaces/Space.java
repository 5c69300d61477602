// Stand-in for the wiki's space.
package com.atlassian.confluence.spaces;

public record Space(String key) {

    public String getKey() {
        return key;
    }
}
