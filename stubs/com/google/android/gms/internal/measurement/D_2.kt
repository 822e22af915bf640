// Stand-in for Play services' binder proxy base (minified D_2): parcels with the interface token, sent to the remote binder.
package com.google.android.gms.internal.measurement

import android.os.IBinder
import android.os.Parcel

open class D_2(private val remote: IBinder, private val descriptor: String) {
    fun f2(): Parcel {
        val data = Parcel.obtain()
        data.writeInterfaceToken(descriptor)
        return data
    }

    fun j2(data: Parcel, code: Int) {
        val reply = Parcel.obtain()
        try {
            remote.transact(code, data, reply, 0)
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }
}
