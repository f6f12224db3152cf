package app.media.session

/**
 * The app's media session helper, as the graph's core service factory (app.di2.CoreServiceFactory kind 1,
 * its only user; nothing in the graph asks for that kind) builds it: no member of it is used in the tree.
 */
class MediaSessionHelper
