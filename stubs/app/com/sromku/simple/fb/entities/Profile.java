// Stand-in for the Simple Facebook library's user profile: just the account id.
package com.sromku.simple.fb.entities;

public class Profile {
    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
