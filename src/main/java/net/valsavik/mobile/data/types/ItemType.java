package net.valsavik.mobile.data.types;

/**
 * The kind of item a Mon FM favourite is.
 */
public enum ItemType {
    PLAYER,
    TEAM
}
