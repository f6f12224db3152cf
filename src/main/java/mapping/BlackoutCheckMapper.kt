package mapping

/** The blackout answer as the recording decision (see [blackout.BlackoutMapper]). */
typealias BlackoutCheckMapper = blackout.BlackoutMapper
