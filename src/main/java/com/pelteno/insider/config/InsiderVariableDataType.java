package com.pelteno.insider.config;

/**
 * Kind of source a variable comes from.
 */
public enum InsiderVariableDataType {
    InsiderVariableDataTypeElement,
    InsiderVariableDataTypeContent
}
