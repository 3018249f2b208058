package com.calrorex.service;

/**
 * Told when a declared module has been created.
 */
public interface ModuleCreatedNotifier<T> {

    void notifyModuleCreated(T module);
}
