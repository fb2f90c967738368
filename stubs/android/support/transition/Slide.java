/** Stand-in for the support library's Slide transition: the framework android.transition.Slide (not the real library). */
package android.support.transition;

public class Slide extends android.transition.Slide {

    public Slide(int slideEdge) {
        super(slideEdge);
    }
}
