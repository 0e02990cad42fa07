/*
 * Interface with no members, implemented by the comfort-filters tile's dependency holder.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile.di;

public interface ComfortFiltersDependenciesProvider {
}
