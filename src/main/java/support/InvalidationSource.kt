package support

// A source of table invalidations.
interface InvalidationSource
