/*
 * Holds the description of a user's role; it is Serializable so it can travel inside a UserRole.
 */
package com.android.silin.beans;

import java.io.Serializable;

/**
 * A user's role in a house, held by UserRole.
 */
public class Role implements Serializable {

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // Gives the description for logging.
        return "Role{" +
                "description='" + description + '\'' +
                '}';
    }
}
