package com.valronor.universal.utils;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Fragment 切换
 */
public class FragmentUtils {

    /**
     * Adds the fragment into the container, hidden if isHide, and on the back stack if isAddStack.
     */
    public static void addFragment(FragmentManager manager, Fragment fragment, @IdRes int containerId,
                                   boolean isHide, boolean isAddStack) {
        // The class name is the tag, so two fragments of the same class share one tag and
        // findFragmentByTag returns only one of them.
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = manager.beginTransaction().add(containerId, fragment, tag);
        if (isHide) {
            transaction.hide(fragment);
        }
        if (isAddStack) {
            transaction.addToBackStack(tag);
        }
        // commit throws IllegalStateException once the activity's state is saved, so call this
        // before onSaveInstanceState.
        transaction.commit();
    }

    /**
     * Replaces the container's fragment; with isAddStack a popFragment returns to the previous one.
     */
    public static void replaceFragment(FragmentManager manager, Fragment fragment, @IdRes int containerId,
                                       boolean isAddStack) {
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = manager.beginTransaction().replace(containerId, fragment, tag);
        if (isAddStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    public static void popFragment(FragmentManager manager) {
        // Asynchronous: the pop happens when the manager next runs its pending transactions.
        manager.popBackStack();
    }
}
