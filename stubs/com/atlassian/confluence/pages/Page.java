// Stand-in for the wiki's page.
package com.atlassian.confluence.pages;

public record Page(long id, String spaceKey) {

    public long getId() {
        return id;
    }

    public String getSpaceKey() {
        return spaceKey;
    }
}
