/*
 * Immutable pair of a label and a drawable resource id, set once in the constructor.
 */
package models;

/**
 * One app of the more-apps grid: its name and the drawable of its icon.
 */
public class AppItem {
    private final String name;
    private final int iconResId;

    public AppItem(String name, int iconResId) {
        this.name = name;
        this.iconResId = iconResId;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }
}
