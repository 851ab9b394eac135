/*
 * Deserialized gate list whose entries wrap a gate together with location and project names.
 * getGateList returns a new list of just the gates and skips entries without one, so three entries
 * with one null gate give two. A null or empty collection gives an empty list.
 */
package com.welvetec.xqx.provider.talk.response;

import java.util.ArrayList;
import java.util.List;

public class GateListResponse {

    private List<GateEntry> collection;

    public static class GateInfo {
        public String sn;
        public String project_id;
        public String dev_uuid;
        public String bluetooth_mac;
    }

    static class GateEntry {
        GateInfo gate;
        String province;
        String project_name;
        String city;
    }


    public List<GateInfo> getGateList() {
        List<GateInfo> gateList = new ArrayList<>();
        if (collection != null && !collection.isEmpty()) {
            for (GateEntry entry : collection) {
                if (entry.gate != null) {
                    gateList.add(entry.gate);
                }
            }
        }

        return gateList;
    }
}
