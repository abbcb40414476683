/*
 * Marker interface with no members, used only as a type.
 */
package app.util;

public interface Tag {}
