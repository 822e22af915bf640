// Stand-in for the error-reporting SDK's options (minified w1_2): its logger and its JSON serializer.
package io.sentry

import com.google.gson.Gson

class w1_2(@JvmField val logger: ILogger, @JvmField val serializer: Gson)
