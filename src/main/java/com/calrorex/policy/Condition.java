package com.calrorex.policy;

/**
 * A condition of a policy; its type tells how to read it.
 */
public interface Condition {

    String getType();
}
