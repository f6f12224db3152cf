/*
 * Declares a MetadataDecoder subclass built with argument 0 and no members of its own.
 */
package app.callbacks

import app.metadata.MetadataDecoder

class NoOpAction : MetadataDecoder(0)
