/*
 * Holds a second shared callback that does nothing when invoked.
 */
package com.elsalin.mirrorwords

internal val NoOpActionB: () -> Unit = {}
