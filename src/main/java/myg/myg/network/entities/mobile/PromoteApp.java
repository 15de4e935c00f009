/*
 * Holds one promoted game's name, package, icon and store link from the promote list.
 */
package myg.myg.network.entities.mobile;

/**
 * A game the server promotes to the player.
 */
public class PromoteApp {
    private String name;
    private String packageName;
    private String icon;
    private String urlStore;
}
