// Own replacement (stubs/) of an API class this project calls: a small command line parser.
//
// Both format strings list entries separated by blanks, each "-name" (mandatory) or "+name"
// (optional), followed by "[x]" when the entry takes a value (kept as a String). The first string
// lists options, given as "-name [value]"; the second lists positional parameters, in order.
// Example: ("+h", "-in[s] -out[s]") takes an optional -h and two mandatory file names.
package org.snmp4j.util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ArgumentParser {

    private record Entry(String name, boolean mandatory, boolean hasValue) {
    }

    private final Map<String, Entry> options = new LinkedHashMap<>();
    private final List<Entry> parameters = new ArrayList<>();

    public ArgumentParser(String optionFormat, String parameterFormat) {
        for (Entry e : parseFormat(optionFormat)) {
            options.put(e.name(), e);
        }
        parameters.addAll(parseFormat(parameterFormat));
    }

    private static List<Entry> parseFormat(String format) {
        List<Entry> entries = new ArrayList<>();
        for (String token : format.trim().split("\\s+")) {
            if (token.length() > 1) {
                int bracket = token.indexOf('[');
                String name = token.substring(1, bracket < 0 ? token.length() : bracket);
                entries.add(new Entry(name, token.charAt(0) == '-', bracket >= 0));
            }
        }
        return entries;
    }

    /**
     * Returns the given options and parameters by name, each with its values (none for an option
     * without value).
     *
     * @throws ParseException for an unknown option, a missing value, too many parameters or a missing
     *         mandatory option or parameter.
     */
    public Map<String, List<Object>> parse(String[] args) throws ParseException {
        Map<String, List<Object>> result = new LinkedHashMap<>();
        int nextParameter = 0;
        for (int i = 0; i < args.length; i++) {
            List<Object> values = new ArrayList<>();
            Entry entry;
            if (args[i].startsWith("-") && args[i].length() > 1) {
                entry = options.get(args[i].substring(1));
                if (entry == null) {
                    throw new ParseException("Unknown option " + args[i], i);
                }
                if (entry.hasValue()) {
                    if (++i >= args.length) {
                        throw new ParseException("Option -" + entry.name() + " needs a value", i);
                    }
                    values.add(args[i]);
                }
            } else {
                if (nextParameter >= parameters.size()) {
                    throw new ParseException("Too many parameters at '" + args[i] + "'", i);
                }
                entry = parameters.get(nextParameter++);
                values.add(args[i]);
            }
            result.put(entry.name(), values);
        }
        List<Entry> all = new ArrayList<>(options.values());
        all.addAll(parameters);
        for (Entry e : all) {
            if (e.mandatory() && !result.containsKey(e.name())) {
                throw new ParseException("Missing " + e.name(), args.length);
            }
        }
        return result;
    }

    /** The index-th value of the named option or parameter, or null if there is none. */
    public static Object getValue(Map<String, List<Object>> parameters, String name, int index) {
        List<Object> values = parameters.get(name);
        return values == null || index >= values.size() ? null : values.get(index);
    }
}
