/*
 * Implements all five TransitionListener callbacks with empty bodies. A subclass can override only
 * the events it handles, and the others do nothing.
 */
package com.valronor.universal.listener;

import android.transition.Transition;

/**
 * Transition.TransitionListener with empty bodies; override what is needed.
 */
public class OnTransitionListener implements Transition.TransitionListener {

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
