/*
 * An empty class that declares no fields, methods or state.
 */
package app.di

class ModuleConfig
