/*
 * Base for keys that compare and hash by identity alone, ignoring debugName, and that match only
 * keys of exactly the same runtime class.
 */
package com.android.compose.animation.scene;

public abstract class Key {
    public final String debugName;
    public final Object identity;

    /**
     * identity must be non-null, since equals and hashCode call methods on it.
     */
    public Key(String debugName, Object identity) {
        this.debugName = debugName;
        this.identity = identity;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Exact class comparison means an ElementKey never equals a MovableElementKey, even with
        // the same identity; a null other gives false here.
        if (!getClass().equals(other != null ? other.getClass() : null)) {
            return false;
        }
        Key key = other instanceof Key ? (Key) other : null;
        return this.identity.equals(key != null ? key.identity : null);
    }

    @Override
    public final int hashCode() {
        return this.identity.hashCode();
    }
}
