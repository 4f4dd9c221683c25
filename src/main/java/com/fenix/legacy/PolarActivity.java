package com.fenix.legacy;

/** The launcher under the name notifications open; the manifest makes this name an alias of start.MainActivity. */
public final class PolarActivity extends start.MainActivity {
}
