/*
 * Routes activity lifecycle events to named channels, with one runner per name held in a
 * concurrent map. emit builds a LifecycleContext for each runner from the activity's intent,
 * letting an integration's data string override it, and hands it to that runner's emitter worker.
 * That worker sends it into a channel drained by the block given to register on a receiver worker.
 * Events emitted before register wait in send until a receiver exists.
 */
package co.ab180.airbridge.core.lifecycle

import android.app.Activity
import android.content.Intent

import co.ab180.airbridge.AirbridgeLifecycleIntegration
import co.ab180.airbridge.core.common.coroutine.SerialCoroutineWorker
import co.ab180.airbridge.core.common.coroutine.SingleCoroutineWorker
import co.ab180.airbridge.core.lifecycle.common.LifecycleContext
import co.ab180.airbridge.core.lifecycle.common.LifecycleType
import co.ab180.airbridge.core.lifecycle.extension.dispose
import co.ab180.airbridge.core.lifecycle.extension.getReferrer
import co.ab180.airbridge.core.lifecycle.extension.isDisposed

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.channels.Channel

object Lifecycle {
    private val runners: ConcurrentHashMap<String, LifecycleRunner> = ConcurrentHashMap()

    fun addChannel(name: String) {
        if (runners.containsKey(name)) {
            return
        }

        runners[name] = LifecycleRunner(name)
    }

    /**
     * For an existing name only the integration is swapped, so its channel, workers and registered
     * block stay in place.
     */
    fun addChannel(name: String, lifecycleIntegration: AirbridgeLifecycleIntegration?) {
        if (runners.containsKey(name)) {
            runners[name]?.lifecycleIntegration = lifecycleIntegration
            return
        }

        runners[name] = LifecycleRunner(name, lifecycleIntegration)
    }

    fun emit(type: LifecycleType, activity: Activity) {
        for ((_, runner) in runners) {
            runner.emit(createContext(runner.name, runner.lifecycleIntegration, type, activity))
            // dispose runs after createContext, so this emit still carries the data, while later
            // emits with the same intent see it as handled for this channel.
            activity.intent?.dispose(runner.name)
        }
    }

    fun register(name: String, block: suspend (LifecycleContext) -> Unit) {
        // Creates the runner on demand so register works without a prior addChannel, and leaves an
        // existing runner's integration untouched.
        addChannel(name)
        runners[name]?.register(block)
    }

    fun revoke() {
        for ((_, runner) in runners) {
            runner.revoke()
        }
        // Once emptied, emit reaches nobody until channels are added again.
        runners.clear()
    }

    fun unregister(name: String) {
        runners[name]?.unregister()
        runners.remove(name)
    }

    private fun applyIntegrationData(
        integration: AirbridgeLifecycleIntegration?,
        activity: Activity,
        context: LifecycleContext
    ): LifecycleContext {
        // A null or empty string keeps the context as built, while a non-empty one replaces the
        // data, forces ACTION_VIEW and keeps type, referrer and time.
        return integration?.getDataString(activity)?.takeIf { it.isNotEmpty() }?.let {
            LifecycleContext(
                type = context.type,
                action = Intent.ACTION_VIEW,
                data = it,
                referrer = context.referrer,
                timeInMillis = context.timeInMillis
            )
        } ?: context
    }

    private fun createContext(
        name: String,
        integration: AirbridgeLifecycleIntegration?,
        type: LifecycleType,
        activity: Activity
    ): LifecycleContext {
        var context = LifecycleContext(
            type = type,
            action = activity.intent?.action,
            // Data already handled by this channel is not delivered again
            data = activity.intent?.takeUnless { it.isDisposed(name) }?.dataString,
            referrer = activity.intent?.getReferrer()?.authority,
            timeInMillis = System.currentTimeMillis()
        )

        // Only launch and foreground events consult the integration, and every other type keeps
        // the intent's own data.
        when (context.type) {
            LifecycleType.LAUNCHED,
            LifecycleType.FOREGROUNDED -> {
                context = applyIntegrationData(integration, activity, context)
            }

            else -> {}
        }

        return context
    }

    private class LifecycleRunner(
        val name: String,
        var lifecycleIntegration: AirbridgeLifecycleIntegration? = null
    ) {
        /**
         * The default channel is a rendezvous one, so each send suspends on the emitter worker
         * until the receiver loop takes the value.
         */
        private val channel = Channel<LifecycleContext>()
        private val receiverWorker = SingleCoroutineWorker("lifecycle-runner-receiver-$name")
        private var emitterWorker = SerialCoroutineWorker("lifecycle-runner-emitter-$name")

        fun emit(context: LifecycleContext) {
            emitterWorker.launch {
                channel.send(context)
            }
        }

        fun register(block: suspend (LifecycleContext) -> Unit) {
            receiverWorker.launch {
                // The loop ends once the channel is closed and drained or the worker stops.
                for (context in channel) {
                    block.invoke(context)
                }
            }
        }

        fun revoke() {
            unregister()
        }

        fun unregister() {
            receiverWorker.dealloc()
            emitterWorker.dealloc()
            channel.close()
        }
    }
}
