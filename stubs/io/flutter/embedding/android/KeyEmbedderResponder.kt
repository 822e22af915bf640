// Stand-in for the Flutter engine's key responder: a makes a key pair's pressed state follow an event.
package io.flutter.embedding.android

import android.view.KeyEvent

class KeyEmbedderResponder {
    // Logical key of each pressed physical key.
    @JvmField val pressingRecords = HashMap<Long, Long>()

    companion object {
        @JvmStatic
        fun a(responder: KeyEmbedderResponder, pair: KeyboardMap.KeyPair, event: KeyEvent) {
            if (event.action == KeyEvent.ACTION_UP) {
                responder.pressingRecords.remove(pair.physicalKey)
            } else {
                responder.pressingRecords[pair.physicalKey] = pair.logicalKey
            }
        }
    }
}
