/*
 * Holds one process-wide coroutine scope on the IO dispatcher with a supervisor job, so one
 * failing child does not cancel the others.
 */
package com.android.pixeldisplayservice.features.comfortview.manager;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

public abstract class ComfortViewScope {
  public static CoroutineScope scope;

  static {
    scope = CoroutineScopeKt.CoroutineScope(
            Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));
  }

  // Returns the shared scope, recreating it if its job is no longer active.
  public static CoroutineScope getCoroutineScope() {
    Job job = scope.getCoroutineContext().get(Job.Key);
    // A cancelled or completed job is replaced by a fresh scope, so callers should always go
    // through this getter.
    if (job != null && !job.isActive()) {
      scope = CoroutineScopeKt.CoroutineScope(
        Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));
    }
    return scope;
  }
}
