package net.valsavik.mobile.data.types;

/**
 * The kind of an article.
 */
public enum NewsType {
    NEWS,
    TOP,
    FLASH
}
