/*
 * Names shared by a policy provider and its callers, all held as constants: provider URIs,
 * versioned call method paths, bundle keys, status codes, condition and fulfillment names,
 * parameter and configuration names, and a broadcast action. A decision applies a fulfillment when
 * a condition holds; a configuration supplies settings when a condition holds. The class holds
 * nothing else, and its private constructor blocks instances.
 */
package com.calrorex.policy;

/**
 * Constants for policy providing. A policy provider provides two types of policies:
 * 1. Decision: When a certain condition is satisfied, it makes a (service) fulfillment
 * decision.
 * 2. Configuration: When a certain condition is satisfied, it provides configurations.
 */
public class PolicyConstants {

    public static final String POLICY_PROVIDER_AUTHORITY =
            "content://com.calrorex.provider.master.policy";

    // policy external provider
    public static final String POLICY_EXTERNAL_PROVIDER_AUTHORITY =
            "content://com.calrorex.provider.external.master.policy";

    public static final String PRVDR_CALL_VERSION = "v1";
    /**
     * Method paths are plain strings that begin with "/". PRVDR_CALL_VERSION is kept as a separate
     * string from them.
     */
    public static final String METHOD_GET_DECISION_LIST = "/policy/decision/list";
    public static final String METHOD_GET_CONFIGURATION_LIST =
            "/policy/configuration/list";
    public static final String BUNDLE_KEY_CODE = "key.code";
    public static final String BUNDLE_KEY_MESSAGE = "key.message";
    public static final String BUNDLE_KEY_DECISION_LIST = "key.decision-list";
    public static final String BUNDLE_KEY_CONFIGURATION_LIST = "key.configuration-list";

    /**
     * CODE_UNKNOWN is negative, success is 0, and unsupported method is 1. Callers comparing codes
     * should match these exact values rather than test the sign.
     */
    public static final int CODE_UNKNOWN = -1;
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_UNSUPPORTED_METHOD = 1;

    public static final String CONDITION_SKILL_RUNNING = "skill-running";

    /**
     * Each "-except" fulfillment name is its base name with "-except" appended.
     */
    public static final String FULFILLMENT_PROHIBIT_SKILL_START =
            "prohibit-skill-start";
    public static final String FULFILLMENT_PROHIBIT_SKILL_START_EXCEPT =
            "prohibit-skill-start-except";
    public static final String FULFILLMENT_STOP_SKILL_ONCE =
            "stop-skill-once";
    public static final String FULFILLMENT_STOP_SKILL_ONCE_EXCEPT =
            "stop-skill-once-except";
    public static final String FULFILLMENT_PAUSE_SKILL_ONCE =
            "pause-skill-once";
    public static final String FULFILLMENT_PAUSE_SKILL_ONCE_EXCEPT =
            "pause-skill-once-except";
    public static final String FULFILLMENT_ROUTE_SERVICE = "route-service";
    public static final String FULFILLMENT_PROHIBIT_ACCESS_SERVICE =
            "prohibit-access-service";

    public static final String PARAM_NAME_PACKAGE = "package";
    public static final String PARAM_NAME_CONTEXT = "context";
    public static final String PARAM_NAME_CATEGORY = "category";
    public static final String PARAM_NAME_SKILL = "skill";
    /**
     * This is a parameter name even though it lacks the NAME_ prefix the neighbouring constants
     * use.
     */
    public static final String PARAM_LANGUAGE = "language";
    public static final String PARAM_NAME_SERVICE = "service";
    public static final String PARAM_NAME_METHOD = "method";
    public static final String PARAM_NAME_PRIORITY = "priority";

    public static final String CONFIG_SERVICE_PRIORITY = "service-priority";
    public static final String CONFIG_LANGUAGE_LIST = "language-list";

    // policy intent
    public static final String ACTION_FULFILLMENT_CHANGED =
            "calrorex.event.action.FULFILLMENT_CHANGED";

    /**
     * Private, so the class serves only as a holder of constants.
     */
    private PolicyConstants() {
    }
}
