/*
 * Declares the backup config lookup, which takes nine strings and reports through the shared
 * config callback instead of returning a value.
 */
package myg.myg.network.rest.backup;

import myg.myg.network.rest.graph.IGraphService.IGetServerConfigCallback;

public interface IMobileBackup {
    void getServerConfigBackup(String msg, String os, String clientId, String packagename,
                               String userinfo, String versionName, String versionCode,
                               String versionNumber, String signature,
                               IGetServerConfigCallback getServerConfigCallback);
}
