// Stand-in for Play services' status callback binder: forwards the status code it is sent to its result holder.
package com.google.android.gms.common.api.internal

import android.os.Binder
import android.os.Parcel

class StatusCallback(private val resultHolder: (Int) -> Unit) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        resultHolder(data.readInt())
        return true
    }
}
