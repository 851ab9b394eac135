/*
 * Groups the condition type used to build a community query.
 */
package com.android.silin.beans;

import com.alibaba.fastjson.JSON;

/**
 * Conditions of a community query.
 */
public class Conditions {

    /** One condition; toString gives its JSON object, e.g. {"field":"communityName","operator":"like","value":"…"}. */
    public static class QueryConditions {

        private String field;
        private String operator;
        private String value;

        /**
         * All three parts are fixed at construction; the class has no setters.
         */
        public QueryConditions(String field, String operator, String value) {
            this.field = field;
            this.operator = operator;
            this.value = value;
        }

        public String getField() {
            return field;
        }

        public String getOperator() {
            return operator;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            // Serialized by fastjson through the three getters, which produces the single object
            // that a query sends.
            return JSON.toJSONString(this);
        }
    }
}
