/*
 * Immutable entry of a settings menu that holds an icon id, a display name and a menu id; both
 * Integer ids may be null.
 */
package com.ixtevik.mobponto.models;


public final class SettingsMenuItem {
    private final Integer icon;
    private final Integer menuId;
    private final String name;

    public SettingsMenuItem(Integer icon, String name, Integer menuId) {
        this.icon = icon;
        this.name = name;
        this.menuId = menuId;
    }

    /**
     * Bit 1 nulls icon and bit 4 nulls menuId, while name is always kept and marker is ignored.
     * For example, mask 5 gives an item with only a name.
     */
    public SettingsMenuItem(Integer icon, String name, Integer menuId, int mask, Object marker) {
        this((mask & 1) != 0 ? null : icon, name, (mask & 4) != 0 ? null : menuId);
    }

    public final Integer getIcon() {
        return this.icon;
    }

    public final Integer getMenuId() {
        return this.menuId;
    }

    public final String getName() {
        return this.name;
    }
}
