package playback2

/**
 * Told how a PIN challenge dialog ended: unlocked when the PIN was accepted, false when the user
 * backed out or cancelled; message carries an error text where there is one.
 */
interface CancelCallback {
    fun onResult(unlocked: Boolean, message: String?)
}
