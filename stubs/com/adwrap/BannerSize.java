// Stand-in for the adwrap ad library, which no registry serves: only what this app names.
package com.adwrap;

/**
 * Banner sizes that the app asks for.
 */
public enum BannerSize {
    SMALL,
    MEDIUM
}
