package com.symerex.client.connect.core

/**
 * The screen an activity hands its content and remote keys to ([BaseFragment]: key, back, alert
 * and refresh hooks), as the shell activity attaches the TV main screen.
 */
typealias ActivityDelegateFragment = BaseFragment
