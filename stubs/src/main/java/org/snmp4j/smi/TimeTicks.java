// Own replacement (stubs/) of an API class this project calls: the TimeTicks value (hundredths of a
// second), with its day and h:mm:ss.cc text form.
package org.snmp4j.smi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeTicks extends UnsignedInteger32 {

    private static final long serialVersionUID = 1L;

    private static final Pattern TEXT_FORM =
            Pattern.compile("(?:(\\d+) days?, )?(\\d+):(\\d\\d):(\\d\\d)(?:\\.(\\d\\d))?");

    public TimeTicks() {
    }

    public TimeTicks(long value) {
        super(value);
    }

    @Override
    public int getSyntax() {
        return SMIConstants.SYNTAX_TIMETICKS;
    }

    /**
     * Takes a number of hundredths of a second, or the text form of toString().
     *
     * @throws IllegalArgumentException if the text is neither.
     */
    @Override
    public void setValue(String value) {
        String text = value.trim();
        Matcher m = TEXT_FORM.matcher(text);
        if (!m.matches()) {
            super.setValue(text);
            return;
        }
        long days = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
        long seconds = ((days * 24 + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 60
                + Long.parseLong(m.group(4));
        setValue(seconds * 100 + (m.group(5) == null ? 0 : Long.parseLong(m.group(5))));
    }

    /** For example "0:01:02.03" or "3 days, 4:05:06.07". */
    @Override
    public String toString() {
        long v = getValue();
        long days = v / 8640000;
        String time = String.format("%d:%02d:%02d.%02d", v / 360000 % 24, v / 6000 % 60, v / 100 % 60, v % 100);
        return days == 0 ? time : days + (days == 1 ? " day, " : " days, ") + time;
    }
}
