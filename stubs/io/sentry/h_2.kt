// Stand-in for the error-reporting SDK's data category (DataCategory, minified h_2) with its wire name.
package io.sentry

enum class h_2(@JvmField val category: String) {
    Default("default"),
    Error("error"),
    Session("session"),
    Attachment("attachment"),
    Monitor("monitor"),
    Profile("profile"),
    MetricBucket("metric_bucket"),
    Transaction("transaction"),
    Span("span"),
    UserReport("user_report")
}
