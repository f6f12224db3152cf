package playerevents

/** Something a player posts to its [PlayerEventDispatcher] (the dispatcher's default role). */
interface PlayerEvent
