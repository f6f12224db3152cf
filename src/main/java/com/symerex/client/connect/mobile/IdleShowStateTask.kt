package com.symerex.client.connect.mobile

import com.symerex.client.connect.core.AppManagerTasks
import app.carousel.State
import app.statemachine.StateMachine
import app.statemachine.Transition
import java.util.HashMap
import java.util.PriorityQueue
import java.util.WeakHashMap

/**
 * Task that builds the idle/show state machine and publishes it on [MobileAppManager].
 */
class IdleShowStateTask : AppManagerTasks.Task() {
  override fun execute() {
    // The assignment runs only after apply finishes, so the shared state is published once states,
    // transitions and the machine are all wired.
    MobileAppManager.sharedState = EulaStateMachine().apply {
      // A queue that ignores a prompt it already holds.
      pendingStates = object : PriorityQueue<Int>() {
        override fun offer(element: Int): Boolean = if (!contains(element)) super.offer(element) else false
      }

      val idle = State("idle", ShowEulaAction(this), null)
      val show = State("show", DismissDialogAction(this), PopStateAction(this))

      // Register both states with this machine
      if (states == null) {
        states = HashMap<String, State>()
      }
      // States are keyed by name, so a second state with the same name would replace the first.
      states!![idle.name] = idle
      idle.machine = this
      if (states == null) {
        states = HashMap<String, State>()
      }
      states!![show.name] = show
      show.machine = this

      // Transitions refer to the State objects registered above, so those states must exist first.
      transition("idleToShow", Transition(idle, show, null))
      transition("showToShow", Transition(show, show, DismissDialogCopyAction(this)))
      transition("showToIdle", Transition(show, idle, ClearActivityAction(this)))

      // Start in the idle state
      val machine = StateMachine()
      machine.attributes = WeakHashMap()
      machine.currentState = idle
      // History starts from the initial state's name, so it must follow setting currentState.
      machine.history = StringBuilder().append(machine.currentState.name)
      stateMachine = machine
    }
  }
}
