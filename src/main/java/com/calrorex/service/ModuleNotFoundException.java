/*
 * Checked exception that carries only a message, raised when a module is not found.
 */
package com.calrorex.service;

public class ModuleNotFoundException extends Exception {

    public ModuleNotFoundException(String message) {
        super(message);
    }
}
