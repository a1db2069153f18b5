package com.pelteno.insider.config;

/**
 * Value types a stored variable can have.
 */
public enum VariableType {
    StringVariableType,
    IntVariableType,
    BoolVariableType
}
