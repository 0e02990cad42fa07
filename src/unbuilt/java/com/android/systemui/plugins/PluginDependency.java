/*
 * A singleton that looks up dependencies for a plugin through a static provider set with
 * setSProvider. get null-checks both arguments, asks the provider and returns its result when
 * non-null; otherwise it calls StateErrors.throwIllegalState with the "No Static Dependency
 * Provider" message and returns null if that call returns.
 */
package com.android.systemui.plugins;

import com.android.systemui.plugins.annotations.ProvidesInterface;

import kotlinx.coroutines.StateErrors;

@ProvidesInterface(version = PluginDependency.VERSION)
public final class PluginDependency {
    public static final PluginDependency INSTANCE = new PluginDependency();
    public static final int VERSION = 1;
    /**
     * Shared by all callers; while it is null, get always reaches the error path.
     */
    private static PluginDependency$DependencyProvider sProvider;

    private PluginDependency() {
    }

    public final Object get(Plugin plugin, Class cls) {
        plugin.getClass();
        cls.getClass();
        PluginDependency$DependencyProvider provider = sProvider;
        Object obj = null;
        if (provider != null && (obj = provider.get(plugin, cls)) != null) {
            return obj;
        }
        StateErrors.throwIllegalState("No Static Dependency Provider is available");
        return obj;
    }

    public final PluginDependency$DependencyProvider getSProvider() {
        return PluginDependency.sProvider;
    }

    public final void setSProvider(PluginDependency$DependencyProvider provider) {
        PluginDependency.sProvider = provider;
    }
}
