// Stand-in for the Airbridge SDK, which is not served here: only the members the project's
// Airbridge files call.
package co.ab180.airbridge.core.common.coroutine

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import timber.log.Timber

private fun workerScope(name: String): CoroutineScope = CoroutineScope(
    SupervisorJob() + Dispatchers.Default + CoroutineName(name) +
        CoroutineExceptionHandler { _, error -> Timber.tag(name).w(error) },
)

/** Runs the launched blocks one after another, in launch order. */
class SerialCoroutineWorker(name: String) {
    private val scope = workerScope(name)
    private val queue = Channel<suspend CoroutineScope.() -> Unit>(Channel.UNLIMITED)

    init {
        scope.launch {
            for (block in queue) {
                // Each block runs as its own child, so a failing block does not stop the queue.
                scope.launch(block = block).join()
            }
        }
    }

    fun launch(block: suspend CoroutineScope.() -> Unit) {
        queue.trySend(block)
    }

    fun dealloc() {
        queue.close()
        scope.cancel()
    }
}

/** Keeps a single running block: launching again cancels the previous one. */
class SingleCoroutineWorker(name: String) {
    private val scope = workerScope(name)
    private var job: Job? = null

    @Synchronized
    fun launch(block: suspend CoroutineScope.() -> Unit) {
        job?.cancel()
        job = scope.launch(block = block)
    }

    fun dealloc() {
        scope.cancel()
    }
}
