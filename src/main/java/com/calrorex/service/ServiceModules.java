package com.calrorex.service;

import android.content.Context;

import com.calrorex.master.Unsafe;

import java.util.HashMap;
import java.util.Map;

/**
 * The modules that the hosting process declares for its services, by module type.
 */
public final class ServiceModules {

    private static final Map<Class<?>, ModuleCreator<?>> sCreators = new HashMap<>();

    private ServiceModules() {
    }

    /**
     * Declares the creator of a module type, replacing an earlier one; null removes it.
     */
    public static synchronized <T> void declareModule(Class<T> type, ModuleCreator<T> creator) {
        if (creator == null) {
            sCreators.remove(type);
        } else {
            sCreators.put(type, creator);
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> ModuleCreator<T> getModuleCreator(Class<T> type)
            throws ModuleNotFoundException {
        ModuleCreator<T> creator = (ModuleCreator<T>) sCreators.get(type);
        if (creator == null) {
            throw new ModuleNotFoundException("Module " + type.getName() + " is not declared.");
        }
        return creator;
    }

    public static Context appContext() {
        return Unsafe.get().getAppContext();
    }
}
