/*
 * A BooleanFlag whose name and namespace always read as null and overridden as false, while
 * teamfood still comes from the inherited field. Every ReleasedFlag equals every other one,
 * whatever its fields hold.
 */
package com.android.systemui.flags;

public final class ReleasedFlag extends BooleanFlag {
    @Override
    // com.android.systemui.flags.BooleanFlag
    public final String getName() {
        return null;
    }

    @Override // com.android.systemui.flags.BooleanFlag
    public final String getNamespace() {
        return null;
    }

    @Override // com.android.systemui.flags.BooleanFlag
    public final boolean getOverridden() {
        return false;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            return obj instanceof ReleasedFlag && true;
        }
        return true;
    }

    public final int hashCode() {
        // Every instance equals every other one, so all share the hash of the fixed text.
        return toString().hashCode();
    }

    @Override
    public final String toString() {
        // The text is fixed and matches the overridden getters rather than the fields.
        return "ReleasedFlag(name=null, namespace=null, overridden=false)";
    }
}
