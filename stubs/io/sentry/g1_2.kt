// Stand-in for the error-reporting SDK's envelope item types (minified g1_2).
package io.sentry

enum class g1_2 { Event, Session, Transaction, UserFeedback, Profile, Statsd, Attachment, CheckIn, ClientReport }
