/*
 * Carries the gate id and unlock type for the remote gate unlock API. The private fields have no
 * accessors, so outside this class only reflection, such as field-based serialization, reads them.
 */
package com.welvetec.xqx.provider.talk.request.params;

import com.welvetec.xqx.sdk.common.http.AuthenticatedRequest;

public class RemoteUnlockRequest extends AuthenticatedRequest {
    @Override
    public String getApiName() {
        return "qdtalk.TalkCommonApi.remote_gate_unlock/";
    }
    public RemoteUnlockRequest(String gate_id, String unlock_type) {
        this.gate_id = gate_id;
        this.unlock_type = unlock_type;
    }
    private String gate_id;
    private String unlock_type;
}
