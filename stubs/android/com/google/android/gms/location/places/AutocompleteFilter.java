package com.google.android.gms.location.places;

/**
 * Stand-in for Play services' AutocompleteFilter: only used as a type.
 */
public final class AutocompleteFilter {
}
