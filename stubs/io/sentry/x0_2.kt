// Stand-in for the error-reporting SDK's object writer interface (minified x0_2).
package io.sentry

interface x0_2 {
    fun a(value: Long): x0_2
    fun b(value: Double): x0_2
    fun c(value: String?): x0_2
    fun d(lenient: Boolean)
    fun e(value: Boolean): x0_2
    fun f(): x0_2
    fun g(number: Number?): x0_2
    fun h(): x0_2
    fun k(): x0_2
    fun l(logger: ILogger?, value: Any?): x0_2
    fun m(value: Boolean?): x0_2
    fun n(name: String?): x0_2
}
