// Stand-in for the error-reporting SDK's minified build info provider.
package io.sentry.android.core

class B_2
