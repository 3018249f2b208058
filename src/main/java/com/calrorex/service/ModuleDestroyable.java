package com.calrorex.service;

/**
 * A module that must be destroyed with the service that uses it.
 */
public interface ModuleDestroyable {

    void destroyModule();
}
