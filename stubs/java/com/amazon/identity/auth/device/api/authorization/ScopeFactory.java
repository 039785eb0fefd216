/*
 * Stand-in for ScopeFactory of Login with Amazon (com.amazon.identity.auth.device), which no
 * package registry serves. Only what this app calls, written from its call sites.
 */
package com.amazon.identity.auth.device.api.authorization;

public final class ScopeFactory {
    private ScopeFactory() {
    }

    public static Scope scopeNamed(String name) {
        return new NamedScope(name);
    }

    private static final class NamedScope implements Scope {
        private final String name;

        NamedScope(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof NamedScope && ((NamedScope) other).name.equals(name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
