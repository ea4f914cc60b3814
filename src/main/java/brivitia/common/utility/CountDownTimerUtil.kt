/*
 * Starts a countdown that ignores ticks and calls onNext once when it finishes.
 */
package brivitia.common.utility

import android.os.CountDownTimer

fun countDownTimer(
    millisInFuture: Long?,
    countDownInterval: Long?,
    onNext: () -> Unit,
): CountDownTimer {
    // Null durations fall back to 3000 ms in total and 1000 ms between ticks.
    return object : CountDownTimer(millisInFuture ?: 3000, countDownInterval ?: 1000) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            onNext()
        }
    }.start()
}

fun countDownTimer(onNext: () -> Unit) {
    countDownTimer(null, null) { onNext() }
}
