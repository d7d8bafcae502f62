/*
 * Keeps name records in insertion order and answers lookups by scanning them. The first matching
 * record wins.
 */
package font;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NameTable {
    // List of NameRecord
    private List records;

   // Creates the name table.
   public NameTable() {
        this.records = new ArrayList();
    }


   // Add a record to this name table with the given attributes.
   public final void addRecord(final int platformId, final int encodingId, final int languageId, final int nameId, final String value) {
        final NameRecord nameRecord = new NameRecord();
        nameRecord.platformId = platformId;
        nameRecord.languageId = languageId;
        nameRecord.nameId = nameId;
        nameRecord.value = value;
        this.records.add(nameRecord);
    }


   // Return the name of the font
    public final String getPostScriptName(final int n) {
        // Returns the first record with name id 6, or an empty string when none exists. The
        // argument n plays no part.
        final Iterator<NameRecord> iterator = this.records.iterator();
        while (iterator.hasNext()) {
            final NameRecord name = iterator.next();
            if (name.nameId == 6) {
                return name.value;
            }
        }
        return "";
    }

    public final String getFamilyName() {
        // There are 12 slots, 4 kinds for each of 3 platform and language groups, at index kind +
        // group * 4. The scan over the slots prefers the group first, then the kind order 4, 1,
        // 16, 6.
        final String[] candidates = new String[12];
        for (final NameRecord nameRecord : (List<NameRecord>) this.records) {
            int kind = -1;
            switch (nameRecord.nameId) {
                case 4: {
                    kind = 0;
                    break;
                }
                case 1: {
                    kind = 1;
                    break;
                }
                case 16: {
                    kind = 2;
                    break;
                }
                case 6: {
                    kind = 3;
                    break;
                }
            }
            if (kind != -1) {
                int encoding;
                if (nameRecord.platformId == 3 && nameRecord.languageId == 1041) {
                    encoding = 0;
                } else if (nameRecord.platformId == 1 && nameRecord.languageId == 11) {
                    encoding = 1;
                } else {
                    encoding = 2;
                }

                // Only the first record for a slot is kept. For example, a name id 1 record on
                // platform 3 with language 1041 fills slot 1. It is returned ahead of a name id 4
                // record from any other group, which would go to slot 8.
                if (candidates[kind + (encoding << 2)] == null) {
                    candidates[kind + (encoding << 2)] = nameRecord.value;
                }
            }
        }
        for (final String s : candidates) {
            if (s != null) {
                return s;
            }
        }
        // Null is returned only when no record has name id 4, 1, 16 or 6.
        return null;
    }
}
