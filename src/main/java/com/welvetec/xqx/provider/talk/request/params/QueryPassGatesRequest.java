/*
 * Parameters for querying pass gates by outer room ids; when wrapped in TalkRequest, the list is
 * serialized into the body under the key outer_room_ids.
 */
package com.welvetec.xqx.provider.talk.request.params;

import com.welvetec.xqx.sdk.common.http.ApiNameProvider;

import java.util.List;

public class QueryPassGatesRequest extends ApiNameProvider {


    @Override
    public String getApiName() {
        return "gate.GateApi.query_pass_gates_by_outer_room_ids/";
    }
    private List<String> outer_room_ids;

    public QueryPassGatesRequest(List<String> outer_room_ids) {
        this.outer_room_ids = outer_room_ids;
    }
}
