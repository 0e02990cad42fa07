/*
 * A Fragment base for plugins that keeps the plugin context passed to onCreate(Context, Context),
 * returns it from getContext, and inflates views with a LayoutInflater cloned into that context.
 * onCreate must run before getContext or onGetLayoutInflater, or the null check on pluginContext
 * throws.
 */
package com.android.systemui.plugins;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

public abstract class PluginFragment extends Fragment implements Plugin {
    private Context pluginContext;

    @Override
    public Context getContext() {
        Context context = this.pluginContext;
        context.getClass();
        return context;
    }

    @Override
    public void onCreate(Context sysuiContext, Context pluginContext) {
        sysuiContext.getClass();
        pluginContext.getClass();
        this.pluginContext = pluginContext;
    }

    public void onDestroy() {
        super.onDestroy();
        // Runs both the Fragment and the Plugin onDestroy; the Plugin one does nothing by default.
        Plugin.super.onDestroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.getClass();
        super.onSaveInstanceState(outState);
    }

    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState).cloneInContext(getContext());
        inflater.getClass();
        return inflater;
    }
}
