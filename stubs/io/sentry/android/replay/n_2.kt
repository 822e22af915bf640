// Stand-in for the error-reporting SDK's replay hint type.
package io.sentry.android.replay

class n_2
