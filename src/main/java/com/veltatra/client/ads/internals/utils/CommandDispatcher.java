package com.veltatra.client.ads.internals.utils;

/**
 * Base of the host-facing proxies: the host calls a numbered function with its arguments packed
 * in an ArgList.
 */
public abstract class CommandDispatcher {

    public abstract Object dispatch(int funcId, ArgList argList);

    /**
     * Positional arguments of one call; get returns null past the end, so a missing argument reads
     * as null.
     */
    public static class ArgList {
        private final Object[] args;

        public ArgList(Object... args) {
            this.args = args;
        }

        public Object get(int i) {
            if (args == null || i < 0 || i >= args.length) {
                return null;
            }
            return args[i];
        }
    }
}
