/*
 * Pairs a source with a mutable buffer size that defaults to 262144.
 */
package app.io

import bb.v_2

internal class SourceBuffer(val source: v_2) {

    var bufferSize = 256 * 1024L
}
