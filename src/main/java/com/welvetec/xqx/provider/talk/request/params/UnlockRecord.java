/*
 * Describes one unlock event: its type, signal and user id, plus a timestamp set at construction.
 * Every field has a getter and setter, and the snake_case names become the JSON keys under
 * field-based serialization.
 */
package com.welvetec.xqx.provider.talk.request.params;

public class UnlockRecord {
    private  long timestamp;
    private  String unlock_type;
    private  String unlock_signal;
    private  String user_id;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUnlock_signal() {
        return unlock_signal;
    }

    public void setUnlock_signal(String unlock_signal) {
        this.unlock_signal = unlock_signal;
    }

    public String getUnlock_type() {
        return unlock_type;
    }

    public void setUnlock_type(String unlock_type) {
        this.unlock_type = unlock_type;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public UnlockRecord(String unlock_type, String unlock_signal, String user_id) {
        this.unlock_type = unlock_type;
        this.unlock_signal = unlock_signal;
        this.user_id = user_id;
        // Epoch milliseconds from the wall clock when the record is built; setTimestamp can
        // replace it later.
        this.timestamp = System.currentTimeMillis();
    }
}
