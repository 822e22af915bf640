package completion

// The same completion source that TaskHandler completes.
typealias CompletionSource = tasks.TaskCompletionSource
