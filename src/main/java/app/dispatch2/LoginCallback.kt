package app.dispatch2

import com.symerex.client.connect.core.login.LoginListener

/** A sign-in step that reports its outcome to [LoginListener] (app.playback4.PlaybackHandler's profile sign-in). */
fun interface LoginCallback {
    fun onLogin(listener: LoginListener)
}
