/** Stand-in for the support library's TransitionManager: delegates to the framework TransitionManager (not the real library). */
package android.support.transition;

import android.transition.Transition;
import android.view.ViewGroup;

public class TransitionManager {

    private TransitionManager() {
    }

    public static void beginDelayedTransition(ViewGroup sceneRoot, Transition transition) {
        android.transition.TransitionManager.beginDelayedTransition(sceneRoot, transition);
    }
}
