/*
 * Public class with no members; instances carry no state.
 */
package app.util;

public class MarkerBase {
}
