/*
 * Stand-in for the MoPub ad SDK's error codes, which no registry serves. The blank stand-in ad
 * never fails, so it has none.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
}
