/*
 * View side of a view–presenter pair, typed by its presenter: it receives the presenter and
 * displays failure messages.
 */
package myg.myg.gamesdk.features;

public interface BaseView<T> {

    void setPresenter(T presenter);

    void onFailure(String message);
    
}
