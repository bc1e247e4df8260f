// Stand-in for top.defaults.colorpicker's ColorObserver (a SAM, so Kotlin lambdas fit).
package top.defaults.colorpicker;

public interface ColorObserver {
    void onColor(int color, boolean fromUser, boolean shouldPropagate);
}
