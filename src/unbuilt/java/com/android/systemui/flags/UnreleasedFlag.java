/*
 * A BooleanFlag whose name and namespace always read as null and whose teamfood and overridden
 * always read as false, so the inherited fields have no effect on those getters. Every
 * UnreleasedFlag equals every other one.
 */
package com.android.systemui.flags;

public final class UnreleasedFlag extends BooleanFlag {
    @Override
    public final String getName() {
        return null;
    }

    @Override
    public final String getNamespace() {
        return null;
    }

    @Override // com.android.systemui.flags.BooleanFlag
    public final boolean getTeamfood() {
        return false;
    }

    @Override // com.android.systemui.flags.BooleanFlag
    public final boolean getOverridden() {
        return false;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            return obj instanceof UnreleasedFlag && true;
        }
        return true;
    }

    public final int hashCode() {
        // Every instance equals every other one, so all share the hash of the fixed text.
        return toString().hashCode();
    }

    @Override
    public final String toString() {
        // The text is fixed and matches the overridden getters, not the fields.
        return "UnreleasedFlag(name=null, namespace=null, teamfood=false, overridden=false)";
    }
}
