package futures

// The value a future holds once it was cancelled.
class CancelledState
