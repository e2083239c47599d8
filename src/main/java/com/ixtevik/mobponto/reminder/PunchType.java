/*
 * Lists four punch reminders in the order of a work day, each with a numeric code, a notification
 * title and a message. buildMessage puts a name and the current time, read when it is called, in
 * front of the message.
 */
package com.ixtevik.mobponto.reminder;

import com.ixtevik.mobponto.helpers.CalendarUtils;

import java.io.Serializable;
import java.util.Calendar;

public enum PunchType implements Serializable {
    START_WORK_DAY(0, "Não esqueça de bater seu ponto", "Não esquece de bater o ponto e tenha um ótimo dia de trabalho!"),
    START_BREAK(1, "Não esqueça de bater seu ponto", "Bateu uma fominha? Bate o ponto também!"),
    END_BREAK(2, "Não esqueça de bater seu ponto", "Descanso merecido, vamos bater o ponto!"),
    END_WORK_DAY(3, "Não esqueça de bater seu ponto", "Fim do expediente, não esquece de bater o ponto!");

    /**
     * Codes 0 to 3 follow declaration order, so they equal ordinal().
     */
    private final int code;

    private final String title;

    private final String message;

    PunchType(int code, String title, String message) {
        this.code = code;
        this.title = title;
        this.message = message;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String buildMessage(String firstName) {
        Calendar calendar = Calendar.getInstance();
        // The result is firstName, a space, the time as HH:mm, a space and the message. Example:
        // END_BREAK at 08:05 gives "Name 08:05 Descanso merecido, vamos bater o ponto!" for
        // firstName "Name".
        return firstName + " " + CalendarUtils.formatTime(calendar) + " " + this.message;
    }
}
