/*
 * A reply type holding nothing beyond the shared code and message.
 */
package myg.myg.network.entities.graph;

import myg.myg.network.entities.BaseObjectResult;

public class SubmitResult extends BaseObjectResult {
}
