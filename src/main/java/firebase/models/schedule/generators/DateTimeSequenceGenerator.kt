/*
 * Declares a producer of schedule date-times from a start stamp to an optional end stamp for a
 * given schedule time.
 */
package firebase.models.schedule.generators

import com.dalrolin.common.time.DateTime
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.time.Time

interface DateTimeSequenceGenerator {

    fun generate(
            startExactTimeStamp: ExactTimeStamp,
            endExactTimeStamp: ExactTimeStamp?,
            scheduleTime: Time
    ): Sequence<DateTime>
}
