// Stand-in for the error-reporting SDK's capture tick: the screenshot recorder it drives.
package io.sentry.android.replay

class A_2(@JvmField val Z: u_2?)
