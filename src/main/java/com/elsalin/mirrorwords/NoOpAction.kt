/*
 * Holds a shared callback that does nothing when invoked.
 */
package com.elsalin.mirrorwords

internal val NoOpAction: () -> Unit = {}
