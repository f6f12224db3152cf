package app.push

/**
 * Handles the push events of one user; IotManager subscribes it to the user's topic once the
 * push connection is up (app.events.dispatch.DispatchAdapter.onStatusChanged).
 */
interface PushEventHandler
