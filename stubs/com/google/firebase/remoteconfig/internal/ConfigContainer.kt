// Stand-in for Firebase remote config's container of fetched parameters.
package com.google.firebase.remoteconfig.internal

class ConfigContainer(@JvmField val configs: Map<String, String>)
