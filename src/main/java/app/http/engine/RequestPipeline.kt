/*
 * Defines a pipeline built from five phases, Before, State, Transform, Render and Send, passed to
 * the base class in that order. d() returns the developmentMode flag given at construction. The
 * phases are companion instances, so every RequestPipeline shares the same five objects.
 */
package app.http.engine

import app.binders.TaggedDispatcher
import io.ktor.client.request.a_2
import io.ktor.util.pipeline.b_2

class RequestPipeline(val developmentMode: Boolean) :
    b_2<Any, a_2>(
        BeforePhase,
        StatePhase,
        TransformPhase,
        RenderPhase,
        SendPhase
    ) {

    override fun d(): Boolean = developmentMode

    companion object {
        val BeforePhase: TaggedDispatcher = TaggedDispatcher("Before", 25)

        val StatePhase: TaggedDispatcher = TaggedDispatcher("State", 25)

        val TransformPhase: TaggedDispatcher = TaggedDispatcher("Transform", 25)

        val RenderPhase: TaggedDispatcher = TaggedDispatcher("Render", 25)

        val SendPhase: TaggedDispatcher = TaggedDispatcher("Send", 25)
    }
}
