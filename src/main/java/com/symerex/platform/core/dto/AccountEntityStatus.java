/*
 * Lists the four account statuses with their lower-case wire strings. A Gson adapter writes each
 * status as its wire string and reads one back by exact string match.
 */
package com.symerex.platform.core.dto;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gets or Sets status
 */
@JsonAdapter(AccountEntityStatus.Adapter.class)
public enum AccountEntityStatus {

    ENABLED("enabled"),
    DISABLED("disabled"),
    SUSPENDED("suspended"),
    DELETED("deleted");

    public String value;

    AccountEntityStatus(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    public static class Adapter extends TypeAdapter<AccountEntityStatus> {
        @Override
        public void write(final JsonWriter jsonWriter, final AccountEntityStatus enumeration) throws IOException {
            // Writes the lower-case wire value, not the constant name, so DELETED goes out as
            // "deleted".
            jsonWriter.value(enumeration.value);
        }

        @Override
        public AccountEntityStatus read(final JsonReader jsonReader) throws IOException {
            // The match is case-sensitive, so "Enabled" matches nothing. Any unmatched string
            // returns null instead of throwing.
            String value = String.valueOf(jsonReader.nextString());
            AccountEntityStatus[] values = AccountEntityStatus.values();
            for (AccountEntityStatus status : values) {
                if (String.valueOf(status.value).equals(value)) {
                    return status;
                }
            }
            return null;
        }
    }
}
