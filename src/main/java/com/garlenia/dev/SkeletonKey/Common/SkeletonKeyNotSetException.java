/*
 * A checked throwable, raised when the skeleton key hash is requested while unset or expired.
 */
package com.garlenia.dev.SkeletonKey.Common;

public class SkeletonKeyNotSetException extends Throwable {
    public SkeletonKeyNotSetException()
    {
        super();
    }
}
