package player

import com.symerex.client.connect.core.media.streammanager.StreamSessionListener

/** The player side of a stream session: it hears the session errors raised while the stream resumes. */
interface PlayerStreamListener : StreamSessionListener
