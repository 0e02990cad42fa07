/*
 * Forwards configuration, low-memory and options-menu events from this manager to the child
 * manager (mChildFragmentManager) of each fragment in mFragmentStore, so one call reaches the
 * whole nested tree depth first. The menu dispatchers do nothing while mCurState is below 1. Menu
 * creation and preparation report whether any child showed a menu. Item selection stops at the
 * first child that handles the item. dispatchCreateOptionsMenu also replaces mCreatedMenus with
 * the fragments whose child managers reported a menu in the current pass, and the next call
 * compares against that list.
 */
package androidx.fragment.app;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class FragmentManagerImpl {
    public ArrayList mBackStack;
    public ArrayList mBackStackChangeListeners;
    public AtomicInteger mBackStackIndex;
    public Map mBackStackStates;
    public ArrayList mCreatedMenus;
    public int mCurState;
    public FragmentManager$4 mDefaultSpecialEffectsControllerFactory;
    public FragmentManager$5 mExecCommit;
    public FragmentStore mFragmentStore;
    public FragmentManager$3 mHostFragmentFactory;
    public ArrayDeque mLaunchedFragments;
    public FragmentLifecycleCallbacksDispatcher mLifecycleCallbacksDispatcher;
    public CopyOnWriteArrayList mOnAttachListeners;
    public FragmentManager$1 mOnBackPressedCallback;
    public FragmentManager$$ExternalSyntheticLambda0 mOnConfigurationChangedListener;
    public FragmentManager$$ExternalSyntheticLambda0 mOnMultiWindowModeChangedListener;
    public FragmentManager$$ExternalSyntheticLambda0 mOnPictureInPictureModeChangedListener;
    public FragmentManager$$ExternalSyntheticLambda0 mOnTrimMemoryListener;
    public ArrayList mPendingActions;
    public Map mResults;
    public BackStackRecord mTransitioningOp;

    /**
     * Every manager checks the same fixed "FragmentManager" tag, so one log level for that tag
     * turns logging on or off everywhere.
     */
    public static boolean isLoggingEnabled(int level) {
        return Log.isLoggable("FragmentManager", level);
    }

    /**
     * A null fragment counts as visible, so a missing parent never hides a child's menu; otherwise
     * the fragment's own mMenuVisible flag decides.
     */
    public static boolean isParentMenuVisible(Fragment fragment) {
        return fragment == null || fragment.mMenuVisible;
    }

    /**
     * With recursive true, each non-null fragment's child manager gets the call again with true,
     * so the event reaches every nested level; with false, no child manager is called.
     */
    public final void dispatchConfigurationChanged(boolean recursive) {
        for (Fragment fragment : (List<Fragment>) mFragmentStore.getFragments()) {
            if (fragment != null) {
                if (recursive) {
                    fragment.mChildFragmentManager.dispatchConfigurationChanged(true);
                }
            }
        }
    }

    public final boolean dispatchCreateOptionsMenu() {
        boolean shown = false;
        // Below state 1 the method returns false at once and leaves mCreatedMenus as it was.
        if (mCurState < 1) {
            return false;
        }
        // The list is created only when the first child reports a menu, so it stays null if none
        // does. Example: three fragments where only the second child manager returns true give a
        // one-element list and shown = true.
        ArrayList removingFromMenu = null;
        for (Fragment fragment : (List<Fragment>) mFragmentStore.getFragments()) {
            if (fragment != null) {
                // Fragments whose menus are hidden are skipped entirely, so their child managers
                // are not asked to create menus.
                if (isParentMenuVisible(fragment)) {
                    if (fragment.mChildFragmentManager.dispatchCreateOptionsMenu()) {
                        shown = true;
                        if (removingFromMenu == null) {
                            removingFromMenu = new ArrayList();
                        }
                        removingFromMenu.add(fragment);
                    }
                }
            }
        }
        if (mCreatedMenus != null) {
            for (int i = 0; i < mCreatedMenus.size(); i++) {
                Fragment f = (Fragment) mCreatedMenus.get(i);
                if (removingFromMenu == null || !removingFromMenu.contains(f)) {
                    // Menus no longer created only need a non-null fragment; teardown is a no-op.
                    f.getClass();
                }
            }
        }
        // The previous list is dropped, not merged, so mCreatedMenus becomes null when no child
        // reported a menu this pass.
        mCreatedMenus = removingFromMenu;
        return shown;
    }

    public final void dispatchLowMemory(boolean recursive) {
        for (Fragment fragment : (List<Fragment>) mFragmentStore.getFragments()) {
            if (fragment != null) {
                if (recursive) {
                    fragment.mChildFragmentManager.dispatchLowMemory(true);
                }
            }
        }
    }

    public final boolean dispatchOptionsItemSelected() {
        if (mCurState >= 1) {
            for (Fragment fragment : (List<Fragment>) mFragmentStore.getFragments()) {
                if (fragment != null) {
                    // Unlike the create and prepare paths, menu visibility is not checked here,
                    // and the first child manager that returns true ends the search, so later
                    // fragments are never asked.
                    if (fragment.mChildFragmentManager.dispatchOptionsItemSelected()) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    public final boolean dispatchPrepareOptionsMenu() {
        boolean shown = false;
        if (mCurState < 1) {
            return false;
        }
        for (Fragment fragment : (List<Fragment>) mFragmentStore.getFragments()) {
            if (fragment != null) {
                if (isParentMenuVisible(fragment)) {
                    // Every visible fragment's child manager is asked even after one returns true,
                    // because the result is accumulated in shown rather than returned early.
                    if (fragment.mChildFragmentManager.dispatchPrepareOptionsMenu()) {
                        shown = true;
                    }
                }
            }
        }
        return shown;
    }

    @Override
    public final String toString() {
        // The identity hash in hex tells instances apart; the host slot always appends null,
        // giving text like "FragmentManager{1a2b3c in null}}".
        StringBuilder sb = new StringBuilder(128);
        sb.append("FragmentManager{");
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        sb.append(" in ");
        sb.append((Object) null);
        sb.append("}}");
        return sb.toString();
    }

}
