/*
 * Defines a pipeline built from five phases, Before, State, Monitoring, Engine and Receive, passed
 * to the base class in that order. d() returns the constructor's developmentMode flag. Before and
 * State are separate objects from RequestPipeline's phases of the same name.
 */
package app.http.engine

import app.binders.TaggedDispatcher
import io.ktor.client.request.a_2
import io.ktor.util.pipeline.b_2

class ResponsePipeline(val developmentMode: Boolean) :
    b_2<Any, a_2>(
        BeforePhase,
        StatePhase,
        MonitoringPhase,
        EnginePhase,
        ReceivePhase
    ) {

    override fun d(): Boolean = developmentMode

    companion object {
        val BeforePhase: TaggedDispatcher = TaggedDispatcher("Before", 25)

        val StatePhase: TaggedDispatcher = TaggedDispatcher("State", 25)

        val MonitoringPhase: TaggedDispatcher = TaggedDispatcher("Monitoring", 25)

        val EnginePhase: TaggedDispatcher = TaggedDispatcher("Engine", 25)

        val ReceivePhase: TaggedDispatcher = TaggedDispatcher("Receive", 25)
    }
}
