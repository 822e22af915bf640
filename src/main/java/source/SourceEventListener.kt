/*
 * Receives load data with its window index and an optional period id.
 */
package source

import loading.LoadData

interface SourceEventListener {
    fun onLoadData(windowIndex: Int, periodId: MediaPeriodId?, loadData: LoadData)
}
