/*
 * Maps each workflow action kind to the exact string the service uses, in both directions.
 */
package com.adobe.creativesdk.foundation.adobeinternal.adobe360;

/**
 * What a workflow action does with the asset; the value is the type's name in the actions service's
 * data and in a filter's "types" criteria.
 */
public enum Adobe360WorkflowActionType {
    Adobe360WorkflowActionEdit("edit"),
    Adobe360WorkflowActionCapture("capture"),
    Adobe360WorkflowActionEmbed("embed"),
    Adobe360WorkflowActionCaptureN("captureN"),
    Adobe360WorkflowActionEmbedN("embedN");

    private final String value;

    Adobe360WorkflowActionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive, so "Edit" is rejected. The IllegalArgumentException
     * for an unknown value escapes the Adobe360WorkflowAction constructor and fails the manager's
     * fetch.
     */
    static Adobe360WorkflowActionType fromValue(String value) {
        for (Adobe360WorkflowActionType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        throw new IllegalArgumentException("unknown workflow action type " + value);
    }
}
