/*
 * A reply type whose only content is the shared code and message.
 */
package myg.myg.network.entities;

public class ServerResult extends BaseObjectResult {
}
