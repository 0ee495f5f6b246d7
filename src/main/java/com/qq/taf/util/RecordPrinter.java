/*
 * Renders a tagged record as indented text in a shared StringBuilder. Each print call writes one
 * labelled value at the printer's level. Nested records go one level deeper through printTo, and
 * list and map elements go one level deeper through new printers.
 */
package com.qq.taf.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Prints a record's fields, one labelled line each, indented by the level; the fields of a nested
 * record, and the elements of a list or map, go one level deeper.
 */
public final class RecordPrinter {
    private final StringBuilder out;
    private final int level;

    public RecordPrinter(StringBuilder out, int level) {
        this.out = out;
        this.level = level;
    }

    private void indent() {
        for (int i = 0; i < level; i++) {
            out.append('\t');
        }
    }

    public final RecordPrinter print(Object value, String label) {
        indent();
        out.append(label).append(": ");
        // The record's own fields go at level + 1, then the closing brace lines up with the label
        // at this level.
        if (value instanceof TaggedRecord) {
            out.append("{\n");
            ((TaggedRecord) value).printTo(out, level + 1);
            indent();
            out.append("}\n");
        } else if (value instanceof List) {
            List list = (List) value;
            // A list shows its size in brackets, for example "items: [2]", then each element on
            // its own line labelled 0, 1 and so on.
            out.append('[').append(list.size()).append("]\n");
            for (int i = 0; i < list.size(); i++) {
                new RecordPrinter(out, level + 1).print(list.get(i), String.valueOf(i));
            }
        } else if (value instanceof Map) {
            Map map = (Map) value;
            out.append('{').append(map.size()).append("}\n");
            // Entries follow the map's iteration order, and each one is labelled with
            // String.valueOf of its key.
            for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                new RecordPrinter(out, level + 1).print(entry.getValue(), String.valueOf(entry.getKey()));
            }
        } else if (value instanceof byte[]) {
            out.append(ByteUtil.toHex((byte[]) value)).append('\n');
        } else {
            out.append(value).append('\n');
        }
        return this;
    }
}
