/*
 * Wraps each step of CheckStockCellScanActivity as a no-argument function, so the caller can hand
 * it to the progress dialog and run it later. Each factory only captures its arguments in a task
 * class. The connection-lost steps come in three forms: one for CmdGrp1, one for CmdGrp3 and one
 * for the retrieve step.
 */
package brivitia.checkstockcell

import brivitia.common.widget.status.Status

/**
 * The steps CheckStockCellScanActivity runs under its progress dialog; each step dismisses the
 * progress when it is done.
 */
internal object CheckStockCellScanActivityTaskList {

    fun initialTask(activity: CheckStockCellScanActivity): () -> Unit = CheckStockCellScanInitial(activity)

    /**
     * type and tag are captured together with the activity and reach the command step only when it
     * runs.
     */
    fun commandTask(activity: CheckStockCellScanActivity, type: Status.Type, tag: String): () -> Unit =
        CheckStockCellScanCommand(activity, type, tag)

    fun scanWarehouseTask(activity: CheckStockCellScanActivity): () -> Unit = ScanWarehouseAction(activity)

    /**
     * The count group, which may be null, is captured here at creation time, not read again when
     * the task runs.
     */
    fun scanInventoryPreparationTask(activity: CheckStockCellScanActivity, countGrp: Int?): () -> Unit =
        ScanInventoryPreparationAction(activity, countGrp)

    fun scanCellTask(activity: CheckStockCellScanActivity): () -> Unit = ScanCellAction(activity)

    fun scanProductTask(activity: CheckStockCellScanActivity): () -> Unit = ScanProductAction(activity)

    fun callGroupTask(activity: CheckStockCellScanActivity): () -> Unit = CheckStockCellScanCallGroup(activity)

    fun connectionLostGrp1Task(activity: CheckStockCellScanActivity): () -> Unit = CheckStockCellScanConnectionLostGrp1(activity)

    fun connectionLostGrp3Task(activity: CheckStockCellScanActivity): () -> Unit = CheckStockCellScanConnectionLostGrp3(activity)

    fun connectionLostGrp3RetrieveTask(activity: CheckStockCellScanActivity): () -> Unit = ConnectionLostRetryAction(activity)
}

/**
 * The camera detections of the scan screen go to its barcode field.
 */
internal fun setCameraUIProcessor(activity: CheckStockCellScanActivity) = CameraDetectionProcessor(activity)
