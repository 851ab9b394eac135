/*
 * Holds the no-disturb switch and its time slot as a value. copy() makes a separate instance, and
 * equals and hashCode both compare the two fields, so an edited copy can be compared with the
 * original.
 */
package com.welvetec.xqx.sdk.common.settings;

/**
 * Talk settings: whether calls are refused in a no-disturb time slot ("HH:MM-HH:MM").
 */
public class UserSettings {

    private boolean noDisturbTime;
    private String noDisturbTimeSlot;

    public boolean getNoDisturbTime() {
        return noDisturbTime;
    }

    public void setNoDisturbTime(boolean noDisturbTime) {
        this.noDisturbTime = noDisturbTime;
    }

    public String getNoDisturbTimeSlot() {
        return noDisturbTimeSlot;
    }

    public void setNoDisturbTimeSlot(String noDisturbTimeSlot) {
        this.noDisturbTimeSlot = noDisturbTimeSlot;
    }

    public UserSettings copy() {
        UserSettings copy = new UserSettings();
        copy.noDisturbTime = noDisturbTime;
        copy.noDisturbTimeSlot = noDisturbTimeSlot;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof UserSettings)) {
            return false;
        }
        UserSettings other = (UserSettings) o;
        // Objects.equals treats two null slots as equal, so two new, unset settings are equal.
        return noDisturbTime == other.noDisturbTime && java.util.Objects.equals(noDisturbTimeSlot, other.noDisturbTimeSlot);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(noDisturbTime, noDisturbTimeSlot);
    }
}
