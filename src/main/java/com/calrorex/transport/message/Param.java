package com.calrorex.transport.message;

/**
 * The parameter of a call, or of its reply.
 */
public interface Param {
}
