package analytics

// Marks where a tracker was started from.
class Marker
