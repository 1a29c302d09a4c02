/*
 * ToolsAdapter maps row positions to values() indexes, so reordering the constants moves the
 * tools.
 */
package tools;

/** The editor's tools, in the order of the tool row. */
public enum ToolType {
    BRUSH,
    TEXT,
    ERASER,
    EMOJI,
    STICKER
}
