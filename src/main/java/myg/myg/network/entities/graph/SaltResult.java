/*
 * An envelope reply whose _data is a bare String, not an object.
 */
package myg.myg.network.entities.graph;


import myg.myg.network.entities.BaseObjectResult;

public class SaltResult extends BaseObjectResult {
    private String _data;

    public String get_data() {
        return _data;
    }
}
