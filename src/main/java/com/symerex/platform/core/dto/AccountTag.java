/*
 * Lists the three account tags with their lower-case wire strings, which a Gson adapter writes out
 * and reads back by exact match.
 */
package com.symerex.platform.core.dto;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gets or Sets account tag
 */
@JsonAdapter(AccountTag.Adapter.class)
public enum AccountTag {

    SYMEREX_TEST("symerex_test"),
    OPERATOR_TEST("operator_test"),
    OPERATOR_EMPLOYEE("operator_employee");

    public String value;

    AccountTag(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    public static class Adapter extends TypeAdapter<AccountTag> {
        @Override
        public void write(final JsonWriter jsonWriter, final AccountTag enumeration) throws IOException {
            // Writes the wire value rather than the constant name, so OPERATOR_TEST goes out as
            // "operator_test".
            jsonWriter.value(enumeration.value);
        }

        @Override
        public AccountTag read(final JsonReader jsonReader) throws IOException {
            // The match against each tag's value is exact and case-sensitive. An unknown tag
            // decodes to null, so callers must handle a missing tag.
            String value = String.valueOf(jsonReader.nextString());
            AccountTag[] values = AccountTag.values();
            for (AccountTag tag : values) {
                if (String.valueOf(tag.value).equals(value)) {
                    return tag;
                }
            }
            return null;
        }
    }
}
