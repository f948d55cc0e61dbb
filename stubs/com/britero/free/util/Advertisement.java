package com.britero.free.util;

/**
 * Stand-in for the app's ad wrapper, an ad service that is not rebuilt here. IntroFragment only
 * declares a field of this type and never shows an ad.
 */
public class Advertisement {
}
