// Stand-in for the Firebase app: its name and options.
package com.google.firebase

class FirebaseApp(@JvmField val name: String, @JvmField val options: Map<String, String>)
