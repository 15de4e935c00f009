/*
 * Lifecycle hooks of a presenter; AuthActivity calls onDestroy while it is being destroyed.
 */
package myg.myg.gamesdk.features;

public interface BasePresenter {

    void onCreate();

    void onDestroy();
    
}
