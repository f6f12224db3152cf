package alert

import actions.ClickAction
import android.app.Activity
import androidx.media3.exoplayer.source.i_2
import app.content3.RecentsItem
import app.recents.RecentsRepository
import com.facebook.imagepipeline.producers.Consumer
import com.facebook.imagepipeline.producers.DelayProducer
import com.facebook.imagepipeline.producers.ProducerContext
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginError
import mediaevents.PlaybackResultState

/**
 * Arguments are untyped and cast per type. A wrong combination throws ClassCastException when run.
 */
class DeferredTask(val first: Any?, val second: Any?, val third: Any?, val type: Int) : Runnable {

    override fun run() {
        when (this.type) {
            0 -> {
                this.first as AlertDialogBase
                this.second as AlertDialogManager

                // Type 0 shows the alert on the Activity passed as third.
                AppLogger.getInstance().debug("Alert", "Re-posting alert to main thread: ${this.first}")
                this.second.showAlert(this.first, this.third as Activity)
            }
            1 -> {
                this.first as List<RecentsItem>
                this.second as RecentsRepository
                this.third as String

                // Every item is saved with the same third argument, in list order.
                for (recentsItem in this.first) {
                    this.second.saveRecent(this.third, recentsItem)
                }
            }
            2 -> {
                this.first as i_2.a_2
                val a = this.first.a
                val playbackState = this.third as PlaybackResultState
                (this.second as i_2).g(a, this.first.b, playbackState)

            }
            3 -> {
                this.second as Consumer<Any>
                this.third as ProducerContext
                DelayProducer.a(this.first as DelayProducer, this.second, this.third)

            }
            else -> {
                // Every type from 4 up is treated as a login error handled with the given click
                // action.
                this.second as LoginError
                this.third as ClickAction
                LoginController.handleLoginError(this.first as LoginController, this.second, this.third)

            }
        }
    }
}
