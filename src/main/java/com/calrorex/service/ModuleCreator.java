package com.calrorex.service;

/**
 * Creates the module of one type, such as a synthesizer engine, and notifies when it is ready.
 */
public interface ModuleCreator<T> {

    void createModule(Class<T> type, ModuleCreatedNotifier<T> notifier);
}
