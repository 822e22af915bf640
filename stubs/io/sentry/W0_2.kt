// Stand-in for the error-reporting SDK's envelope header (minified W0_2).
package io.sentry

class W0_2
