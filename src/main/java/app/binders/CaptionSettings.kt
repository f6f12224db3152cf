package app.binders

/**
 * What an app.player.PlayerControl engine reports its caption events to (setEventListener, its
 * only user). No code calls setEventListener or names an event, so none is declared here.
 */
interface CaptionSettings
